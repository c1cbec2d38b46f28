/*
 * Loads the championships list from the backend and switches the screen among three states:
 * loading ball, retry view or list. onCreateView prepares both stubs, registers itself as the
 * retry listener and starts the first request. CampeonatosResponseHandler then sets which view is
 * visible from the request's start, failure and success callbacks. A retry runs the same request
 * again, and onDestroy cancels what is still pending.
 */
package br.com.brivoro.timtorcedor.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.ListView;

import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.TimTorcedorManager;
import br.com.brivoro.timtorcedor.adapter.CampeonatosAdapter;
import br.com.brivoro.timtorcedor.helpers.AnalyticsHelper;
import br.com.brivoro.timtorcedor.helpers.ConfigHelper;
import br.com.brivoro.timtorcedor.helpers.LoadingHelper;
import br.com.brivoro.timtorcedor.helpers.TryAgainHelper;
import br.com.brivoro.timtorcedor.models.Campeonato;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;

/**
 * Championships list (drawer item 2); each row opens JogosActivity through CampeonatosAdapter.
 */
public class CampeonatosFragment extends Fragment implements TryAgainHelper.OnClickToTryAgain {

	private Activity ownerActivity;

	/**
	 * One HTTP client per fragment instance; onDestroy cancels through this same client.
	 */
	AsyncHttpClient client = new AsyncHttpClient();

	private TimTorcedorManager manager;

	private LinearLayout contentView;
	private ViewStub loadingViewStub;
	private ViewStub internetFailureViewStub;
	private ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Lets this fragment add items to the activity's options menu.
		setHasOptionsMenu(true);
		View root = inflater.inflate(R.layout.fragment_campeonatos, container, false);

		AnalyticsHelper.sendTracker(ownerActivity, AnalyticsHelper.LISTA_CAMPEONATOS);
		manager = TimTorcedorManager.getInstance(ownerActivity);

		contentView = (LinearLayout) root.findViewById(R.id.fragment_campeonatos_contentview);
		// The ball stub is not inflated yet; its first setVisibility(VISIBLE) in onStart inflates
		// it and starts the spin.
		loadingViewStub = LoadingHelper.loadBallAnimation(root, R.id.fragment_campeonatos_loading, ownerActivity);
		internetFailureViewStub = (ViewStub) root.findViewById(R.id.fragment_campeonatos_internet_failure);
		internetFailureViewStub.setLayoutResource(R.layout.internet_failure);
		// Inflated at once so the retry button is wired now. From here on, setVisibility on the
		// stub goes to this inflated view, which stays visible until onStart hides it.
		TryAgainHelper tryAgainView = (TryAgainHelper) internetFailureViewStub.inflate();
		tryAgainView.setOnClickToTryAgain(this);

		listView = (ListView) root.findViewById(R.id.fragment_campeonatos_listview);

		loadCampeonatos();

		return root;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		ownerActivity = activity;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Asks the client to cancel the requests it holds for the owner activity, interrupting
		// them if they are running.
		client.cancelRequests(ownerActivity, true);
	}

	private void loadCampeonatos() {
		// The URL depends on the manager's isTimTorcedor flag, which is read again on each load
		// and each retry.
		String url = ConfigHelper.campeonatosUrl(manager.isTimTorcedor());
		client.get(url, new CampeonatosResponseHandler());
	}

	@Override
	public void tryAgain() {
		loadCampeonatos();
	}

	class CampeonatosResponseHandler extends JsonHttpResponseHandler {

		@Override
		public void onStart() {
			super.onStart();
			internetFailureViewStub.setVisibility(View.GONE);
			loadingViewStub.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.GONE);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
			contentView.setVisibility(View.GONE);
			loadingViewStub.setVisibility(View.GONE);
			internetFailureViewStub.setVisibility(View.VISIBLE);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			super.onSuccess(statusCode, headers, responseString);

			try {
				Gson gson = new Gson();
				// Each array element becomes a Campeonato through Gson. An empty array gives an
				// empty list, which is still shown as content.
				JsonArray content = new JsonParser().parse(responseString).getAsJsonArray();
				List<Campeonato> campeonatos = new ArrayList<Campeonato>();

				Iterator<JsonElement> it = content.iterator();
				while (it.hasNext()) {
					campeonatos.add(gson.fromJson(it.next(), Campeonato.class));
				}

				listView.setAdapter(new CampeonatosAdapter(ownerActivity, campeonatos));

				loadingViewStub.setVisibility(View.GONE);
				internetFailureViewStub.setVisibility(View.GONE);
				contentView.setVisibility(View.VISIBLE);

			} catch (Exception e) {
				// A body that is not a JSON array, or any other error while parsing or binding,
				// ends in the failure state with the retry view shown.
				onFailure(statusCode, headers, responseString, e);
			}
		}
	}
}
