/*
 * Shows a live comment list for one match, loaded from a URL built from the match id. Each load is
 * an asynchronous GET whose handler parses a JSON array into Lance objects and installs a fresh
 * adapter. The handler also switches between the loading stub, the retry view, the list and a
 * waiting text. A polling thread started per view posts each reload to the main thread and also
 * asks the owning LanceALanceActivity to reload its live data. onDestroyView clears the thread's
 * reference and interrupts it. ownerActivity must be set by onAttach before onCreateView runs.
 */
package br.com.brivoro.timtorcedor.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.TextView;

import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.TimTorcedorManager;
import br.com.brivoro.timtorcedor.activitys.LanceALanceActivity;
import br.com.brivoro.timtorcedor.adapter.TempoRealAdapter;
import br.com.brivoro.timtorcedor.helpers.AnalyticsHelper;
import br.com.brivoro.timtorcedor.helpers.ConfigHelper;
import br.com.brivoro.timtorcedor.helpers.LoadingHelper;
import br.com.brivoro.timtorcedor.helpers.ShareHelper;
import br.com.brivoro.timtorcedor.helpers.TryAgainHelper;
import br.com.brivoro.timtorcedor.models.HalfTime;
import br.com.brivoro.timtorcedor.models.Lance;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.mopub.nativeads.MoPubAdAdapter;
import com.mopub.nativeads.RequestParameters;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;

/**
 * Live comment feed for one match, with idJogo given through the constructor, which keeps it in
 * the arguments; the empty constructor is the one the system recreates the fragment with.
 * Refresh comes from pull to refresh, the retry view, and a background timer.
 */
@SuppressLint("ValidFragment")
public class TempoRealFragment extends Fragment implements TryAgainHelper.OnClickToTryAgain,
        SwipeRefreshLayout.OnRefreshListener {

    private static final String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";

    private ViewStub internetFailureViewStub;
    private ViewStub loadingViewStub;
    private ListView listView;
    private LanceALanceActivity ownerActivity;
    AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Only the first request shows the full loading state; later reloads keep the current list
     * visible while they run.
     */
    private boolean firstTimeLoad = true;
    private MoPubAdAdapter mAdAdapter;
    private TextView textWaitContent;
    private TimTorcedorManager manager;
    private RequestParameters mRequestParameters;
    private SwipeRefreshLayout swipeLayout;
    private Handler mHandler = new Handler();
    /**
     * 60000 ms, so the thread reloads once per minute.
     */
    private static int DATA_INTERVAL = 60000;
    /**
     * Set true again in onCreateView and false in onDestroy; read from the polling thread.
     */
    private volatile boolean running = true;
    /**
     * The polling thread of the current view; onDestroyView ends it.
     */
    private volatile Thread polling;
    private int idJogo;
    private static final String KEY_ID_JOGO = "id_jogo";

    public TempoRealFragment() {
    }

    public TempoRealFragment(int idJogo) {
        Bundle arguments = new Bundle();
        arguments.putInt(KEY_ID_JOGO, idJogo);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // A new polling thread starts on each onCreateView; the one of the previous view ended in
        // onDestroyView. Setting the flag here lets the new loop run.
        running = true;
        setHasOptionsMenu(true);
        idJogo = getArguments().getInt(KEY_ID_JOGO);

        View contentView = inflater.inflate(R.layout.fragment_tempo_real, container, false);

        // Must run before loadTempoReal, which uses swipeLayout straight away.
        setSwipeRefresh(contentView);

        AnalyticsHelper.sendTracker(ownerActivity, AnalyticsHelper.COMENTARIOS);

        manager = TimTorcedorManager.getInstance(ownerActivity);

        textWaitContent = (TextView) contentView.findViewById(R.id.wait_content);

        listView = (ListView) contentView.findViewById(R.id.fragment_tempo_real_listview);

        loadingViewStub = LoadingHelper.loadBallAnimation(contentView, R.id.fragment_tempo_real_loading, ownerActivity);

        internetFailureViewStub = (ViewStub) contentView.findViewById(R.id.fragment_tempo_real_internet_failure);

        internetFailureViewStub.setLayoutResource(R.layout.internet_failure);

        TryAgainHelper tryAgainView = (TryAgainHelper) internetFailureViewStub.inflate();

        tryAgainView.setOnClickToTryAgain(TempoRealFragment.this);

        loadTempoReal();

        // Polls the comments and the live data every DATA_INTERVAL ms until the view is destroyed
        polling = new Thread(new Runnable() {
            @Override
            public void run() {
                // Checking the thread's identity as well as running ends a loop whose view is
                // gone, even after running is set true again for a newer view.
                while (running && polling == Thread.currentThread()) {
                    try {
                        Thread.sleep(DATA_INTERVAL);
                        // The body is posted to the main thread Handler because it touches views
                        // and the activity. onDestroyView interrupts the sleep, so no reload is
                        // posted after it.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("Carregando >>> ", "lance a lance");
                                loadTempoReal();
                                ownerActivity.loadAoVivo();
                            }
                        });
                    } catch (Exception e) {
                        // An interrupt from onDestroyView lands here; the loop condition then
                        // finds that polling no longer points at this thread, and the loop exits.
                        Log.e("Error ao carregar lance a lance >>> ", e.getMessage());
                    }
                }

            }
        });
        polling.start();

        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Thread stale = polling;
        polling = null;
        // The field is cleared before the interrupt, so the woken thread fails the identity check
        // instead of sleeping again.
        stale.interrupt();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast ties this fragment to LanceALanceActivity, whose loadAoVivo the polling thread
        // calls.
        ownerActivity = (LanceALanceActivity) activity;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemID = item.getItemId();

        if (itemID == R.id.action_share) {

            ShareHelper shareHelper = new ShareHelper(ownerActivity);

            // Shares a screenshot of the whole activity window, not only this fragment's view.
            shareHelper.sharePrintScreenFromView(ownerActivity.getWindow().getDecorView().getRootView());
        }

        if (itemID == android.R.id.home) {
            ownerActivity.onBackPressed();
        }

        // Returns true for every item, so items other than share and home are reported as handled.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any polling loop still running, then cancels requests for the activity context,
        // including ones already running.
        running = false;
        client.cancelRequests(ownerActivity, true);
    }

    private void loadTempoReal() {
        // The posted call runs after this method returns, so the setRefreshing(false) below comes
        // first, and the indicator stays shown until a handler clears it.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
        swipeLayout.setRefreshing(false);
        // Pull to refresh stays disabled while a request is in flight; both handler paths enable
        // it again.
        swipeLayout.setEnabled(false);

        try {
            int id = idJogo;

            String url = ConfigHelper.tempoRealUrl(id, manager.isTimTorcedor());

            client.get(ownerActivity, url, new TempoRealResponseHandler());
        } catch (Exception e) {
        }

    }

    public void setAdapterWithBanner(List<Lance> comentarios) {
        TempoRealAdapter adapter = new TempoRealAdapter(ownerActivity, comentarios);
        listView.setAdapter(adapter);
    }

    /**
     * Groups comments by their time field: 0 is pre-match, anything up to 45 is the first half,
     * and anything above that is the second half. Example: times 0, 30, 45 and 46 go to pre-match,
     * first, first and second. A negative time also lands in the first half. The list is returned
     * with the second half first and pre-match last.
     */
    public List<HalfTime> generateHalfTime(List<Lance> comentarios) {
        HalfTime preMatch = new HalfTime("pre-jogo");
        HalfTime firstTime = new HalfTime("1 tempo");
        HalfTime secondTime = new HalfTime("2 tempo");

        for (Lance lance : comentarios) {
            if (lance.time == 0) {
                preMatch.lances.add(lance);
            } else if (lance.time <= 45) {
                firstTime.lances.add(lance);
            } else {
                secondTime.lances.add(lance);
            }
        }
        List<HalfTime> halfTimes = new ArrayList<>();
        halfTimes.add(secondTime);
        halfTimes.add(firstTime);
        halfTimes.add(preMatch);

        return halfTimes;
    }

    @Override
    public void tryAgain() {
        loadTempoReal();
    }

    @Override
    public void onRefresh() {
        loadTempoReal();
    }

    private void setSwipeRefresh(View contentView) {
        swipeLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.swipe_tempo_real);
        swipeLayout.setOnRefreshListener(this);
    }

    class TempoRealResponseHandler extends JsonHttpResponseHandler {
        @Override
        public void onStart() {
            super.onStart();
            if (firstTimeLoad) {
                internetFailureViewStub.setVisibility(View.GONE);
                loadingViewStub.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                firstTimeLoad = false;
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {
            super.onFailure(statusCode, headers, responseBody, e);
            // Hides the list even when one was already shown, so a failed background poll replaces
            // the feed with the retry view.
            listView.setVisibility(View.GONE);
            loadingViewStub.setVisibility(View.GONE);
            internetFailureViewStub.setVisibility(View.VISIBLE);
            swipeLayout.setRefreshing(false);
            swipeLayout.setEnabled(true);
        }


        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseBody) {

            super.onSuccess(statusCode, headers, responseBody);

            List<Lance> comentarios = new ArrayList<>();

            try {
                Gson gson = new Gson();

                JsonArray content = new JsonParser().parse(responseBody).getAsJsonArray();

                Iterator<JsonElement> it = content.iterator();

                while (it.hasNext()) {

                    JsonElement element = it.next();

                    Lance tempoReal = gson.fromJson(element, Lance.class);

                    comentarios.add(tempoReal);
                }

                // A new adapter replaces the old one on each load, so the whole list is rebuilt
                // from this response alone.
                TempoRealFragment.this.setAdapterWithBanner(comentarios);

                TempoRealFragment.this.loadingViewStub.setVisibility(View.GONE);

                TempoRealFragment.this.internetFailureViewStub.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);

                // An empty array still counts as success: the list stays visible and the waiting
                // text is shown.
                if (comentarios.isEmpty()){
                    textWaitContent.setVisibility(View.VISIBLE);
                } else {
                    textWaitContent.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                // Parse errors reuse the failure path, which hides the list and shows the retry
                // view.
                onFailure(statusCode, headers, responseBody, e);
            }

            // Runs after both success and parse failure, so the swipe is enabled again either way
            // (onFailure does the same for a network failure).
            swipeLayout.setRefreshing(false);
            swipeLayout.setEnabled(true);

        }
    }

}
