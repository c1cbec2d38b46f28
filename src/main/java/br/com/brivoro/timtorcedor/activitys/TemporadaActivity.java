/*
 * Shows a season as twelve month tabs in a ViewPager, with each page a JogosFragment for one Fase.
 * onCreate fills fases with placeholder Fase objects named by month, builds the adapter and tab
 * indicator, then requests the season JSON from a URL chosen by manager.isTimTorcedor().
 * TemporadaResponseHandler switches between the loading, content and retry views on start, failure
 * and success. On success it replaces fases with the parsed array, records the index of the Fase
 * marked actual, and rebinds the pager so it opens on that month. The retry view calls tryAgain,
 * which repeats the same request.
 */
package br.com.brivoro.timtorcedor.activitys;

import android.annotation.SuppressLint;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.TimTorcedorApplication;
import br.com.brivoro.timtorcedor.TimTorcedorManager;
import br.com.brivoro.timtorcedor.fragments.JogosFragment;
import br.com.brivoro.timtorcedor.helpers.AnalyticsHelper;
import br.com.brivoro.timtorcedor.helpers.ConfigHelper;
import br.com.brivoro.timtorcedor.helpers.LoadingHelper;
import br.com.brivoro.timtorcedor.helpers.ShareHelper;
import br.com.brivoro.timtorcedor.helpers.TryAgainHelper;
import br.com.brivoro.timtorcedor.helpers.publicidade.AdsBannerHelper;
import br.com.brivoro.timtorcedor.models.Fase;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;

@SuppressLint("DefaultLocale")
public class TemporadaActivity extends BaseActivity implements TryAgainHelper.OnClickToTryAgain {
	/**
	 * Extra key made from the class name plus a suffix; this class never reads it.
	 */
	public static final String EXTRA_SELECTED_CAMPEONATO = TemporadaActivity.class.getName() + "#selectedCampeonato";

	private ViewPager viewPager;

	private TabPageIndicator indicator;

	private TimTorcedorManager manager;

	private LinearLayout contentView;

	private ViewStub loadingViewStub;

	private ViewStub internetFailureViewStub;

	// Month tabs of the season
	private static final String[] CONTENT = new String[] { "JAN", "FEV", "MAR", "ABR", "MAI", "JUN", "JUL", "AGO",
			"SET", "OUT", "NOV", "DEZ" };

	private TemporadaSectionsPagerAdapter temporadaSectionsPagerAdapter;

	/**
	 * The adapter receives this same list instance, so clearing and refilling it in onSuccess
	 * changes what the adapter shows without building a new adapter.
	 */
	public List<Fase> fases = new ArrayList<Fase>();

	/**
	 * Requests are tied to this activity as context, which lets onDestroy cancel them together.
	 */
	AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * Index of the tab to open; it stays 0 (JAN) until a response marks a Fase as actual.
	 */
	private int currentMonth = 0;

	int currentSelectedPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_temporada);

		AdsBannerHelper.loadMopub(R.id.ads_banner, this);

		TimTorcedorApplication application = (TimTorcedorApplication) TimTorcedorApplication
				.globalApplicationContext();
		// Joins the temporada_2014 string directly to artigo(), then a space and nickname(). The
		// same text is sent as the analytics screen name.
		String titulo = String.format("%s%s %s", getString(R.string.temporada_2014), application.artigo(),
				application.nickname());

		TextView title = (TextView) findViewById(R.id.temporda_title);
		title.setText(titulo);

		AnalyticsHelper.sendTracker(this, titulo);

		// Placeholders keep all twelve pages backed by a Fase before the network answers.
		for (String month : CONTENT) {
			fases.add(new Fase(month));
		}

		manager = TimTorcedorManager.getInstance(this);

		loadingViewStub = LoadingHelper.loadBallAnimation(this.findViewById(android.R.id.content),
				R.id.activity_temporada_loading, this);

		internetFailureViewStub = (ViewStub) this.findViewById(R.id.activity_temporada_internet_failure);
		internetFailureViewStub.setLayoutResource(R.layout.internet_failure);
		// The failure layout is inflated right away so its retry listener is wired; afterwards
		// only its visibility changes.
		TryAgainHelper tryAgainView = (TryAgainHelper) internetFailureViewStub.inflate();
		tryAgainView.setOnClickToTryAgain(this);

		contentView = (LinearLayout) this.findViewById(R.id.activity_temporada_content);

		viewPager = (ViewPager) this.findViewById(R.id.activity_temporada_pager);

		indicator = (TabPageIndicator) this.findViewById(R.id.activity_temporada_indicator);

		// Needs viewPager and indicator already found. It runs before loadTemporada, so the
		// adapter exists by the time any response arrives.
		setupViewPagerIndicator();

		loadTemporada();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.share, menu);
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		int id = item.getItemId();
		if (id == R.id.action_share) {
			ShareHelper share = new ShareHelper(this);
			share.sharePrintScreenFromView(this.getWindow().getDecorView().getRootView());
		}

		if (id == android.R.id.home) {
			onBackPressed();

		}
		// Returns true for every item, including items neither branch handles.
		return true;
	}

	private void setupViewPagerIndicator() {

		// The first call builds the adapter over fases. Later calls only notify the change, then
		// reattach the adapter and move to currentMonth so the pager reflects the new list.
		if (temporadaSectionsPagerAdapter == null) {
			temporadaSectionsPagerAdapter = new TemporadaSectionsPagerAdapter(getSupportFragmentManager(), fases);
		} else {
			temporadaSectionsPagerAdapter.notifyDataSetChanged();
		}

		viewPager.setAdapter(temporadaSectionsPagerAdapter);
		viewPager.setCurrentItem(currentMonth);
		indicator.setViewPager(viewPager);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Cancels requests started with this context, interrupting running ones.
		client.cancelRequests(this, true);
	}

	class TemporadaResponseHandler extends JsonHttpResponseHandler {

		@Override
		public void onStart() {
			super.onStart();
			// Hides content and retry so only the loading animation shows while the request runs.
			internetFailureViewStub.setVisibility(View.GONE);
			contentView.setVisibility(View.GONE);
			loadingViewStub.setVisibility(View.VISIBLE);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);

			contentView.setVisibility(View.GONE);
			loadingViewStub.setVisibility(View.GONE);
			internetFailureViewStub.setVisibility(View.VISIBLE);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String response) {
			super.onSuccess(statusCode, headers, response);

			// The list is cleared before parsing. If parsing throws partway, it keeps only the
			// elements parsed so far and the failure view is shown.
			fases.clear();
			try {
				Gson gson = new Gson();
				JsonParser parser = new JsonParser();

				JsonArray content = parser.parse(response).getAsJsonArray();

				Iterator<JsonElement> it = content.iterator();

				while (it.hasNext()) {

					JsonElement element = it.next();

					Fase fase = gson.fromJson(element, Fase.class);
					// Records the index in the new list, so an actual third element gives
					// currentMonth 2 and the MAR tab. If several are actual, the last one wins; if
					// none is, the previous value stays.
					if (fase.actual) {
						currentMonth = fases.size();
					}
					fases.add(fase);
				}

				setupViewPagerIndicator();

				loadingViewStub.setVisibility(View.GONE);
				internetFailureViewStub.setVisibility(View.GONE);
				contentView.setVisibility(View.VISIBLE);

			} catch (Exception e) {
				// Any parsing exception, including a response that is not a JSON array, goes
				// through the same failure path and shows the retry view.
				onFailure(statusCode, headers, response, e);
			}
		}
	}

	private void loadTemporada() {

		String url = ConfigHelper.temporadaUrl(manager.isTimTorcedor());

		client.get(this, url, new TemporadaResponseHandler());

	}

	@Override
	public void tryAgain() {
		loadTemporada();
	}

	public class TemporadaSectionsPagerAdapter extends FragmentStatePagerAdapter {

		List<Fase> datasource;

		public TemporadaSectionsPagerAdapter(FragmentManager fm, List<Fase> fases) {
			super(fm);
			datasource = fases;
		}

		@Override
		public Fragment getItem(int position) {

			// The page count is fixed at twelve, so positions past the parsed list get a
			// JogosFragment with null. For example, a 10-element response leaves NOV and DEZ with
			// null.
			if (position < datasource.size()) {
				return new JogosFragment(datasource.get(position));
			} else {
				return new JogosFragment(null);
			}
		}

		@Override
		public int getCount() {
			// Always 12, the number of CONTENT labels, whatever the size of datasource.
			return CONTENT.length;
		}

		@Override
		public String getPageTitle(int position) {
			// Titles come from CONTENT, not from the parsed Fase, so the tabs keep their month
			// labels; the modulo keeps the index inside the array.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			// Null observers are ignored instead of being passed to the superclass.
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}

	}

}
