/*
 * Shows the matches of one championship, passed in as an intent extra, as tabs with one tab per
 * phase, after fetching them over HTTP. onCreate sends an analytics event, wires the loading and
 * retry views, sets up the standings button and starts loadMatches. The response handler copies
 * phases and groups onto the shared campeonato, then setupViewPagerIndicator builds the pager from
 * those phases. A failed or unparsable response shows the retry view, whose button calls tryAgain
 * and repeats the same request. Requests still pending are cancelled when the activity is
 * destroyed.
 */
package br.com.brivoro.timtorcedor.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.TimTorcedorManager;
import br.com.brivoro.timtorcedor.fragments.JogosFragment;
import br.com.brivoro.timtorcedor.helpers.AnalyticsHelper;
import br.com.brivoro.timtorcedor.helpers.ConfigHelper;
import br.com.brivoro.timtorcedor.helpers.LoadingHelper;
import br.com.brivoro.timtorcedor.helpers.ShareHelper;
import br.com.brivoro.timtorcedor.helpers.TryAgainHelper;
import br.com.brivoro.timtorcedor.models.Campeonato;
import br.com.brivoro.timtorcedor.models.Fase;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;

public class JogosActivity extends BaseActivity implements
		TryAgainHelper.OnClickToTryAgain {

	public static final String EXTRA_SELECTED_CAMPEONATO = JogosActivity.class
			.getName() + "#selectedCampeonato";

	private JogosSectionsPagerAdapter jogosSectionsPagerAdapter;
	private TimTorcedorManager manager;
	private ViewPager viewPager;
	private Campeonato campeonato;
	private TabPageIndicator indicator;
	private ViewStub loadingViewStub;
	private ViewStub internetFailureViewStub;
	private TextView nomeDoCampeonato;

	List<Fase> fases = new ArrayList<Fase>();
	/**
	 * One client per activity; its requests are tagged with this activity so onDestroy can cancel
	 * them.
	 */
	AsyncHttpClient client = new AsyncHttpClient();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jogos);

		campeonato = (Campeonato) getIntent().getExtras().get(
				EXTRA_SELECTED_CAMPEONATO);

		String campeonatoTrack = String.format(AnalyticsHelper.JOGO_CAMPEONATO,
				campeonato.name);
		AnalyticsHelper.sendTracker(JogosActivity.this, campeonatoTrack);

		manager = TimTorcedorManager.getInstance(this);

		loadingViewStub = LoadingHelper.loadBallAnimation(
				findViewById(android.R.id.content), R.id.loading_view,
				JogosActivity.this);

		internetFailureViewStub = (ViewStub) findViewById(R.id.internet_failure_view);
		// The stub is inflated right away so the retry listener can be attached. After inflation,
		// setVisibility on the stub toggles the inflated view, and the response handler relies on
		// this.
		internetFailureViewStub.setLayoutResource(R.layout.internet_failure);
		TryAgainHelper tryAgainView = (TryAgainHelper) internetFailureViewStub
				.inflate();
		tryAgainView.setOnClickToTryAgain(JogosActivity.this);

		viewPager = (ViewPager) findViewById(R.id.activity_jogos_pager);
		indicator = (TabPageIndicator) findViewById(R.id.activity_jogos_indicator);
		nomeDoCampeonato = (TextView) findViewById(R.id.activity_jogos_nome_campeonato);
		nomeDoCampeonato.setText(campeonato.name);

		ImageButton buttonClassificacao = (ImageButton) findViewById(R.id.activity_jogos_button_classificacao);
		buttonClassificacao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent classificacaoIntent = new Intent(JogosActivity.this,
						ClassificacaoActivity.class);
				// Passes the current championship object, which after a successful load carries
				// its phases and groups, plus false for EXTRA_CAMPEONATO_HOME.
				classificacaoIntent.putExtra(
						ClassificacaoActivity.EXTRA_CAMPEONATO, campeonato);
				classificacaoIntent.putExtra(
						ClassificacaoActivity.EXTRA_CAMPEONATO_HOME, false);
				startActivity(classificacaoIntent);
			}
		});

		// Standings are hidden when isCopaDoBrasil is true and shown for every other championship.
		if (campeonato.isCopaDoBrasil()) {
			buttonClassificacao.setVisibility(View.GONE);
		} else {
			buttonClassificacao.setVisibility(View.VISIBLE);
		}

		loadMatches();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.share, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemID = item.getItemId();
		// Both checks run independently, and an item matching neither is still reported as
		// handled.
		if (itemID == R.id.action_share) {
			new ShareHelper(this)
					.sharePrintScreenFromView(getWindow().getDecorView()
							.getRootView());
		}
		if (itemID == android.R.id.home) {
			onBackPressed();
		}
		return true;
	}

	private void loadMatches() {
		// The URL depends on the championship's short name and on the manager's isTimTorcedor
		// flag.
		String url = ConfigHelper.campeonatoUrl(campeonato.shortName,
				manager.isTimTorcedor());
		client.get(JogosActivity.this, url, new MatchesResponseHandler());
	}

	@Override
	public void tryAgain() {
		loadMatches();
	}

	private void setupViewPagerIndicator() {
		// A new adapter is built on each successful load, so a retry replaces the previous pages.
		jogosSectionsPagerAdapter = new JogosSectionsPagerAdapter(
				getSupportFragmentManager(), campeonato.fases);
		viewPager.setAdapter(jogosSectionsPagerAdapter);
		indicator.setViewPager(viewPager);
	}

	public static class JogosSectionsPagerAdapter extends
			FragmentPagerAdapter implements IconPagerAdapter {

		public List<Fase> datasource = new ArrayList<Fase>();

		public JogosSectionsPagerAdapter(FragmentManager fm, List<Fase> fases) {
			super(fm);
			this.datasource = fases;
		}

		@Override
		public Fragment getItem(int position) {
			return new JogosFragment(datasource.get(position));
		}

		@Override
		public int getCount() {
			return datasource.size();
		}

		@Override
		public int getIconResId(int index) {
			// Position 0 gets the crest icon and, from getPageTitle, an empty title. Every other
			// tab gets no icon (0) and shows its phase name.
			return index == 0 ? R.drawable.lateral_escudo : 0;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return position == 0 ? "" : datasource.get(position).name;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels every request started with this activity as context; true allows requests
		// already running to be interrupted.
		client.cancelRequests(JogosActivity.this, true);
	}

	/**
	 * Its callbacks swap the loading and failure stubs.
	 */
	class MatchesResponseHandler extends JsonHttpResponseHandler {

		@Override
		public void onStart() {
			super.onStart();
			// Hides any earlier failure view before the loading animation shows, so a retry does
			// not show both.
			internetFailureViewStub.setVisibility(View.GONE);
			loadingViewStub.setVisibility(View.VISIBLE);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseBody, Throwable e) {
			super.onFailure(statusCode, headers, responseBody, e);
			loadingViewStub.setVisibility(View.GONE);
			internetFailureViewStub.setVisibility(View.VISIBLE);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseBody) {
			super.onSuccess(statusCode, headers, responseBody);
			try {
				Gson gson = new Gson();
				JsonArray content = new JsonParser().parse(responseBody)
						.getAsJsonArray();
				Iterator<JsonElement> it = content.iterator();

				// Each array element is parsed as a full Campeonato, but only its fases and grupos
				// are copied onto the existing object. With several elements the last one wins,
				// and an empty array leaves the earlier values untouched.
				while (it.hasNext()) {
					JsonElement element = it.next();
					Campeonato campeonatoWithJogosAndClassificacao = gson
							.fromJson(element.getAsJsonObject(),
									Campeonato.class);
					campeonato.fases = campeonatoWithJogosAndClassificacao.fases;
					campeonato.grupos = campeonatoWithJogosAndClassificacao.grupos;
				}

				internetFailureViewStub.setVisibility(View.GONE);
				loadingViewStub.setVisibility(View.GONE);

				// A response without phases is shown as a failure, so the user can retry.
				if (campeonato.fases != null) {
					setupViewPagerIndicator();
				} else {
					loadingViewStub.setVisibility(View.GONE);
					internetFailureViewStub.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				// Any parse or cast error is routed through onFailure to show the retry view, e.g.
				// a body that is a JSON object rather than an array.
				onFailure(statusCode, headers, responseBody, e);
			}
		}
	}
}
