/*
 * Shows one match live: a scoreboard header plus six icon tabs for plays, line-ups, the coach
 * feature, standings or aggregate score, statistics and Twitter. The match comes from the intent
 * extra. onCreate finds the views, builds the pager with that match and then requests the full
 * match data. When the response arrives, the handler replaces match, stores any second leg and the
 * groups, and fills the header. Tabs created before the response therefore use the match from the
 * intent. Requests still pending are cancelled in onDestroy.
 */
package br.com.brivoro.timtorcedor.activitys;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.TimTorcedorManager;
import br.com.brivoro.timtorcedor.fragments.ClassificacaoFragment;
import br.com.brivoro.timtorcedor.fragments.EscalacaoFragment;
import br.com.brivoro.timtorcedor.fragments.EstatisticasFragment;
import br.com.brivoro.timtorcedor.fragments.PlacarAgregadoFragment;
import br.com.brivoro.timtorcedor.fragments.SejaTreinadorTimeDaGaleraFragment;
import br.com.brivoro.timtorcedor.fragments.TempoRealFragment;
import br.com.brivoro.timtorcedor.fragments.TempoRealTwitterFragment;
import br.com.brivoro.timtorcedor.helpers.ConfigHelper;
import br.com.brivoro.timtorcedor.helpers.ShareHelper;
import br.com.brivoro.timtorcedor.models.Campeonato;
import br.com.brivoro.timtorcedor.models.Fase;
import br.com.brivoro.timtorcedor.models.Grupo;
import br.com.brivoro.timtorcedor.models.Match;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;

public class LanceALanceActivity extends BaseActivity {

	/**
	 * Compared case-insensitively with Match.rodadaType to decide whether tab 3 shows an aggregate
	 * score.
	 */
	public static String TYPE_CUP = "cup";

	protected static final String[] CONTENT = new String[] { "Lances",
			"Escalações", "Seja Treinador", "Classificação", "Estatísticas",
			"Twitter" };
	/**
	 * One drawable per tab, in the same order as the switch in getItem; its length must match
	 * getCount (6).
	 */
	protected static final int[] ICONS = new int[] {
			R.drawable.ao_vivo_pager_lances, R.drawable.ao_vivo_pager_escalacoes, R.drawable.ao_vivo_pager_seja_treinador, R.drawable.ao_vivo_pager_classificacao,
			R.drawable.ao_vivo_pager_estatisticas, R.drawable.ao_vivo_pager_comentarios};

	public static final String SELECTED_MATCH = LanceALanceActivity.class
			.getName() + "#selectedMatch";

	AsyncHttpClient client = new AsyncHttpClient();

	private Campeonato campeonato;
	private Match match;
	private Match secondLeg;
	private ViewPager viewPager;
	private TabPageIndicator indicator;
	/**
	 * Copied once from the intent's match. The live-plays tab and the request URL keep using it
	 * even after match is replaced.
	 */
	private int idJogo;
	private TimTorcedorManager manager;
	private ImageLoader imageLoader;
	private List<Fase> aoVivoContents = new ArrayList<Fase>();
	private ImageView escudoA;
	private ImageView escudoB;
	private TextView teamNameA;
	private TextView teamNameB;
	private TextView placarA;
	private TextView placarB;
	private TextView campeonatoName;
	private TextView localMatch;
	/**
	 * Cleared and refilled in place on each response and never reassigned, so the list object
	 * given to the standings tab stays the same.
	 */
	List<Grupo> grupos = new ArrayList<Grupo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ao_vivo);

		manager = TimTorcedorManager.getInstance(this);
		imageLoader = ImageLoader.getInstance();

		match = (Match) getIntent().getExtras().get(SELECTED_MATCH);
		idJogo = match.identifier;

		getViewsByID();
		// The pager is set up before the data loads, so its tabs can appear at once using the
		// intent's match.
		setupViewPagerIndicator();
		loadAoVivo();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.share, menu);
		return true;
	}

	private void getViewsByID() {
		viewPager = (ViewPager) findViewById(R.id.activity_ao_vivo_pager);
		indicator = (TabPageIndicator) findViewById(R.id.activity_ao_vivo_indicator);
		escudoA = (ImageView) findViewById(R.id.placar_escudo_time_home);
		escudoB = (ImageView) findViewById(R.id.placar_escudo_time_visitor);
		teamNameA = (TextView) findViewById(R.id.placar_nome_time_home);
		teamNameB = (TextView) findViewById(R.id.placar_nome_time_visitor);
		placarA = (TextView) findViewById(R.id.placar_placar_home);
		placarB = (TextView) findViewById(R.id.placar_placar_visitor);
		campeonatoName = (TextView) findViewById(R.id.placar_nome_campeonato);
		localMatch = (TextView) findViewById(R.id.placar_local_do_jogo);
	}

	private void setupViewPagerIndicator() {
		AoVivoPagerAdapter aoVivoPagerAdapter = new AoVivoPagerAdapter(
				getSupportFragmentManager(), aoVivoContents);
		viewPager.setAdapter(aoVivoPagerAdapter);
		indicator.setViewPager(viewPager);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		client.cancelRequests(LanceALanceActivity.this, true);
	}

	class AoVivoResponseHandler extends JsonHttpResponseHandler {

		@Override
		public void onStart() {
			super.onStart();
		}

		/**
		 * onStart and onFailure only call the base class, so a failed request leaves the header
		 * and tabs as they were.
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseBody, Throwable e) {
			super.onFailure(statusCode, headers, responseBody, e);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseBody) {
			super.onSuccess(statusCode, headers, responseBody);
			aoVivoContents.clear();
			try {
				Gson gson = new Gson();
				JsonObject content = new JsonParser().parse(responseBody)
						.getAsJsonObject();

				match = gson.fromJson(content.getAsJsonObject("jogo"), Match.class);

				JsonElement jsonElement = content.get("jogoConfronto");

				// A JSON null "jogoConfronto" leaves secondLeg as it was; an object there is
				// parsed as the second leg.
				if (!jsonElement.isJsonNull()) {
					secondLeg = gson.fromJson(content.getAsJsonObject("jogoConfronto"), Match.class);
				}

				// The header is filled once the match is parsed and before the standings, so a bad
				// "classificacoes" value still leaves the scores shown.
				setContentView();

				JsonArray calssificacoesContent = content.getAsJsonArray("classificacoes");
				grupos.clear();
				// each element of the array is parsed as a Grupo by Gson
				Iterator<JsonElement> it = calssificacoesContent.iterator();
				while (it.hasNext()) {
					JsonElement element = it.next();
					Grupo grupo = gson.fromJson(element, Grupo.class);
					grupos.add(grupo);
				}

			} catch (Exception e) {
				// Any parsing exception goes to onFailure, which here only calls the base class.
				onFailure(statusCode, headers, responseBody, e);
			}
		}
	}

	public class AoVivoPagerAdapter extends FragmentStatePagerAdapter
			implements IconPagerAdapter {
		List<Fase> datasource;

		public AoVivoPagerAdapter(FragmentManager fm, List<Fase> fases) {
			super(fm);
			this.datasource = fases;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment;

			// Positions 0 to 5 follow the order of ICONS; any other position falls back to the
			// live-plays tab.
			switch (position) {
				case 0:
					fragment = new TempoRealFragment(idJogo);
					break;
				case 1:
					fragment = new EscalacaoFragment(match);
					break;
				case 2:
					fragment = new SejaTreinadorTimeDaGaleraFragment(match);
					break;
				case 3:
					// For example, rodadaType "CUP" with a parsed second leg gives the
					// aggregate-score tab. A league round, or a cup match whose second leg has not
					// been loaded, gives the standings built from grupos.
					if (match.rodadaType.equalsIgnoreCase(TYPE_CUP) && secondLeg != null) {
						fragment = new PlacarAgregadoFragment(match, secondLeg);
					} else {
						fragment = new ClassificacaoFragment(grupos);
					}
					break;
				case 4:
					fragment = new EstatisticasFragment(match);
					break;
				case 5:
					fragment = TempoRealTwitterFragment.newInstance(match.teamHome.shortName, match.teamVisitor.shortName);
					break;
				default:
					fragment = new TempoRealFragment(idJogo);
					break;
			}

			return fragment;
		}

		@Override
		public int getCount() {
			return 6;
		}

		@Override
		public String getPageTitle(int position) {
			// Tabs carry no text; they are labelled only by the icons from getIconResId.
			return null;
		}

		@Override
		public int getIconResId(int index) {
			return ICONS[index];
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemID = item.getItemId();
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

	private void setContentView() {
		updateScoreView();
		teamNameA.setText(match.teamHome.shortName);
		teamNameB.setText(match.teamVisitor.shortName);
		// Each crest URL varies with the manager's isTimTorcedor flag.
		imageLoader.displayImage(match.teamHome.getEscudoUrl(manager.isTimTorcedor()), escudoA);
		imageLoader.displayImage(match.teamVisitor.getEscudoUrl(manager.isTimTorcedor()), escudoB);
		localMatch.setText(match.locale);
		campeonatoName.setText(match.temporada.campeonato.name);
	}

	/**
	 * Writes the current match's home and visitor scores into the header and logs them at debug
	 * level.
	 */
	public void updateScoreView() {
		placarA.setText(String.valueOf(match.homeScore()));
		placarB.setText(String.valueOf(match.visitorScore()));

		Log.d("Atualizando resultado >>> ", String.valueOf(match.homeScore()) + " x " + String.valueOf(match.visitorScore()));
	}

	public void loadAoVivo() {
		// Fetches the match by idJogo, with a URL that depends on isTimTorcedor.
		String url = ConfigHelper.jogoUrl(idJogo, manager.isTimTorcedor());
		client.get(LanceALanceActivity.this, url, new AoVivoResponseHandler());
	}
}
