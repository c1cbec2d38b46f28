/*
 * Fetches a JSON array of Escalacao items for one match and shows them in a list. The layout
 * switches between a loading animation, a retry view and the list. The match travels in the
 * arguments bundle. onAttach stores the host activity before onCreateView uses it. onCreateView
 * wires the views and starts the first request. EscalacaoResponseHandler then toggles visibility
 * as the request starts, fails or succeeds. tryAgain repeats the same request, and onDestroy
 * cancels requests tied to the host activity.
 */
package br.com.brivoro.timtorcedor.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.TextView;

import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.TimTorcedorManager;
import br.com.brivoro.timtorcedor.adapter.EscalacaoAdapter;
import br.com.brivoro.timtorcedor.helpers.AnalyticsHelper;
import br.com.brivoro.timtorcedor.helpers.ConfigHelper;
import br.com.brivoro.timtorcedor.helpers.LoadingHelper;
import br.com.brivoro.timtorcedor.helpers.ShareHelper;
import br.com.brivoro.timtorcedor.helpers.TryAgainHelper;
import br.com.brivoro.timtorcedor.models.Escalacao;
import br.com.brivoro.timtorcedor.models.Match;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Suppressed because the fragment keeps a constructor taking a Match; it keeps the match in the
 * arguments, which the system hands back when it recreates it through the empty constructor.
 */
@SuppressLint("ValidFragment")
public class EscalacaoFragment extends Fragment implements TryAgainHelper.OnClickToTryAgain {

	/**
	 * One client per fragment; each request passes ownerActivity as its context, which is what
	 * lets onDestroy cancel them by that same context.
	 */
	AsyncHttpClient client = new AsyncHttpClient();

	private TimTorcedorManager manager;

	/**
	 * Assigned in onAttach, which the framework calls before onCreateView; analytics, the manager,
	 * the share action and the adapter all read it.
	 */
	private Activity ownerActivity;

	private TextView textWaitContent;
	private ViewStub loadingViewStub;
	private ViewStub internetFailureViewStub;

	private Match match;

    private ListView listView;

	public EscalacaoFragment() {
	}

	private static final String KEY_MATCH = "match";

	/**
	 * The match goes only into the arguments, and onCreateView reads it back from there, so an
	 * instance the system rebuilds sees the same match.
	 */
	public EscalacaoFragment(Match match) {
		Bundle arguments = new Bundle();
		arguments.putSerializable(KEY_MATCH, match);
		setArguments(arguments);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		match = (Match) getArguments().getSerializable(KEY_MATCH);
		View v = inflater.inflate(R.layout.fragment_escalacao, container,
				false);
		
		AnalyticsHelper.sendTracker(ownerActivity, AnalyticsHelper.ESCALACAO);
		
		// The manager is needed before loadEscalacao, whose URL depends on
		// manager.isTimTorcedor().
		manager = TimTorcedorManager.getInstance(ownerActivity);
		
		textWaitContent = (TextView) v.findViewById(R.id.wait_content);
		listView = (ListView) v.findViewById(R.id.fragment_escalacao_listview);
		
		loadingViewStub = LoadingHelper.loadBallAnimation(v,
				R.id.fragment_escalacao_loading, ownerActivity);
		
		internetFailureViewStub = (ViewStub) v.findViewById(R.id.fragment_escalacao_internet_failure);
		internetFailureViewStub.setLayoutResource(R.layout.internet_failure);
		// Inflating the stub right away swaps it for the TryAgainHelper view; later setVisibility
		// calls on the stub field are applied to that inflated view.
		TryAgainHelper tryAgainView = (TryAgainHelper) internetFailureViewStub.inflate();
		// Registers this fragment so a click on the retry view calls tryAgain.
		tryAgainView.setOnClickToTryAgain(this);

		// The request is sent after all view fields are assigned, because the handler's callbacks
		// touch every one of them.
		loadEscalacao();
		
		return v;

	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		ownerActivity = activity;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The two id checks are independent, and true is returned for every item, so the menu
		// event counts as handled whatever id it has.
		if (id == R.id.action_share) {
			new ShareHelper(ownerActivity)
					.sharePrintScreenFromView(ownerActivity.getWindow()
							.getDecorView().getRootView());
		}

		if (id == android.R.id.home) {
			ownerActivity.onBackPressed();
		}

		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels, with interruption allowed, every request this client started with ownerActivity
		// as its context.
		client.cancelRequests(ownerActivity, true);
	}

	/**
	 * With no match the id falls back to -1 and the request is still sent.
	 */
	private void loadEscalacao() {
		int idMatch = -1;
		try {
			idMatch = match.identifier;
		} catch (Exception e) {
		}
		
		// The URL depends on both the match id (or -1) and the manager's isTimTorcedor flag.
		String url = ConfigHelper.escalacaoUrl(idMatch, manager.isTimTorcedor());
		
		client.get(ownerActivity, url, new EscalacaoResponseHandler());
	}

	/**
	 * Inner class, so its callbacks can reach the fragment's view fields directly.
	 */
	class EscalacaoResponseHandler extends JsonHttpResponseHandler {

		@Override
		public void onStart() {
			super.onStart();
			// Clears the retry view left by an earlier failure, so a retry starts from the loading
			// state.
			internetFailureViewStub.setVisibility(View.GONE);
			loadingViewStub.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
			// Failure hides the list and shows the retry view, whose click leads back to
			// loadEscalacao.
			listView.setVisibility(View.GONE);
			loadingViewStub.setVisibility(View.GONE);
			internetFailureViewStub.setVisibility(View.VISIBLE);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			super.onSuccess(statusCode, headers, responseString);

			List<Escalacao> escalacoes = new ArrayList<Escalacao>();

			try {
				
				Gson gson = new Gson();
				// A body that is not a JSON array throws here and ends in the catch below, which
				// shows the retry view.
				JsonArray content = new JsonParser().parse(responseString).getAsJsonArray();

				for (JsonElement element : content) {

					Escalacao escalacao = gson.fromJson(element,
							Escalacao.class);

					// Runs on each parsed item before it is added, so the adapter receives items
					// that are already set up.
					escalacao.setupSubstituicoes();
					escalacoes.add(escalacao);
				}

				EscalacaoAdapter adapter = new EscalacaoAdapter(ownerActivity,
						escalacoes);
				// The adapter and the list are set before the emptiness check below.
				listView.setAdapter(adapter);

				loadingViewStub.setVisibility(View.GONE);
				internetFailureViewStub.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);

				// Only the first item decides the waiting text. With a "[]" body, get(0) throws
				// after the list was shown, and the catch switches to the retry view.
				if (escalacoes.get(0).formacoes.isEmpty()) {
					textWaitContent.setVisibility(View.VISIBLE);
				} else {
					textWaitContent.setVisibility(View.GONE);
				}

			} catch (Exception e) {
				// Parse, setup and index errors are all routed to the same failure path as a
				// network error.
				onFailure(statusCode, headers, responseString, e);
			}
		}
	}

	@Override
	public void tryAgain() {
		// Reruns the same request, and the handler's onStart brings the loading view back.
		loadEscalacao();
	}
}
