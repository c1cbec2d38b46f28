/*
 * Shows the crowd-voted lineup for one match. Creating the view starts an HTTP request, and the
 * inner response handler parses the formation string and the voted players, then builds a
 * goalkeeper slot plus defense, midfield and attack rows. Three screen areas share the space
 * (loading animation, retry view, content), and each handler callback leaves just one of them
 * visible. Slots and players are paired by list index, and the retry view calls tryAgain to repeat
 * the request. Inside LanceALanceActivity, a tap on the field opens the real-time formations
 * screen, and a tutorial is shown once.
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
import android.widget.RelativeLayout;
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
import java.util.List;

import org.apache.http.Header;

/**
 * Suppresses the lint warning about the constructor that takes a Match. If the system recreates
 * the fragment through the no-arg constructor, match stays null and loadTimeDaGalera sends -1 as
 * the match id.
 */
@SuppressLint("ValidFragment")
public class SejaTreinadorTimeDaGaleraFragment extends Fragment implements TryAgainHelper.OnClickToTryAgain{
	private TimTorcedorManager manager;
	private LinearLayout contentView;
	private ViewStub loadingViewStub;
	private ViewStub internetFailureViewStub;
	private Activity ownerActivity;
	private TextView titleTextView;
	private TextView formacaoTextView;
	/**
	 * A formation string split on '-' into three counts, e.g. "4-3-3" gives 4 defenders, 3
	 * midfielders and 3 forwards.
	 */
	private String formacao;
	private LinearLayout viewFormacao;
	private View viewDefenders;
	private View viewMidfielders;
	private View viewForwards;
	private String defenders;
	private String midfielders;
	private String forwards;
	private ImageView imagemCampo;
	private RelativeLayout viewCampo ;
	private Match match;
	private TextView textWaitContent;
	
	private SharedPreferencesHelper preferences;
	
	/**
	 * One client serves every load. onDestroy cancels its requests by the owning activity context.
	 */
	AsyncHttpClient client = new AsyncHttpClient();
	
	private List<Player> players = new ArrayList<Player>();
	/**
	 * Slots in display order: goalkeeper first, then defenders, midfielders and forwards. The i-th
	 * player in players fills the i-th slot.
	 */
	private List<JogadorView> jogadoresView = new ArrayList<JogadorView>();
	

	public SejaTreinadorTimeDaGaleraFragment() {

	}

	public SejaTreinadorTimeDaGaleraFragment(Match match) {
		this.match = match;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		setHasOptionsMenu(true);
		
		View contentView = inflater.inflate(R.layout.fragment_time_da_galera,
				container, false);
		
		// ownerActivity is assigned in onAttach, which runs before onCreateView, so it is already
		// set here.
		manager = TimTorcedorManager.getInstance(ownerActivity);

		this.contentView = (LinearLayout) contentView
				.findViewById(R.id.fragment_time_da_galera_contentview);
		textWaitContent = (TextView) contentView.findViewById(R.id.wait_content);
		imagemCampo = (ImageView) contentView.findViewById(R.id.fragment_time_da_galera_image_view_campo);
		viewCampo = (RelativeLayout) contentView.findViewById(R.id.activity_time_da_galera_campo);
		viewFormacao = (LinearLayout) contentView
				.findViewById(R.id.activity_time_da_galera_formacao);

		titleTextView = (TextView) contentView.findViewById(R.id.fragment_time_da_galera_title);
		formacaoTextView = (TextView) contentView
				.findViewById(R.id.fragment_time_da_galera_formacao);	

		loadingViewStub = LoadingHelper.loadBallAnimation(contentView,
				R.id.fragment_time_da_galera_loading, ownerActivity);
		
		// The stub is inflated at once so the retry listener can be attached. Later setVisibility
		// calls on the stub then show or hide the inflated view.
		internetFailureViewStub =(ViewStub) contentView.findViewById(R.id.fragment_time_da_galera_internet_failure);
		internetFailureViewStub.setLayoutResource(R.layout.internet_failure);
		TryAgainHelper tryAgainView = (TryAgainHelper) internetFailureViewStub.inflate();
		tryAgainView.setOnClickToTryAgain(this);
		
		preferences = SharedPreferencesHelper.getInstance(ownerActivity);
		
		// The request starts before the title and field are set up; results come back later
		// through TimeDaGaleraResponseHandler.
		loadTimeDaGalera();
		
		// Compares exact classes, so a subclass of LanceALanceActivity does not get the green
		// field, the title or the tap handler.
		if (ownerActivity.getClass().equals(LanceALanceActivity.class)){
			titleTextView.setText("Time da Galera");
			imagemCampo.setImageDrawable(getResources().getDrawable(R.drawable.treinador_campo_verde_menor));
			viewCampo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ownerActivity,SejaTreinadorFormacoesTempoRealActivity.class);
					Bundle extra = new Bundle();
					extra.putSerializable(SejaTreinadorFormacoesTempoRealActivity.BUNDLE_SEJA_TREINADOR_MATCH, match);
					intent.putExtra(SejaTreinadorFormacoesTempoRealActivity.EXTRA_SEJA_TREINADOR_MATCH, extra);
					intent.putExtra(SejaTreinadorFormacoesTempoRealActivity.EXTRA_SEJA_TREINADOR_INT_POS, 0);
					ownerActivity.startActivity(intent);
				}
			});
		}

		return contentView;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		
		// The tutorial appears only on the first visible pass inside LanceALanceActivity. Clearing
		// the preference right after stops it from showing again.
		if (isVisibleToUser){
			if (ownerActivity.getClass().equals(LanceALanceActivity.class)){
				
				if (SharedPreferencesHelper.getInstance(ownerActivity).hasToShowTutorialSejaTreinadorAoVivo()){
					DialogHelpers.createTutorialSejaTreinadorTempoRealDialog(ownerActivity);
					SharedPreferencesHelper.getInstance(ownerActivity).setHasToShowTutorialSejaTreinadorAoVivo(false);
				}
			}
		}
		
		
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.ownerActivity = activity;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The two checks are independent, and true is returned for every item, including ones that
		// match neither id.
		int itemID = item.getItemId();

		if (itemID == R.id.action_share) {
			new ShareHelper(ownerActivity)
					.sharePrintScreenFromView(ownerActivity.getWindow()
							.getDecorView().getRootView());
		}
		if (itemID == android.R.id.home) {
			ownerActivity.onBackPressed();
		}
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Passing true lets in-flight requests be interrupted, so the handler does not touch views
		// after the fragment is gone.
		client.cancelRequests(ownerActivity, true);
	}

	private void loadTimeDaGalera(){
		// Stays -1 when match is null, because the catch swallows the NullPointerException.
		int idMatch = -1;
		
		try {
			idMatch = match.identifier;
		} catch (Exception e) { }
		
		String phone = preferences.getPhone();
        // A missing or empty stored phone falls back to the device's ANDROID_ID.
        if (phone == null || phone.equals("")) {
            phone = Settings.Secure.getString(ownerActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        String token = preferences.getToken();
		
		String url = ConfigHelper.timeDaGaleraUrl(idMatch,manager.isTimTorcedor(), 
                phone, token);

		client.get(ownerActivity, url, new TimeDaGaleraResponseHandler());

	}	
	
	/**
	 * Must run only after onSuccess has set formacao and players. It rebuilds the slot list from
	 * scratch, goalkeeper first.
	 */
	private void loadFormacacao(){
		
		ImageView imageGoleiro  = (ImageView)contentView.findViewById(R.id.activity_time_da_galera_goleiro_image);
		imageGoleiro.setVisibility(View.VISIBLE);
		TextView textGoleiro = (TextView)contentView.findViewById(R.id.activity_time_da_galera_goleiro_text);
		JogadorView goleiroView = new JogadorView(imageGoleiro, textGoleiro);
		goleiroView.type = MinhaEscalacaoActivity.TYPE_GOLEIRO;
		jogadoresView.clear();
		jogadoresView.add(goleiroView);
		
		splitFormacaoBySection();
		
		// For "4-3-3" this creates 4, 3 and 3 slots after the goalkeeper, 11 in all.
		viewDefenders = getViewByFormacao(defenders,"defesa");
		viewMidfielders = getViewByFormacao(midfielders,"meio-campo");
		viewForwards = getViewByFormacao(forwards,"ataque");
		
		// Runs after every row is built, because players are assigned by slot index across all
		// rows.
		setupPlayersInJogadoresView();
		
		viewFormacao.addView(viewDefenders);
		viewFormacao.addView(viewMidfielders);
		viewFormacao.addView(viewForwards);
	}

	private void setupPlayersInJogadoresView() {
		
		// Stops at the shorter list. Slots without a player keep the empty state from
		// buildFormacaoView, and extra players are ignored.
		for (int i = 0; i < jogadoresView.size() && i < players.size(); i++) {
			
			Player player = players.get(i);
			JogadorView jogador = jogadoresView.get(i);
			jogador.player = player;
			jogador.updateView();
			
		}
		
	}
	
	private View getViewByFormacao(String formacao,String type){
		// A non-numeric count throws NumberFormatException, which onSuccess catches and turns into
		// the failure view. Zero, negative and counts above 5 all take the default, e.g. "6" gets
		// the 5-player layout.
		int playersNumber = Integer.parseInt(formacao);
		
		View formacaoView = null;
		
		switch (playersNumber) {
			case 1:
				formacaoView = LayoutInflater.from(ownerActivity).inflate(R.layout.treinador_1_jogador,null);
				buildFormacaoView(formacaoView,1,type);
				break;
			case 2:
				formacaoView = LayoutInflater.from(ownerActivity).inflate(R.layout.treinador_2_jogadores,null);
				buildFormacaoView(formacaoView,2,type);
				break;
			case 3:
				formacaoView = LayoutInflater.from(ownerActivity).inflate(R.layout.treinador_3_jogadores,null);
				buildFormacaoView(formacaoView,3,type);
				break;
			case 4:
				formacaoView = LayoutInflater.from(ownerActivity).inflate(R.layout.treinador_4_jogadores,null);
				buildFormacaoView(formacaoView,4,type);
				break;
			default:
				formacaoView = LayoutInflater.from(ownerActivity).inflate(R.layout.treinador_5_jogadores,null);
				buildFormacaoView(formacaoView,5,type);
				break;
		}
		
		return formacaoView;
	}
	
	private void buildFormacaoView(View formacaoView,int numPlayers, String type){
		
		// j runs from 1 to numPlayers. The id helpers map it to the zero-based ids, so j=1 gives
		// treinador_jogador_0.
		for (int j = 1; j <= numPlayers; j++) {
			TextView textView = (TextView) formacaoView.findViewById(getFormacaoTextViewID(j));
			ImageView imageView = (ImageView) formacaoView.findViewById(getFormacaoImageViewID(j)); 
			JogadorView jogadorView = new JogadorView(imageView, textView);
			jogadorView.type = type;
			jogadorView.updateView();
			jogadoresView.add(jogadorView);
		}
		
		
	}
	
	/**
	 * 5 lands on the default, treinador_jogador_4, as does any other value outside 1 to 4.
	 */
	private int getFormacaoTextViewID(int j) {
		
		switch (j) {
			case 1:
				return R.id.treinador_jogador_0;
			case 2:
				return R.id.treinador_jogador_1;
			case 3:
				return R.id.treinador_jogador_2;
			case 4:
				return R.id.treinador_jogador_3;
			default:
				return R.id.treinador_jogador_4;
		}
	}
	
	private int getFormacaoImageViewID(int j){
		switch (j) {
		case 1:
			return R.id.treinador_jogador_0_image;
		case 2:
			return R.id.treinador_jogador_1_image;
		case 3:
			return R.id.treinador_jogador_2_image;
		case 4:
			return R.id.treinador_jogador_3_image;
		default:
			return R.id.treinador_jogador_4_image;
		}
	}

	private void splitFormacaoBySection() {
		// Fewer than three parts throws ArrayIndexOutOfBoundsException, which ends in the failure
		// view through onSuccess. Parts beyond the third are ignored, e.g. "4-2-3-1" yields 4, 2
		// and 3.
		String[] formacaoSplited = formacao.split("-");

		defenders = formacaoSplited[0];
		midfielders = formacaoSplited[1];
		forwards = formacaoSplited[2];
	}

	/**
	 * Called from the retry view and sends the same request again.
	 */
	@Override
	public void tryAgain() {
		loadTimeDaGalera();
	}

	/**
	 * An inner class so its callbacks can reach the fragment's views and fields directly.
	 */
	class TimeDaGaleraResponseHandler extends JsonHttpResponseHandler{
		
		@Override
		public void onStart() {
			super.onStart();
			// Hides the retry view and the content while the ball animation shows, including on a
			// retry.
			internetFailureViewStub.setVisibility(View.GONE);
			loadingViewStub.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.GONE);
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseBody, Throwable error) {
			
			super.onFailure(statusCode, headers, responseBody, error);
			
			contentView.setVisibility(View.GONE);
			loadingViewStub.setVisibility(View.GONE);
			internetFailureViewStub.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseBody) {
			
			super.onSuccess(statusCode, headers, responseBody);
			
			try {
				Gson gson = new Gson();
				JsonObject content = new JsonParser().parse(responseBody).getAsJsonObject();
				
				// A missing timeVotacao, or one that is JSON null or not an object, takes the else
				// branch. That shows the waiting text instead of a lineup.
				if (content.get("timeVotacao") instanceof  JsonObject) {
					formacao = content.getAsJsonObject("timeVotacao").get("formacao").getAsString();
					
					// The craque player's id marks which voted player gets the isCraque flag in
					// the loop below.
					int craqueID = content.getAsJsonObject("craque").getAsJsonObject("jogador").get("id").getAsInt();
					
					JsonArray playersContent = content.getAsJsonArray("jogadoresVotacao");
					players.clear();
					for (JsonElement element : playersContent) {
						// Each array entry wraps the player under "jogador" and carries its own
						// "posicao". Both are read from the same element.
						Player player =  gson.fromJson(element.getAsJsonObject().get("jogador"),Player.class);
						if (player.identifier == craqueID){
							player.isCraque = true;
						}
						
						player.posicaoIndividual = element.getAsJsonObject().get("posicao").getAsString();
						
						players.add(player);
					}
					
					loadFormacacao();
					loadingViewStub.setVisibility(View.GONE);
					internetFailureViewStub.setVisibility(View.GONE);
					contentView.setVisibility(View.VISIBLE);
					
					// An empty vote list still shows the formation rows, with empty slots, under
					// the waiting text.
					if (players.isEmpty()){
						textWaitContent.setVisibility(View.VISIBLE);
					}else{
						textWaitContent.setVisibility(View.GONE);
					}
					
				} else {
					textWaitContent.setVisibility(View.VISIBLE);
					
					loadingViewStub.setVisibility(View.GONE);
					internetFailureViewStub.setVisibility(View.GONE);
					contentView.setVisibility(View.VISIBLE);
					
				}
				
			} catch (Exception e) {
				// Any parse error, including a missing key or a bad formation, is routed to the
				// same retry view as a network failure.
				onFailure(statusCode, headers, responseBody, e);
			}
			
		}
	}
	

}
