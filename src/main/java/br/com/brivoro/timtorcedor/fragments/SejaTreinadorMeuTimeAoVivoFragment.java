/*
 * Fetches the subscriber's lineup for one match over HTTP and draws it as a formation on a pitch,
 * with a short scoring message above it. onAttach stores the host activity, and onCreateView uses
 * it to find the views and start the request. The response handler switches between the loading,
 * failure and content views. On success it parses the JSON into players, then loadFormacacao
 * splits the formation string, inflates one row per line and fills the slots in list order.
 * tryAgain sends the request again, and onDestroy cancels requests still tied to the activity.
 */
package br.com.brivoro.timtorcedor.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.TimTorcedorManager;
import br.com.brivoro.timtorcedor.activitys.LanceALanceActivity;
import br.com.brivoro.timtorcedor.activitys.MinhaEscalacaoActivity;
import br.com.brivoro.timtorcedor.activitys.SejaTreinadorFormacoesTempoRealActivity;
import br.com.brivoro.timtorcedor.helpers.ConfigHelper;
import br.com.brivoro.timtorcedor.helpers.DialogHelpers;
import br.com.brivoro.timtorcedor.helpers.LoadingHelper;
import br.com.brivoro.timtorcedor.helpers.ShareHelper;
import br.com.brivoro.timtorcedor.helpers.SharedPreferencesHelper;
import br.com.brivoro.timtorcedor.helpers.TryAgainHelper;
import br.com.brivoro.timtorcedor.models.Match;
import br.com.brivoro.timtorcedor.models.Player;
import br.com.brivoro.timtorcedor.views.JogadorView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;

/**
 * The lint check is suppressed because of the constructor that takes a Match.
 */
@SuppressLint("ValidFragment")
public class SejaTreinadorMeuTimeAoVivoFragment extends Fragment implements TryAgainHelper.OnClickToTryAgain {
	
	private TimTorcedorManager manager;
	private TextView textWaitContent;
	private Activity ownerActivity;
	private ViewStub loadingViewStub;
	private LinearLayout contentView;
	private ViewStub internetFailureViewStub;
	/**
	 * Formation text from the server in "defenders-midfielders-forwards" form, for example
	 * "4-4-2"; splitFormacaoBySection cuts it into the three count strings below.
	 */
	private String formacao;
	private LinearLayout viewFormacao;
	private TextView formacaoTextView;
	private String defenders;
	private String midfielders;
	private String forwards;
	private SharedPreferencesHelper preferences;
	/**
	 * The rows currently inside viewFormacao are kept here so the next load can remove exactly
	 * these rows before adding new ones.
	 */
	private View viewDefenders;
	private View viewMidfielders;
	private View viewForwards;
	private LinearLayout containerTextoPontuacao;
	private TextView textoPontuacoTitulo;
	private TextView textoPontuacoDescricao;
	/**
	 * One client is shared by all loads, so onDestroy can cancel every request made with
	 * ownerActivity as context.
	 */
	AsyncHttpClient client = new AsyncHttpClient();
	
	/**
	 * Players in server order; index i is shown in slot i of jogadoresView.
	 */
	private List<Player> players = new ArrayList<Player>();
	/**
	 * Slot order is the goalkeeper first, then the defenders, midfielders and forwards, matching
	 * the order in which loadFormacacao builds them.
	 */
	private List<JogadorView> jogadoresView = new ArrayList<JogadorView>();
	private Match match;
	
	public SejaTreinadorMeuTimeAoVivoFragment(){}
	public SejaTreinadorMeuTimeAoVivoFragment(Match match){this.match = match;}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		setHasOptionsMenu(true);
		View contentView = inflater.inflate(R.layout.fragment_time_da_galera, container, false);
		// onAttach has already run at this point, so ownerActivity is set.
		manager = TimTorcedorManager.getInstance(ownerActivity);

		this.contentView = (LinearLayout) contentView.findViewById(R.id.fragment_time_da_galera_contentview);
		textWaitContent = (TextView) contentView.findViewById(R.id.wait_content);
		viewFormacao = (LinearLayout) contentView.findViewById(R.id.activity_time_da_galera_formacao);
		formacaoTextView = (TextView) contentView.findViewById(R.id.fragment_time_da_galera_formacao);
		
		this.loadingViewStub = LoadingHelper.loadBallAnimation(contentView, R.id.fragment_time_da_galera_loading, ownerActivity);
		
		internetFailureViewStub = (ViewStub) contentView.findViewById(R.id.fragment_time_da_galera_internet_failure);
		internetFailureViewStub.setLayoutResource( R.layout.internet_failure );
		// The stub is inflated at once so the retry listener can be attached; later setVisibility
		// calls on the stub are forwarded by ViewStub to the inflated view.
		TryAgainHelper tryAgainView = (TryAgainHelper) internetFailureViewStub.inflate();
		tryAgainView.setOnClickToTryAgain(this);
		
		containerTextoPontuacao = (LinearLayout) contentView.findViewById(R.id.fragment_escalacao_time_seja_treinador_container_pontuacao);
		textoPontuacoTitulo = (TextView) contentView.findViewById(R.id.fragment_escalacao_time_seja_treinador_titulo_pontuacao);
		textoPontuacoDescricao = (TextView) contentView.findViewById(R.id.fragment_escalacao_time_seja_treinador_texto_pontuacao);
		
		// Must be set before loadTimeDaGalera, which reads the phone and token from it.
		preferences = SharedPreferencesHelper.getInstance(ownerActivity);
		
		// Default text for the case where no lineup was saved; the handler decides whether it
		// stays visible.
		this.textWaitContent.setText(getString(R.string.voce_nao_escalou_seu_time));
		
		loadTimeDaGalera();
		
		// The tutorial and the tap-to-compare action only apply when the fragment is hosted by
		// LanceALanceActivity.
		if( ownerActivity.getClass().equals(LanceALanceActivity.class) ) {
			// The dialog appears while the stored flag is false; setting it to true afterwards
			// keeps it from showing again.
			if (!preferences.hasToShowTutorialSejaTreinadorAoVivo()) {
				DialogHelpers.showGenericDialog(ownerActivity, "Clique no campo para comparar escalações");
				preferences.setHasToShowTutorialSejaTreinadorAoVivo(true);
			}
			
			viewFormacao.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(ownerActivity, SejaTreinadorFormacoesTempoRealActivity.class);
					
					Bundle extra = new Bundle();
					extra.putSerializable(SejaTreinadorFormacoesTempoRealActivity.BUNDLE_SEJA_TREINADOR_MATCH, match);
					intent.putExtra(SejaTreinadorFormacoesTempoRealActivity.EXTRA_SEJA_TREINADOR_MATCH, extra);
					
					// The match goes into a nested Bundle as a Serializable, and position 1 is
					// passed as a separate int extra.
					intent.putExtra(SejaTreinadorFormacoesTempoRealActivity.EXTRA_SEJA_TREINADOR_INT_POS, 1);
					
					ownerActivity.startActivity(intent);
				}
			});
		}
		return contentView;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.ownerActivity = activity;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int itemID = item.getItemId();
		// Shares a screenshot of the whole window, not only this fragment; every item is reported
		// as handled because the method always returns true.
		if( itemID == R.id.action_share ) {
			new ShareHelper(ownerActivity).sharePrintScreenFromView(ownerActivity.getWindow().getDecorView().getRootView());
		}
		if (itemID == android.R.id.home) {
			ownerActivity.onBackPressed();
		}
		return true;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Passing true also interrupts requests that are already running, so no handler touches
		// views after the fragment is gone.
		client.cancelRequests(ownerActivity, true);
	}
	
	/**
	 * Inner class, so its callbacks update the fragment's own fields and views directly.
	 */
	class TimeDaGaleraResponseHandler extends JsonHttpResponseHandler {
		@Override
		public void onStart() {
			super.onStart();
			// Only the loading animation is visible while a request is in flight, including a
			// retry started from the failure view.
			internetFailureViewStub.setVisibility(View.GONE);
			loadingViewStub.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.GONE);
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {
			super.onFailure(statusCode, headers, responseBody, e);
			// Leaves only the failure view with its retry button; onSuccess also ends up here when
			// parsing throws.
			contentView.setVisibility(View.GONE);
			loadingViewStub.setVisibility(View.GONE);
			internetFailureViewStub.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseBody) {
			super.onSuccess(statusCode, headers, responseBody);
			
			try{
				Gson gson = new Gson();
				JsonObject content = new JsonParser().parse(responseBody).getAsJsonObject();
				
				// A missing key or JSON null both fail this instanceof check, and that case is
				// treated as "no lineup saved".
				if ( content.get("timeAssinante") instanceof JsonObject ) {
					formacao = content.getAsJsonObject("timeAssinante").get("formacao").getAsString();
					// The star player is marked by comparing each player's identifier with this
					// id.
					int craqueID = content.getAsJsonObject("craqueAssinante").get("id").getAsInt();
					
					JsonArray playersContent = content.getAsJsonArray("jogadoresAssinante");
					Iterator<JsonElement> it = playersContent.iterator();
					// Cleared so that a retry or reload does not append players to an earlier
					// list.
					players.clear();
					while( it.hasNext() ) {
						JsonElement element = it.next();
						Player player = gson.fromJson(element.getAsJsonObject().get("jogador"), Player.class);
						
						if ( player.identifier == craqueID  ) {
							player.isCraque = true;
						}
						player.posicaoIndividual = element.getAsJsonObject().get("posicao").getAsString();
						players.add(player);
					}
					
					// Must run after players is filled, because it pairs players with slots by
					// index.
					loadFormacacao();
					
					loadingViewStub.setVisibility(View.GONE);
					internetFailureViewStub.setVisibility(View.GONE);
					contentView.setVisibility(View.VISIBLE);
					
					if ( players.isEmpty() ) {
						textWaitContent.setVisibility(View.VISIBLE);
					} else {
						// The message is read only when there are players to show.
						String msgAcerto = content.get("mensagemAssinante").getAsString();
						showTextoPontuacao(msgAcerto);
						textWaitContent.setVisibility(View.GONE);
					}
				} else {
					textWaitContent.setVisibility(View.VISIBLE);
					loadingViewStub.setVisibility(View.GONE);
					internetFailureViewStub.setVisibility(View.GONE);
					contentView.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				// Any parse error or missing field is shown as a connection failure; for example,
				// a formation "4-4" makes splitFormacaoBySection throw, and the user gets the
				// retry view.
				onFailure(statusCode, headers, responseBody, e);
			}
		};
	}

	/**
	 * Builds the request URL from the match id (-1 when there is no match), the TimTorcedor flag,
	 * an identifier and the token, then starts an async GET with a new handler.
	 */
	private void loadTimeDaGalera() {
		int idMatch = -1;
		// match is null when the fragment was built with the default constructor
		try {
			idMatch = match.identifier;
		} catch (Exception e) {}
		
		String phone = preferences.getPhone();
		// A null or empty stored phone falls back to the device's ANDROID_ID.
		if( phone == null || phone.equals("")) {
			phone = Settings.Secure.getString(ownerActivity.getContentResolver(), Settings.Secure.ANDROID_ID); 
		}
		
		String token = preferences.getToken();
		
		String url = ConfigHelper.timeDaGaleraUrl(idMatch, manager.isTimTorcedor(), phone, token);
		client.get(ownerActivity, url, new TimeDaGaleraResponseHandler());
	}
	
	private void showTextoPontuacao( String msgAcerto ) {
		if( msgAcerto != null && !msgAcerto.equals(""))  {
			if (msgAcerto.contains("!")) {
				// Only the text before the first "!" becomes the title and the text after it the
				// description; a message ending in "!" with nothing after it has no description.
				String[] arrayString = msgAcerto.trim().split("!");
				
				containerTextoPontuacao.setVisibility(View.VISIBLE);
				// For example, "Parabéns! Acertou 8" gives the title "PARABÉNS!" and the
				// description " Acertou 8" with its leading space; "A!B!C" gives the description
				// "B" only.
				textoPontuacoTitulo.setText(arrayString[0].toUpperCase(Locale.getDefault()) + "!");
				textoPontuacoDescricao.setText(arrayString.length > 1 ? arrayString[1] : "");
				
			} else {
				// Messages without "!" are matched case-insensitively against three phrases in
				// order; a message that matches none leaves the container and its texts unchanged.
				if( msgAcerto.toLowerCase(Locale.getDefault()).contains("bem diferente") ) {
					
					containerTextoPontuacao.setVisibility(View.VISIBLE);
					textoPontuacoTitulo.setText("SEJA UM TREINADOR");
					textoPontuacoDescricao.setText("Escalação bem diferente da oficial.");
					
				} else if( msgAcerto.toLowerCase(Locale.getDefault()).contains("bem parecida") ) {
					
					containerTextoPontuacao.setVisibility(View.VISIBLE);
					textoPontuacoTitulo.setText("QUASE UM TREINADOR");
					textoPontuacoDescricao.setText("Escalação bem parecida com a oficial.");
					
				} else if( msgAcerto.toLowerCase(Locale.getDefault()).contains("perfeita") ) {
					
					containerTextoPontuacao.setVisibility(View.VISIBLE);
					textoPontuacoTitulo.setText("VOCÊ JÁ É UM TREINADOR");
					textoPontuacoDescricao.setText("Escalação perfeita, igual a oficial.");
					
				}
			}
		} else {
			// Only the texts are cleared; the container keeps whatever visibility it had.
			textoPontuacoTitulo.setText("");
			textoPontuacoDescricao.setText("");
		}
	}
	
	private void loadFormacacao() {		
		
		ImageView imageGoleiro = (ImageView) contentView.findViewById(R.id.activity_time_da_galera_goleiro_image);
		imageGoleiro.setVisibility(View.VISIBLE);
		
		TextView textGoleiro = (TextView) contentView.findViewById(R.id.activity_time_da_galera_goleiro_text);
		
		JogadorView goleiroView = new JogadorView(imageGoleiro, textGoleiro);
		goleiroView.type = MinhaEscalacaoActivity.TYPE_GOLEIRO;
		// Cleared so the goalkeeper is always index 0 and the first player in the list lands in
		// the goalkeeper slot.
		jogadoresView.clear();
		jogadoresView.add(goleiroView);
		
		splitFormacaoBySection();
		
		// The rows of an earlier load give way to the new ones; the goalkeeper's row stays.
		viewFormacao.removeView(viewDefenders);
		viewFormacao.removeView(viewMidfielders);
		viewFormacao.removeView(viewForwards);
		
		viewDefenders = getViewByFormacao(defenders, "defesa");
		viewMidfielders = getViewByFormacao(midfielders, "meio-campo");
		viewForwards = getViewByFormacao(forwards, "ataque");
		
		// Fills the slots before the rows are attached to the field.
		setupPlayersInJogadoresView();
		
		viewFormacao.addView(viewDefenders);
		viewFormacao.addView(viewMidfielders);
		viewFormacao.addView(viewForwards);
	}
	
	private void setupPlayersInJogadoresView() {
		// Stops at the shorter list; for example, a 4-3-3 formation makes 1+4+3+3 = 11 slots, and
		// with 9 players the last two slots get no player.
		for (int i = 0; i < jogadoresView.size() && i < players.size(); i++) {
			Player player = players.get(i);
			JogadorView jogadorView = jogadoresView.get(i);
			jogadorView.player = player;
			jogadorView.updateView();
		}
	}
	
	/**
	 * Inflates a row layout for the given count; a count of 0, or 6 and above, falls to the
	 * five-player layout, and non-numeric text throws NumberFormatException, which onSuccess
	 * catches.
	 */
	private View getViewByFormacao( String formacao, String type ) {
		View formacaoView = null;
		int playersNumber = Integer.parseInt(formacao);
		switch (playersNumber) {
			case 1:
				// Inflated without a parent; the row is attached only when loadFormacacao adds it
				// to viewFormacao.
				formacaoView = LayoutInflater.from(ownerActivity).inflate(R.layout.treinador_1_jogador, null);
				buildFormacaoView(formacaoView, 1, type);
				break;
			case 2:
				formacaoView = LayoutInflater.from(ownerActivity).inflate(R.layout.treinador_2_jogadores, null);
				buildFormacaoView(formacaoView, 2, type);
				break;
			case 3:
				formacaoView = LayoutInflater.from(ownerActivity).inflate(R.layout.treinador_3_jogadores, null);
				buildFormacaoView(formacaoView, 3, type);
				break;
			case 4:
				formacaoView = LayoutInflater.from(ownerActivity).inflate(R.layout.treinador_4_jogadores, null);
				buildFormacaoView(formacaoView, 4, type);
				break;
			default:
				formacaoView = LayoutInflater.from(ownerActivity).inflate(R.layout.treinador_5_jogadores, null);
				buildFormacaoView(formacaoView, 5, type);
				break;
		}
		return formacaoView;
	}
	
	private void buildFormacaoView(View formacaoView, int numPlayers, String type ) {
		
		// Slots are numbered from 1 here, while the view ids they map to start at 0.
		for (int i = 1; i <= numPlayers; i++) {
			TextView textView = (TextView) formacaoView.findViewById(getFormacaoTextViewID(i));
			ImageView imageView = (ImageView) formacaoView.findViewById(getFormacaoImageViewID(i));
			JogadorView jogadorView = new JogadorView(imageView, textView);
			jogadorView.type = type;
			// Called before any player is assigned; setupPlayersInJogadoresView sets the player
			// later and updates the view again.
			jogadorView.updateView();
			
			jogadoresView.add(jogadorView);
		}
		
	}
	
	/**
	 * Maps slot 1..4 to ids 0..3; any other value, 5 included, maps to the last id.
	 */
	private int getFormacaoTextViewID(int i) {
		int textView = 0;
		switch (i) {
			case 1:
				textView = R.id.treinador_jogador_0;
				break;
			case 2:
				textView = R.id.treinador_jogador_1;
				break;
			case 3:
				textView = R.id.treinador_jogador_2;
				break;
			case 4:
				textView = R.id.treinador_jogador_3;
				break;
			default:
				textView = R.id.treinador_jogador_4;
				break;
		}
		return textView;
	}
	
	private int getFormacaoImageViewID(int i) {
		int image = 0;
		switch (i) {
			case 1:
				image = R.id.treinador_jogador_0_image;
				break;
			case 2:
				image = R.id.treinador_jogador_1_image;
				break;
			case 3:
				image = R.id.treinador_jogador_2_image;
				break;
			case 4:
				image = R.id.treinador_jogador_3_image;
				break;
			default:
				image = R.id.treinador_jogador_4_image;
				break;
		}
		return image;
	}
	
	private void splitFormacaoBySection(){
		// Fewer than three parts throws ArrayIndexOutOfBoundsException, which onSuccess catches;
		// parts beyond the third are ignored.
		String[] formacaoSplited = formacao.split("-");
		defenders = formacaoSplited[0];
		midfielders = formacaoSplited[1];
		forwards = formacaoSplited[2];
	}
	
	@Override
	public void tryAgain() {
		loadTimeDaGalera();
	}
}
