/*
 * Downloads a JSON list of news items and shows it in a list, switching between a loading view, a
 * try-again view and the content. onCreateView sets up the three views and starts the first
 * request. NewsResponseHandler toggles their visibility at start, failure and success, refills the
 * shared arrayNews and hands it to a new NewsAdapter. The try-again view calls back into tryAgain,
 * which repeats the same request. The activity kept by onAttach is the context for analytics, the
 * manager and the HTTP client, and onDestroy cancels the requests made with it.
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
import br.com.brivoro.timtorcedor.adapter.NewsAdapter;
import br.com.brivoro.timtorcedor.helpers.AnalyticsHelper;
import br.com.brivoro.timtorcedor.helpers.ConfigHelper;
import br.com.brivoro.timtorcedor.helpers.LoadingHelper;
import br.com.brivoro.timtorcedor.helpers.TryAgainHelper;
import br.com.brivoro.timtorcedor.models.News;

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

public class NewsFragment extends Fragment implements TryAgainHelper.OnClickToTryAgain {

    private Activity ownerActivity;

    AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Filled only by the success handler and given to each new adapter; it is cleared first so
     * that a repeated load replaces the items instead of appending to them.
     */
    List<News> arrayNews = new ArrayList<> ();

    private ListView listView;
    private RequestParameters mRequestParameters;
    private MoPubAdAdapter mAdAdapter;
    private static final String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";


    private TimTorcedorManager manager;

    private ViewStub internetFailureViewStub;
    private ViewStub loadingViewStub;
    private LinearLayout contentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(true);

        View contentView = inflater.inflate(R.layout.fragment_news, container, false);

        AnalyticsHelper.sendTracker(NewsFragment.this.ownerActivity, AnalyticsHelper.LISTA_NOTICIAS);
        manager = TimTorcedorManager.getInstance(ownerActivity);

        // The local contentView is the inflated root; this field is the inner layout that holds
        // the list, hidden while loading and after a failure.
        this.contentView = (LinearLayout) contentView.findViewById(R.id.fragment_news_contentview);
        loadingViewStub = LoadingHelper.loadBallAnimation(contentView, R.id.fragment_news_loading, ownerActivity);
        internetFailureViewStub = (ViewStub) contentView.findViewById(R.id.fragment_news_internet_failure);
        internetFailureViewStub.setLayoutResource(R.layout.internet_failure);
        // The stub is inflated at once so the listener can be attached; after that, setVisibility
        // calls on the stub reach the inflated view.
        TryAgainHelper tryAgainView = (TryAgainHelper) internetFailureViewStub.inflate();
        tryAgainView.setOnClickToTryAgain(this);

        listView = (ListView) contentView.findViewById(R.id.fragment_news_listview);
        // The request starts only after listView is found, because the success handler sets its
        // adapter.
        loadNews();

        return contentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ownerActivity = activity;
    }

    class NewsResponseHandler extends JsonHttpResponseHandler {

        @Override
        public void onStart() {
            super.onStart();
            // Each request, retries included, begins with only the loading view showing.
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
                JsonParser parser = new JsonParser();
                // The body must be a JSON array; a JSON object or malformed text throws here, and
                // the catch below routes that to onFailure.
                JsonElement json = parser.parse(responseString);
                JsonArray content = json.getAsJsonArray();
                News news;

                arrayNews.clear();
                Iterator<JsonElement> arrayIterator = content.iterator();
                while (arrayIterator.hasNext()) {
                    JsonElement currentElement = arrayIterator.next();
                    // Each element is mapped to a News by Gson field names; an empty array leaves
                    // the list empty but still shows the content view.
                    news = gson.fromJson(currentElement, News.class);
                    arrayNews.add(news);
                }

                setAdapterWithBanner();

                loadingViewStub.setVisibility(View.GONE);
                internetFailureViewStub.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);

            } catch (Exception e) {
                // Reusing onFailure makes any parse or mapping error show the same try-again view
                // as a network failure.
                onFailure(statusCode, headers, responseString, e);
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Cancels, with interruption, the requests started with ownerActivity as their context, as
        // loadNews does.
        client.cancelRequests(ownerActivity, true);
        super.onDestroy();
    }

    private void loadNews() {
        // The feed URL is chosen by the manager's isTimTorcedor flag.
        String url = ConfigHelper.newsUrl(manager.isTimTorcedor());
        client.get(ownerActivity, url, new NewsResponseHandler());
    }

    public void setAdapterWithBanner() {
        // A new adapter is built on every successful load, over the same arrayNews list.
        NewsAdapter adapter = new NewsAdapter(ownerActivity, arrayNews);
        listView.setAdapter(adapter);
    }

    @Override
    public void tryAgain() {
        // Repeats the request; the handler's onStart then hides the try-again view again.
        loadNews();
    }
}
