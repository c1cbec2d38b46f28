/*
 * Shows a live list of tweets about a match between two teams, whose names come in as fragment
 * arguments. Create it through newInstance so those arguments exist. onAttach stores the activity,
 * and onCreateView needs it for analytics, the manager and the loading animation, so attach must
 * run first. onCreateView sends a screen view, reads both team names and prepares the loading and
 * failure views. It then runs the search. loadTweets turns the team names plus the exclusion terms
 * into a SearchTimeline, and each load swaps in a new TweetTimelineListAdapter over that timeline.
 * The failure view's try-again button re-runs the same load.
 */
package br.com.brivoro.timtorcedor.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;

import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.TimTorcedorManager;
import br.com.brivoro.timtorcedor.helpers.AnalyticsHelper;
import br.com.brivoro.timtorcedor.helpers.LoadingHelper;
import br.com.brivoro.timtorcedor.helpers.TryAgainHelper;

import com.mopub.nativeads.MoPubAdAdapter;
import com.twitter.sdk.android.tweetui.SearchTimeline;
import com.twitter.sdk.android.tweetui.TweetTimelineListAdapter;

public class TempoRealTwitterFragment extends ListFragment implements TryAgainHelper.OnClickToTryAgain {

	/**
	 * Bundle keys shared by newInstance, which writes both team names, and onCreateView, which
	 * reads them back.
	 */
	public static String KEY_TIME = "key_time";
	public static String KEY_TIME_VISITANTE = "key_time_visitante";
	private TimTorcedorManager manager;
	private LinearLayout contentView;
	private ViewStub loadingViewStub;
	private ViewStub internetFailureViewStub;
	private Activity ownerActivity;
	private String time;
	private String timeVisitante;

	// terms excluded from the Twitter search
	private String blackList = " -merda -porra -foda -caralho -fdp -vtnc -cu -pqp -pau -piroca -buceta -viado -escroto -boiola -gay -viadinho -puta -arrombado -fuder -fode -sportv -vivo -claro -globo -oi -nextel -embratel -telefonica -net -gvt -velox -sky";
	
	private static final String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";
	private MoPubAdAdapter mAdAdapter;

	/**
	 * Android restores a fragment's arguments when it recreates the fragment, so both team names
	 * outlive a rebuild of the activity.
	 */
	public static TempoRealTwitterFragment newInstance(String time,
			String timeVisitante) {
		TempoRealTwitterFragment twitterFragment = new TempoRealTwitterFragment();

		Bundle parameters = new Bundle();
		parameters.putString(KEY_TIME, time);
		parameters.putString(KEY_TIME_VISITANTE, timeVisitante);
		twitterFragment.setArguments(parameters);

		return twitterFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		View root = inflater.inflate(R.layout.fragment_tempo_real_twitter,
				container, false);
		
		// ownerActivity is already set here because onAttach runs before onCreateView.
		AnalyticsHelper.sendTracker(ownerActivity, AnalyticsHelper.TWITTER_COMENTARIOS_JOGO);

		// This assumes the fragment came from newInstance: without arguments, getArguments returns
		// null and this line throws.
		time = getArguments().getString(KEY_TIME);
		timeVisitante = getArguments().getString(KEY_TIME_VISITANTE);

		// instances the helped by the application
		manager = TimTorcedorManager.getInstance(ownerActivity);

		loadingViewStub = LoadingHelper.loadBallAnimation(root,
				R.id.fragment_news_loading, ownerActivity);

		internetFailureViewStub = (ViewStub) root
				.findViewById(R.id.fragment_news_internet_failure);
		// The layout must be set before inflate; inflate replaces the stub with internet_failure's
		// root view, which the cast requires to be a TryAgainHelper.
		internetFailureViewStub.setLayoutResource(R.layout.internet_failure);
		TryAgainHelper tryAgainView = (TryAgainHelper) internetFailureViewStub
				.inflate();
		tryAgainView.setOnClickToTryAgain(this);
		
		// The search starts each time the view is created, not only on the first creation.
		loadTweets();
		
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
    }

    private void loadTweets() {
        // The query is plain text, which the builder encodes: spaces separate terms and each
        // "-word" in blackList excludes tweets with that word. With teams "A" and "B" the query
        // starts "jogo A B -merda...".
        SearchTimeline searchTimeline = new SearchTimeline.Builder().query("jogo "+time+" "+timeVisitante+blackList).build();
        setAdapterWithBanner(searchTimeline);
    }
    
    /**
     * Each call replaces the list's adapter with a new one, and the adapter loads tweets from the
     * given timeline itself.
     */
    public void setAdapterWithBanner(final SearchTimeline searchTimeline) {
        final TweetTimelineListAdapter adapter = new TweetTimelineListAdapter(getActivity(), searchTimeline);
      setListAdapter(adapter);
    }

	@Override
	public void tryAgain() {
		// Rebuilds the query and the adapter from scratch instead of refreshing the existing
		// adapter.
		loadTweets();
	}
	
}
