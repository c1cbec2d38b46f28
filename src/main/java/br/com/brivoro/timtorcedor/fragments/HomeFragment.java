/*
 * Fetches a home-screen payload from the server, parses it into a Scenario and fills one of
 * several scenario layouts (pre-game, post-game, live, news) with match, news, tweet, video and
 * standings content. onCreateView builds the frame, the loading view and the retry view, then
 * calls loadHome. The nested HomeResponseHandler switches between those three views as the request
 * starts, fails or succeeds. On success it stores the scenario, its mode string and its groups in
 * fields, updates the shared manager, then calls loadContentView. loadContentView must add the
 * scenario layout and bind widgets before filling anything. Its click and swipe listeners page
 * through the news list and through up to three upcoming matches, using index and displayed-match
 * fields kept on the fragment.
 */
package br.com.brivoro.timtorcedor.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.TimTorcedorApplication;
import br.com.brivoro.timtorcedor.TimTorcedorManager;
import br.com.brivoro.timtorcedor.activitys.ClassificacaoActivity;
import br.com.brivoro.timtorcedor.activitys.LanceALanceActivity;
import br.com.brivoro.timtorcedor.activitys.MainActivity;
import br.com.brivoro.timtorcedor.activitys.OpenNewsActivity;
import br.com.brivoro.timtorcedor.activitys.RestrictAreaActivity;
import br.com.brivoro.timtorcedor.adapter.ClassificacaoAdapter;
import br.com.brivoro.timtorcedor.helpers.AnalyticsHelper;
import br.com.brivoro.timtorcedor.helpers.ConfigHelper;
import br.com.brivoro.timtorcedor.helpers.LoadingHelper;
import br.com.brivoro.timtorcedor.helpers.OnSwipeTouchListenerHelper;
import br.com.brivoro.timtorcedor.helpers.ShareHelper;
import br.com.brivoro.timtorcedor.helpers.SharedPreferencesHelper;
import br.com.brivoro.timtorcedor.helpers.StringHelper;
import br.com.brivoro.timtorcedor.helpers.TryAgainHelper;
import br.com.brivoro.timtorcedor.helpers.publicidade.AdsBannerHelper;
import br.com.brivoro.timtorcedor.models.Classificacao;
import br.com.brivoro.timtorcedor.models.Grupo;
import br.com.brivoro.timtorcedor.models.Match;
import br.com.brivoro.timtorcedor.models.News;
import br.com.brivoro.timtorcedor.models.Scenario;
import br.com.brivoro.timtorcedor.models.Team;
import br.com.brivoro.timtorcedor.models.TimUser;
import br.com.brivoro.timtorcedor.models.twitter.Tweet;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

@SuppressLint("ValidFragment")
public class HomeFragment extends Fragment implements TryAgainHelper.OnClickToTryAgain {

	/**
	 * Cap on how many upcoming matches loadContentView copies from the scenario into nextMatches
	 * for the carousel.
	 */
	private final static int maxUpcomingMatches = 3;
	/**
	 * Rodada type compared case-insensitively in mustShowClassificacao; matches of this type never
	 * show the standings box.
	 */
	public static String TYPE_CUP = "cup";

	//header
	private ImageView escudoA;
	private ImageView escudoB;
	private TextView teamNameA;
	private TextView teamNameB;
	private TextView teamPlacarA;
	private TextView teamPlacarB;
	private TextView localMatch;
	private TextView campeonatoName;

	//next match
	private LinearLayout containerNextMatch;
	private ImageView nextEscudoA;
	private ImageView nextEscudoB;
	private TextView nextTeamNameA;
	private TextView nextTeamNameB;
	private TextView nextCampeonatoName;
	private TextView nextLocalMatch;
	private TextView nextDateMatch;
	private ImageButton previousGame;
	private ImageButton nextGame;

	//news
	private LinearLayout buttonaAoVivo;
	private TextView newsTitle;
	private ImageView newsImage;
	private ImageButton previousNews;
	private ImageButton nextNews;
	private RelativeLayout newsView;
	
	private TextView tweetTitle;
	private TextView tweetText;
	private RelativeLayout viewTwiiter;
	private LinearLayout viewClassificacao;
	private RelativeLayout contentView;
	private ViewStub loadingViewStub;
	private ViewStub internetFailureViewStub;
	private ListView classificacaoListView;
	private TextView classificacaoDivider;
	private TextView classificacaoName;
	private RelativeLayout viewVideo;
	private TextView videoTitle;
	private TextView videoPublishedAt;
	private View viewSejaTreinador;

	private SharedPreferencesHelper preferences;
	private TimTorcedorManager manager;

	public TimUser assinante;
	/**
	 * Last parsed payload, set in HomeResponseHandler.onSuccess and read by loadContentView and by
	 * the news buttons when they wrap the index.
	 */
	public Scenario scenario;

	private MainActivity ownerActivity;
	/**
	 * One client per fragment, so onDestroyView and onDestroy can cancel the requests it started
	 * for ownerActivity.
	 */
	AsyncHttpClient client = new AsyncHttpClient();
	public List<Match> matches = new ArrayList<Match>();
	public Match match;
	public Match nextMatch;
	/**
	 * Mode string from the payload, compared case-insensitively against the ConfigHelper CENARIO_*
	 * constants to choose the layout, the analytics event and which sections get filled. It stays
	 * NORMAL until the first successful reply.
	 */
	public String cenario = "NORMAL";
	private List<News> noticias = new ArrayList<News>();
	private Tweet tweet;
	private String linkUrl;
	/**
	 * Position in noticias of the news item on screen; the previous and next buttons wrap it
	 * around both ends of the list.
	 */
	private int indexShowedNews = 0;
	/**
	 * Standings groups from the payload; the standings box only uses them when the list holds
	 * exactly one group.
	 */
	private List<Grupo> grupos = new ArrayList<Grupo>();
	private List<Match> nextMatches;
	/**
	 * Set once the user pages the upcoming-match carousel, so later setupNextMatchContent calls
	 * skip the standings check and reload.
	 */
	private boolean nextMatchClicked = false;
	/**
	 * Match currently shown in the upcoming-match box; the carousel methods find its position in
	 * nextMatches by identifier.
	 */
	private Match nextMatchDisplay;

	/**
	 * Builds the static frame, then starts the request. ownerActivity must already be set by
	 * onAttach, which runs earlier in the lifecycle, because preferences and manager are obtained
	 * from it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without this flag onCreateOptionsMenu is never called and the share action does not
		// appear.
		setHasOptionsMenu(true);

		preferences = SharedPreferencesHelper.getInstance(ownerActivity);
		manager = TimTorcedorManager.getInstance(ownerActivity);

		View contentView = inflater.inflate(R.layout.fragment_home, container, false);
		// The scenario layouts are later added into this container by addCenarioView. The local
		// variable of the same name is the whole fragment layout.
		this.contentView = (RelativeLayout)contentView.findViewById(R.id.home_contentview);
		this.loadingViewStub = LoadingHelper.loadBallAnimation(contentView, R.id.home_loading, ownerActivity);
		this.internetFailureViewStub = (ViewStub)contentView.findViewById(R.id.home_internet_failure);
		internetFailureViewStub.setLayoutResource(R.layout.internet_failure);
		// After inflation, ViewStub forwards setVisibility calls to the inflated view. That is how
		// the handler later shows and hides this retry view through internetFailureViewStub.
		TryAgainHelper tryAgainView = (TryAgainHelper)internetFailureViewStub.inflate();
		tryAgainView.setOnClickToTryAgain(this);

		loadHome();

		return contentView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.share, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * The share action sends a screenshot of the window's root view through ShareHelper. The
	 * method returns true for every item, so any selected item counts as handled here.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_share) {
			ShareHelper shareHelper = new ShareHelper(ownerActivity);
			View sourceView = ownerActivity.getWindow().getDecorView().getRootView();
			shareHelper.sharePrintScreenFromView(sourceView);
		}
		return true;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Another screen replaced the home: its pending reply has no view to fill (the banner's
		// container is gone with it), and onCreateView loads the home again when it comes back.
		this.client.cancelRequests(ownerActivity, true);
	}

	/**
	 * cancelRequests with true also interrupts requests that are already running, so no reply
	 * reaches a destroyed fragment.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		this.client.cancelRequests(ownerActivity, true);
	}

	/**
	 * Looks up each widget inside the scenario layout that addCenarioView just added, so it must
	 * run after that call. findViewById returns null for ids the chosen layout lacks. The later
	 * null checks on previousGame, nextGame and containerNextMatch cover that case.
	 */
	private void getViewsByID() {
		escudoA = (ImageView)contentView.findViewById(R.id.placar_escudo_time_home);
		escudoB = (ImageView)contentView.findViewById(R.id.placar_escudo_time_visitor);
		teamNameA = (TextView)contentView.findViewById(R.id.placar_nome_time_home);
		teamNameB = (TextView)contentView.findViewById(R.id.placar_nome_time_visitor);
		teamPlacarA = (TextView)contentView.findViewById(R.id.placar_placar_home);
		teamPlacarB = (TextView)contentView.findViewById(R.id.placar_placar_visitor);
		campeonatoName = (TextView)contentView.findViewById(R.id.placar_nome_campeonato);
		localMatch = (TextView)contentView.findViewById(R.id.placar_local_do_jogo);

		containerNextMatch = (LinearLayout)contentView.findViewById(R.id.home_proximo_jogo);
		nextEscudoA = (ImageView)contentView.findViewById(R.id.proximo_jogo_escudo_a);
		nextEscudoB = (ImageView)contentView.findViewById(R.id.proximo_jogo_escudo_b);
		nextTeamNameA = (TextView)contentView.findViewById(R.id.proximo_jogo_time_a);
		nextTeamNameB = (TextView)contentView.findViewById(R.id.proximo_jogo_time_b);
		nextCampeonatoName = (TextView)contentView.findViewById(R.id.proximo_jogo_campeonato);
		nextLocalMatch = (TextView)contentView.findViewById(R.id.proximo_jogo_local);
		nextDateMatch = (TextView)contentView.findViewById(R.id.proximo_jogo_date);
		previousGame = (ImageButton)contentView.findViewById(R.id.home_proximo_jogo_anterior);
		nextGame = (ImageButton)contentView.findViewById(R.id.home_proximo_jogo_proximo);

		buttonaAoVivo = (LinearLayout)contentView.findViewById(R.id.home_confira_ao_vivo);
		newsTitle = (TextView)contentView.findViewById(R.id.home_news_texto_noticia);
		newsImage = (ImageView)contentView.findViewById(R.id.home_news_image);
		previousNews = (ImageButton)contentView.findViewById(R.id.home_news_anterior);
		nextNews = (ImageButton)contentView.findViewById(R.id.home_news_proxima);
		newsView = (RelativeLayout)contentView.findViewById(R.id.home_ultimas_noticias);
		
		tweetTitle = (TextView)contentView.findViewById(R.id.home_twitter_title);
		tweetText = (TextView)contentView.findViewById(R.id.home_twitter_text);
		viewTwiiter = (RelativeLayout)contentView.findViewById(R.id.home_twitter_view);
		
		viewClassificacao = (LinearLayout)contentView.findViewById(R.id.home_classificacao);
		classificacaoDivider = (TextView)contentView.findViewById(R.id.divider_classificacao);
		classificacaoListView = (ListView)contentView.findViewById(R.id.classificacao_listview);
		classificacaoName = (TextView)contentView.findViewById(R.id.home_classificacao_campeonato);
		
		viewSejaTreinador = contentView.findViewById(R.id.home_seja_treinador_view);
		
		viewVideo = (RelativeLayout)contentView.findViewById(R.id.home_video_view);
		videoTitle = (TextView)contentView.findViewById(R.id.home_videos_title);
		videoPublishedAt = (TextView)contentView.findViewById(R.id.home_videos_date);
	}

	/**
	 * Builds the home URL from the stored phone, token and pincode plus the manager's TimTorcedor
	 * flag, and issues an async GET whose reply goes to HomeResponseHandler. onCreateView and
	 * tryAgain both call it.
	 */
	public void loadHome() {
		String phone = preferences.getPhone();
		// When no phone is stored (null or empty), the device's ANDROID_ID is sent in its place.
		if (phone == null || phone.equals("")) {
			phone = Settings.Secure.getString(ownerActivity.getContentResolver(), Settings.Secure.ANDROID_ID); 
		}
		String token = preferences.getToken();
		String pincode = preferences.getPincode();
		String url = ConfigHelper.homeUrl(phone, token, pincode, manager.isTimTorcedor());
		this.client.get(ownerActivity, url, new HomeResponseHandler());
	}

	/**
	 * Order matters: the layout is added and its widgets are bound before any setText or listener
	 * call. Then data is copied, listeners are wired and the mode-specific sections are filled.
	 */
	private void loadContentView() {

		addCenarioView();
		this.getViewsByID();
		AdsBannerHelper.loadMopub(R.id.ads_banner, this.ownerActivity);

		noticias = this.scenario.noticias;
		// Final locals, so the anonymous listeners below keep the matches from this fill.
		final Match match = this.scenario.match();
		final Match nextMatch = this.scenario.nextMatch();
		
		// Rebuilt on every fill. With five upcoming matches in the payload, only indices 0 to 2
		// are copied; a null list leaves it empty.
		nextMatches = new ArrayList<Match>();
		if (scenario.nextMatches != null) {
			for (int i=0; i<scenario.nextMatches.size() && i<maxUpcomingMatches; i++) {
				this.nextMatches.add(scenario.nextMatches.get(i));
			}
		}

		// Tapping any standings row opens the full standings for the current match's championship,
		// flagged as coming from the home screen.
		this.classificacaoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ownerActivity, ClassificacaoActivity.class);
				intent.putExtra(ClassificacaoActivity.EXTRA_CAMPEONATO, match.temporada.campeonato);
				intent.putExtra(ClassificacaoActivity.EXTRA_CAMPEONATO_HOME, true);
				ownerActivity.startActivity(intent);
			}
		});

		// setup tweet
		this.tweet = this.scenario.lastTweet();
		// With no tweet, the whole Twitter box is hidden. With a tweet whose text has no link that
		// StringHelper.getLink can find, the box shows the text but has no click action.
		if (tweet != null) {
			tweetTitle.setText(tweet.title());
			tweetText.setText(tweet.message.text);

			String link = StringHelper.getLink(tweet.message.text);
			
			if (link != null) {
				// Kept in a field so the click listener can open it in a browser through an
				// ACTION_VIEW intent.
				linkUrl = link;
				viewTwiiter.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.d(">>>>>>", linkUrl);
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
						startActivity(browserIntent);
					}
				});
			}
		} else {
			viewTwiiter.setVisibility(View.GONE);
		}
		
		// Tapping this box asks MainActivity to switch to its content at position 5.
		viewSejaTreinador.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ownerActivity.switchContentByPosition(5);
			}
		});
		// setup news image view
		this.setupNewsContent();
		// The listener reads indexShowedNews at click time, so it opens whichever item is on
		// screen then, not the one shown during setup.
		if (this.noticias != null && this.noticias.size() > 0) {
			newsView.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ownerActivity, OpenNewsActivity.class);
					intent.putExtra(OpenNewsActivity.EXTRA_NEWS, noticias.get(indexShowedNews));
					ownerActivity.startActivity(intent);
				}
			});
		}

		// Steps back one item, or wraps to the last when scenario.hasPreviousNews reports none:
		// with four items at index 0 it moves to 3. If noticias is null, the index stays as it is.
		this.previousNews.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (scenario.hasPreviousNews(indexShowedNews)) {
					indexShowedNews = indexShowedNews - 1;
				} else if (scenario.noticias != null) {
					indexShowedNews = scenario.noticias.size() - 1;
				}
				setupNewsContent();
			}
		});

		// Steps forward one item, or wraps to 0 when scenario.hasNextNews reports none: with four
		// items at index 3 it returns to 0.
		this.nextNews.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (scenario.hasNextNews(indexShowedNews)) {
					indexShowedNews = indexShowedNews + 1;	
				} else {
					indexShowedNews = 0;
				}
				setupNewsContent();
			}
		});

		if (this.previousGame != null) {
			this.previousGame.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					displayNextGameLeft();
				}
			});
		}

		if (this.nextGame != null) {
			this.nextGame.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					displayNextGameRight();
				}
			});
		}

		// Swipes on the upcoming-match box mirror the arrows: a right swipe shows the previous
		// match, a left swipe the next one.
		if (this.containerNextMatch != null) {
			this.containerNextMatch.setOnTouchListener(new OnSwipeTouchListenerHelper(ownerActivity) {
				public void onSwipeRight() {
					displayNextGameLeft();
				}
				public void onSwipeLeft() {
					displayNextGameRight();
				}				
			});
		}

		// setup content for the current scenario
		if (this.cenario.equalsIgnoreCase(ConfigHelper.CENARIO_PRE)) {
			// Pre-game and news modes fill only the upcoming-match box, using the scenario's
			// current match for both arguments. The arrows appear only when nextMatches has
			// entries.
			this.changeNavigationSlideNextGameStatus(nextMatches.isEmpty() ? false : true);
			this.setupNextMatchContent(match, match);

		} else if (this.cenario.equalsIgnoreCase(ConfigHelper.CENARIO_NEWS)) {
			this.changeNavigationSlideNextGameStatus(nextMatches.isEmpty() ? false : true);
			this.setupNextMatchContent(match, match);
			
		} else if (this.cenario.equalsIgnoreCase(ConfigHelper.CENARIO_POS)) {
			// Post-game mode shows the finished match's score, then puts nextMatch in the upcoming
			// box. The standings check still uses the finished match's rodada type. The video box
			// is visible only when scenario.hasVideo is true.
			this.setupMatchScoreContent(match);
			this.changeNavigationSlideNextGameStatus(nextMatches.isEmpty() ? false : true);
			this.setupNextMatchContent(nextMatch, match);
			this.setupVideoContent();
			
			if (this.scenario.hasVideo()) {
				this.viewVideo.setVisibility(View.VISIBLE);
			} else {
				this.viewVideo.setVisibility(View.GONE);
			}
			
		} else if (cenario.equalsIgnoreCase(ConfigHelper.CENARIO_AO_VIVO)) {
			// Live mode hides the arrows, fills the score header and wires the live button to open
			// LanceALanceActivity for this match. The standings check runs here directly because
			// no upcoming-match box is filled.
			this.changeNavigationSlideNextGameStatus(false);
			this.setupMatchScoreContent(match);
			buttonaAoVivo.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					Intent i = new Intent(ownerActivity, LanceALanceActivity.class);
					i.putExtra(LanceALanceActivity.SELECTED_MATCH, match);
					ownerActivity.startActivity(i);
				}
			});

			boolean showClassificacao = mustShowClassificacao(match);
			if (showClassificacao) {
				loadClassificacaoView();
			}
		}
	}
	
	/**
	 * Finds the displayed match in nextMatches by identifier and shows the one before it, wrapping
	 * from the first to the last. Example: three matches with the first shown; 3 is not above
	 * maxUpcomingMatches, so index 2 is shown. If no identifier matches, nothing changes.
	 */
	private void displayNextGameLeft() {
		// Marking the carousel as used stops setupNextMatchContent from reloading the standings on
		// every page.
		this.nextMatchClicked = true;
		int totalUpcomingMatches = nextMatches.size();
		for (int i=0; i<totalUpcomingMatches; i++) {
			if (this.nextMatchDisplay.identifier == nextMatches.get(i).identifier) {
				if (i == 0) {
					if (totalUpcomingMatches > maxUpcomingMatches) {
						this.setupNextMatchContent(nextMatches.get(2), nextMatches.get(2));
					} else {
						this.setupNextMatchContent(nextMatches.get(totalUpcomingMatches-1), 
								nextMatches.get(totalUpcomingMatches-1));
					}
				} else {
					this.setupNextMatchContent(nextMatches.get(i-1), nextMatches.get(i-1));
				}
				break;
			}
		}
	}
	
	/**
	 * Shows the match after the displayed one, wrapping to the first. Example: three matches with
	 * index 2 shown; i equals size minus 1, so index 0 is shown. With no identifier match, nothing
	 * changes.
	 */
	private void displayNextGameRight() {
		this.nextMatchClicked = true;
		for (int i=0; i<nextMatches.size(); i++) {
			if (this.nextMatchDisplay.identifier == nextMatches.get(i).identifier) {
				if (i == 3 || i == nextMatches.size()-1) {
					this.setupNextMatchContent(nextMatches.get(0), nextMatches.get(0));
				} else {
					this.setupNextMatchContent(nextMatches.get(i+1), nextMatches.get(i+1));
				}
				break;
			}
		}
	}

	/**
	 * The two arrows change together, and only when both exist in the current scenario layout.
	 */
	private void changeNavigationSlideNextGameStatus(boolean show) {
		if (previousGame != null && nextGame != null) {
			if (show) {
				previousGame.setVisibility(View.VISIBLE);
				nextGame.setVisibility(View.VISIBLE);
			} else {
				previousGame.setVisibility(View.GONE);
				nextGame.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Sets the video box caption and wires its click. TimTorcedor users get VideosFragment in
	 * content_frame, added to the back stack so Back returns to this screen. Everyone else is sent
	 * to RestrictAreaActivity.
	 */
	private void setupVideoContent() {
		TimTorcedorApplication application = (TimTorcedorApplication)TimTorcedorApplication.globalApplicationContext();
		videoTitle.setText("Clique aqui e assista aos");
		// Joins the fixed prefix, the article and the nickname. With article "a" and nickname
		// "Team", the result is "lances do jogo da Team".
		String textCustom = String.format("%s%s %s", "lances do jogo d", application.artigo(), application.nickname());
		videoPublishedAt.setText(textCustom);
		
		viewVideo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (manager.isTimTorcedor()) {
					FragmentManager fragmentManager = ownerActivity.getSupportFragmentManager();
			        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			        fragmentTransaction.addToBackStack(null);
			        fragmentTransaction
			                    .replace(R.id.content_frame, new VideosFragment())
			                    .commit();
				} else {
					Intent intent = new Intent(ownerActivity, RestrictAreaActivity.class);
					ownerActivity.startActivity(intent);
				}
			}
		});
	}

	/**
	 * Picks the layout for the mode and sends the matching analytics event. News mode and any
	 * unrecognised mode keep the home_news layout, but only news mode sends an event.
	 */
	private void addCenarioView() {
		View cenarioView = LayoutInflater.from(ownerActivity).inflate(R.layout.home_news, null);
		if (this.cenario.equalsIgnoreCase(ConfigHelper.CENARIO_PRE)) {
			AnalyticsHelper.sendTracker(ownerActivity, AnalyticsHelper.CENARIO_PRE_JOGO);
			cenarioView = LayoutInflater.from(ownerActivity).inflate(R.layout.home_pre, null);
		} else if (this.cenario.equalsIgnoreCase(ConfigHelper.CENARIO_POS)) {
			AnalyticsHelper.sendTracker(ownerActivity, AnalyticsHelper.CENARIO_POS_JOGO);
			cenarioView = LayoutInflater.from(ownerActivity).inflate(R.layout.home_pos, null);
		}  else if (this.cenario.equalsIgnoreCase(ConfigHelper.CENARIO_AO_VIVO)) {
			AnalyticsHelper.sendTracker(ownerActivity, AnalyticsHelper.CENARIO_AO_VIVO);
			cenarioView = LayoutInflater.from(ownerActivity).inflate(R.layout.home_ao_vivo, null);
		} else if (this.cenario.equalsIgnoreCase(ConfigHelper.CENARIO_NEWS)) {
			AnalyticsHelper.sendTracker(ownerActivity, AnalyticsHelper.CENARIO_NOTICIA);
		}
		// A retry after a failed fill replaces the scenario layout instead of stacking another.
		this.contentView.removeAllViews();
		this.contentView.addView(cenarioView);
	}

	/**
	 * Shows the title of noticias[indexShowedNews] and a local placeholder, then loads the remote
	 * picture over it. It returns early on a null or empty list, leaving the box as laid out.
	 */
	private void setupNewsContent() {
		if (this.noticias == null || this.noticias.size() == 0) {
			return;
		}

		News news = this.noticias.get(indexShowedNews);
		this.newsTitle.setText(news.title);
		int idImageThumb;
		if (cenario.equalsIgnoreCase(ConfigHelper.CENARIO_NEWS)) {
			idImageThumb = R.drawable.foto_destaque;
		} else {
			idImageThumb = R.drawable.foto_thumb;
		}

		// The placeholder goes in first, so the previous item's picture does not stay on screen
		// while the new one loads or if it fails.
		this.newsImage.setImageDrawable(getResources().getDrawable(idImageThumb));
		if (news.hasImage()) {
			// News mode uses the full image and sets the view to a 640:360 ratio. A
			// 1080-pixel-wide screen gives 1080*360/640 = 607 after integer division. Other modes
			// use the thumbnail at the layout's size.
			String imageUrl = cenario.equalsIgnoreCase(ConfigHelper.CENARIO_NEWS)?news.imageUrl:news.thumbnail;

			if (cenario.equalsIgnoreCase(ConfigHelper.CENARIO_NEWS)) {
				DisplayMetrics displaymetrics = new DisplayMetrics();
				this.ownerActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
				int width = displaymetrics.widthPixels;
				int height = (width * 360)/640;

				Log.d("width", String.valueOf(width));
				newsImage.getLayoutParams().height = height;
			}

			ImageLoader.getInstance().displayImage(imageUrl, newsImage);
		}
	}
	
	/**
	 * Fills the score header. Each shield is reset to the default before its async load so the old
	 * image is replaced at once. The shield URL depends on the manager's TimTorcedor flag.
	 */
	private void setupMatchScoreContent(Match match) {
		this.teamNameA.setText(match.teamHome.shortName);
		this.teamNameB.setText(match.teamVisitor.shortName);

		this.escudoA.setImageDrawable(getResources().getDrawable(R.drawable.escudo_default));
		ImageLoader.getInstance().displayImage(match.teamHome.getEscudoUrl(manager.isTimTorcedor()), escudoA);

		this.escudoB.setImageDrawable(getResources().getDrawable(R.drawable.escudo_default));
		ImageLoader.getInstance().displayImage(match.teamVisitor.getEscudoUrl(manager.isTimTorcedor()), escudoB);

		this.localMatch.setText(match.locale);
		this.campeonatoName.setText(match.temporada.campeonato.name);
		this.teamPlacarA.setText(match.homeScore());
		this.teamPlacarB.setText(match.visitorScore());
	}

	/**
	 * nextMatch fills the box; match is used only for the standings check. A null nextMatch hides
	 * the box and leaves nextMatchDisplay unchanged. The standings check runs only until the
	 * carousel is first used.
	 */
	private void setupNextMatchContent(Match nextMatch, Match match) {
		if (nextMatch == null) {
			this.containerNextMatch.setVisibility(View.GONE);
		} else {
			nextMatchDisplay = nextMatch;
			this.nextTeamNameA.setText(nextMatch.teamHome.shortName);
			this.nextTeamNameB.setText(nextMatch.teamVisitor.shortName);
			ImageLoader.getInstance().displayImage(nextMatch.teamHome.getEscudoUrl(manager.isTimTorcedor()), this.nextEscudoA);
			ImageLoader.getInstance().displayImage(nextMatch.teamVisitor.getEscudoUrl(manager.isTimTorcedor()), this.nextEscudoB);
			this.nextDateMatch.setText(nextMatch.dateMatch.fullDate());
			this.nextLocalMatch.setText(nextMatch.locale);
			this.nextCampeonatoName.setText(nextMatch.temporada.campeonato.name);

			if (!this.nextMatchClicked) {
				boolean showClassificacao = mustShowClassificacao(match);
				if (showClassificacao) {
					loadClassificacaoView();
				}
			}
		}	
	}

	private boolean mustShowClassificacao (Match match) {
		// The standings box is shown only for non-cup rounds with exactly one group that contains
		// the followed team; the check order matters because isTeamInsideClassificacao reads
		// grupos.get(0). Besides the result, this method also sets the visibility of the box and
		// its divider.
		if (!match.rodadaType.equalsIgnoreCase(TYPE_CUP) && grupos.size() == 1 && isTeamInsideClassificacao()) {
			viewClassificacao.setVisibility(View.VISIBLE);
			classificacaoDivider.setVisibility(View.VISIBLE);
			return true;
		} 

		viewClassificacao.setVisibility(View.GONE);
		classificacaoDivider.setVisibility(View.GONE);

		return false;
	}

	/**
	 * Linear scan of the only group for a row whose team sigla equals the manager's team sigla,
	 * ignoring case; it stops at the first hit.
	 */
	private boolean isTeamInsideClassificacao () {
		boolean finded = false;
		String sigla = manager.team.sigla;
		// grupos.get(0) needs a non-empty list; mustShowClassificacao only gets here once
		// grupos.size() == 1 holds.
		Grupo grupo = grupos.get(0);
		List<Classificacao> classificacao = grupo.classificacao;

		for (Classificacao itemClassificacao: classificacao) {
			Team team = itemClassificacao.team;
			if (team.sigla.equalsIgnoreCase(sigla)) {
				finded = true;
				break;
			}
		}

		return finded;
	}

	/**
	 * Builds a three-row window around the followed team. First place gives rows 0 to 2; last of
	 * ten gives rows 7 to 9; index 4 gives rows 3 to 5. If the team is not found, the window stays
	 * empty. It is only called after mustShowClassificacao returns true.
	 */
	private void loadClassificacaoView() {
		String sigla = manager.team.sigla;
		Grupo grupo = grupos.get(0);
		List<Classificacao> classificacao = grupo.classificacao;
		classificacaoName.setText(grupo.campeonatoName);

		List<Classificacao> shortClassificacao = new ArrayList<Classificacao>();

		for (int i=0; i<classificacao.size(); i++) {
			Team team = classificacao.get(i).team;

			if (team.sigla.equalsIgnoreCase(sigla)) {
				if (i == 0) {
					shortClassificacao.add(classificacao.get(i));
					shortClassificacao.add(classificacao.get(i+1));
					shortClassificacao.add(classificacao.get(i+2));
				} else if (i == classificacao.size()-1){
					shortClassificacao.add(classificacao.get(i-2));
					shortClassificacao.add(classificacao.get(i-1));
					shortClassificacao.add(classificacao.get(i));
				} else {
					shortClassificacao.add(classificacao.get(i-1));
					shortClassificacao.add(classificacao.get(i));
					shortClassificacao.add(classificacao.get(i+1));
				}
				break;
			}
		}
		loadShortClassificacaoWithList(shortClassificacao);
	}

	/**
	 * Hands the full groups and the short window to ClassificacaoAdapter, passing zero and true as
	 * they stand.
	 */
	private void loadShortClassificacaoWithList(List<Classificacao> shortClassificacao) {
		int teamNumberPerGroup = 0;
		boolean isHome = true; 
		ClassificacaoAdapter adapter = new ClassificacaoAdapter(this.ownerActivity, grupos, 
				shortClassificacao, teamNumberPerGroup, isHome);
		classificacaoListView.setAdapter(adapter);
	}

	/**
	 * Every other method uses ownerActivity, so the cast ties the fragment to MainActivity; any
	 * other host throws ClassCastException here.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		ownerActivity = (MainActivity)activity;
	}

	/**
	 * The retry button reissues the same request; the handler's onStart hides the failure view
	 * again.
	 */
	@Override
	public void tryAgain() {
		loadHome();
	}

	/**
	 * Inner class, so its callbacks write straight into the fragment's fields. onStart shows only
	 * the loading view, onFailure only the retry view, and onSuccess parses the reply and shows
	 * the content.
	 */
	class HomeResponseHandler extends JsonHttpResponseHandler {

		@Override
		public void onStart() {
			internetFailureViewStub.setVisibility(View.GONE);
			contentView.setVisibility(View.GONE);
			loadingViewStub.setVisibility(View.VISIBLE);
			super.onStart();
		};

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseBody, Throwable error) {
			contentView.setVisibility(View.GONE);
			loadingViewStub.setVisibility(View.GONE);
			internetFailureViewStub.setVisibility(View.VISIBLE);
			super.onFailure(statusCode, headers, responseBody, error);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseBody) {
			super.onSuccess(statusCode, headers, responseBody);
			try {
				Gson gson = new Gson();
				// getAsJsonObject throws when the body is not a JSON object. That exception lands
				// in the catch below, which shows the retry view.
				JsonObject content = new JsonParser().parse(responseBody).getAsJsonObject();
				scenario = gson.fromJson(content, Scenario.class);	
				cenario = scenario.cenario;
				grupos = HomeFragment.this.scenario.classificacao;
				match = scenario.match();
				nextMatch = scenario.nextMatch();

				// A user type of "T" (any case) sets the TimTorcedor flag and any other value
				// clears it. The flag then picks shield URLs and video access, and it goes into
				// the next loadHome URL.
				if (scenario.user.type.equalsIgnoreCase("T")) {
					manager.setIsTimTorcedor(true);
				} else {
					manager.setIsTimTorcedor(false);
				}

				// An operator of "tim" (any case) marks the user as a client; any other value
				// clears the flag.
				if (scenario.user.operadora.equalsIgnoreCase("tim")) {
					manager.setIsTimClient(true);
				} else {
					manager.setIsTimClient(false);
				}

				// The manager receives the new scenario before any view is filled.
				setupManager();

				loadingViewStub.setVisibility(View.GONE);
				internetFailureViewStub.setVisibility(View.GONE);
				contentView.setVisibility(View.VISIBLE);

				Log.d("CENARIO >>> ", cenario);

				loadContentView();

			} catch (Exception e) {
				// Any exception thrown above, from parsing or from loadContentView, is routed
				// here. The content is then hidden behind the retry view even after a successful
				// HTTP status.
				onFailure(statusCode, headers, responseBody, e);
			}

		}
	}

	/**
	 * Public hook that pushes the currently held scenario into the shared manager.
	 */
	public void setupManager() {
		manager.update(this.scenario);
	}
}
