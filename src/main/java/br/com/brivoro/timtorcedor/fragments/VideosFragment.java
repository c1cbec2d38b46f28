/*
 * Downloads a JSON array of videos and shows them in a list. The URL comes from ConfigHelper and
 * depends on whether the manager reports a TIM Torcedor user. onCreateView finds the views, sets
 * up the failure view and starts the first load. All later state changes happen in
 * VideosResponseHandler, which switches which view is visible: the loading stub, the failure view
 * or the content view. On success the handler parses the body with Gson into the shared videos
 * list and attaches a new VideosAdapter. onDestroy cancels requests still in flight for the owning
 * activity.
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
import br.com.brivoro.timtorcedor.adapter.VideosAdapter;
import br.com.brivoro.timtorcedor.helpers.AnalyticsHelper;
import br.com.brivoro.timtorcedor.helpers.ConfigHelper;
import br.com.brivoro.timtorcedor.helpers.LoadingHelper;
import br.com.brivoro.timtorcedor.helpers.TryAgainHelper;
import br.com.brivoro.timtorcedor.models.Video;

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

public class VideosFragment extends Fragment implements TryAgainHelper.OnClickToTryAgain {

	private TimTorcedorManager manager;
	private LinearLayout contentView;
	private ViewStub loadingViewStub;
	private ViewStub internetFailureViewStub;
	private Activity ownerActivity;
	private ListView listView;
	/**
	 * Every request passes ownerActivity as its context, which lets onDestroy cancel all of this
	 * fragment's requests by that context.
	 */
	AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * Cleared before each successful load fills it again.
	 */
	private List<Video> videos = new ArrayList<Video>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		View root = inflater.inflate(R.layout.fragment_videos, container, false);

		AnalyticsHelper.sendTracker(ownerActivity, AnalyticsHelper.LISTA_VIDEOS);

		// instances the helped by the application
		manager = TimTorcedorManager.getInstance(ownerActivity);

		// contentView holds the list; the handler hides it while loading or after a failure and
		// shows it once an adapter is set.
		contentView = (LinearLayout) root.findViewById(R.id.fragment_videos_contentview);

		loadingViewStub = LoadingHelper.loadBallAnimation(root,
				R.id.fragment_videos_loading, ownerActivity);

		internetFailureViewStub = (ViewStub) root
				.findViewById(R.id.fragment_videos_internet_failure);
		internetFailureViewStub.setLayoutResource(R.layout.internet_failure);
		// setLayoutResource must come before inflate; the inflated root has to be a TryAgainHelper
		// for the cast to work.
		TryAgainHelper tryAgainView = (TryAgainHelper) internetFailureViewStub
				.inflate();
		tryAgainView.setOnClickToTryAgain(this);

		listView = (ListView) root.findViewById(R.id.fragment_videos_listview);

		// This runs after every view field is assigned, because the handler callbacks use all of
		// them.
		loadVideos();
		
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

		// The true argument lets running requests be interrupted as well as queued ones cancelled.
		client.cancelRequests(ownerActivity, true);
	}

	private void loadVideos() {

		// manager is assigned in onCreateView, so this must not run before the view is created.
		String url = ConfigHelper.videosUrl(manager.isTimTorcedor());
		client.get(ownerActivity, url, new VideosResponseHandler());
	}

	@Override
	public void tryAgain() {
		loadVideos();
	}

	/**
	 * The handler is created on the main thread, so loopj delivers its callbacks there and they
	 * may change view visibility.
	 */
	class VideosResponseHandler extends JsonHttpResponseHandler {

		@Override
		public void onStart() {
			super.onStart();

			// A retry starts by hiding the failure view and showing only the loading animation.
			internetFailureViewStub.setVisibility(View.GONE);
			loadingViewStub.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.GONE);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);

			// Only the failure view stays visible; its try-again button calls tryAgain, which
			// starts loadVideos again.
			contentView.setVisibility(View.GONE);
			loadingViewStub.setVisibility(View.GONE);
			internetFailureViewStub.setVisibility(View.VISIBLE);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			super.onSuccess(statusCode, headers, responseString);

			try {
				
				Gson gson = new Gson();

				JsonElement element;
				
				// A top-level value that is not an array makes getAsJsonArray throw. The throw
				// happens before the list is cleared, so the earlier videos are kept.
				JsonArray content = new JsonParser().parse(responseString).getAsJsonArray();

				// Clearing first keeps a reload from adding duplicates. If a later element fails
				// to convert, the list is left partly filled and no new adapter is set.
				videos.clear();
				Iterator<JsonElement> iterator = content.iterator();
				while (iterator.hasNext()) {
					element = iterator.next();

					// Gson maps each array element onto a Video by matching its field names.
					Video video = gson.fromJson(element, Video.class);

					videos.add(video);
				}

				// A new adapter is built on every success, over the shared list that each
				// load refills.
				VideosAdapter videosAdapter = new VideosAdapter(ownerActivity, videos);
				listView.setAdapter(videosAdapter);
								
				// The content is shown only after the adapter is in place, so the list never
				// appears empty between the two steps.
				loadingViewStub.setVisibility(View.GONE);
				internetFailureViewStub.setVisibility(View.GONE);
				contentView.setVisibility(View.VISIBLE);

			} catch (Exception e) {
				// Any parse or mapping error is sent to the failure path, which shows the retry
				// view; the success status code is passed along unchanged.
				onFailure(statusCode, headers, responseString, e);
			}
		}
	}
}
