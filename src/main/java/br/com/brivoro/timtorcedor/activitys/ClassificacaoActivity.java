/*
 * Shows a championship's standings. The Campeonato arrives as an intent extra. If it already
 * carries groups they are shown at once; otherwise they are requested from the server, and the
 * response fills the championship's phases and groups before the standings fragment is attached. A
 * loading view and a retry view take turns during requests, and the retry callback repeats the
 * request. The games button stays disabled until groups are available, then either opens the games
 * screen or returns to the previous one, depending on where this screen was opened from.
 */
package br.com.brivoro.timtorcedor.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.TimTorcedorManager;
import br.com.brivoro.timtorcedor.fragments.ClassificacaoFragment;
import br.com.brivoro.timtorcedor.helpers.AnalyticsHelper;
import br.com.brivoro.timtorcedor.helpers.ConfigHelper;
import br.com.brivoro.timtorcedor.helpers.LoadingHelper;
import br.com.brivoro.timtorcedor.helpers.TryAgainHelper;
import br.com.brivoro.timtorcedor.models.Campeonato;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.Iterator;

import org.apache.http.Header;

public class ClassificacaoActivity extends BaseActivity implements TryAgainHelper.OnClickToTryAgain {
	
	/**
	 * Extra keys are prefixed with the class name so they do not clash with keys of other screens.
	 */
	public final static String EXTRA_CAMPEONATO = ClassificacaoActivity.class.getName() + "#campeonato";
	public final static String EXTRA_CAMPEONATO_HOME = ClassificacaoActivity.class.getName() + "#campeonato_home";
	private TimTorcedorManager manager;
	/**
	 * True when opened from the home screen; it decides whether the games button opens
	 * JogosActivity or just goes back.
	 */
	private boolean origemHome;
	
	private ViewStub loadingViewStub;
	private ViewStub internetFailureViewStub;
	private Campeonato campeonato;
	private TextView campeonatoName;
	private ImageButton buttonJogos;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classificacao);
		
		// obtêm o campeonato.
		campeonato = (Campeonato) getIntent().getExtras().get(EXTRA_CAMPEONATO);
		// getBoolean yields false when this extra is absent, so the games button then goes back.
		origemHome = getIntent().getExtras().getBoolean(EXTRA_CAMPEONATO_HOME);
		// The championship name is put into the analytics format string to give a per-championship
		// screen name.
		String campeonatoNome = String.format(AnalyticsHelper.CLASSIFICACAO, campeonato.name);
		AnalyticsHelper.sendTracker(this, campeonatoNome);
		
		manager = TimTorcedorManager.getInstance(this);
		
		loadingViewStub = LoadingHelper.loadBallAnimation(findViewById(android.R.id.content), R.id.activity_classificacao_loading, this);
        internetFailureViewStub = (ViewStub) findViewById(R.id.activity_classificacao_internet_failure);
        
        internetFailureViewStub.setLayoutResource(R.layout.internet_failure);
        // The failure view is inflated right away so its retry callback can be wired up. It starts
        // hidden and shows only when a request fails.
        TryAgainHelper tryAgainView = (TryAgainHelper) internetFailureViewStub.inflate();
        tryAgainView.setOnClickToTryAgain(this);
        
        campeonatoName = (TextView) findViewById(R.id.activity_classificacao_campeonato);
        campeonatoName.setText(campeonato.name);
        
        buttonJogos = (ImageButton) findViewById(R.id.activity_classificacao_button_jogos);
        // Disabled until groups exist, whether they came in the extra or are loaded below.
        buttonJogos.setEnabled(false);
        buttonJogos.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(origemHome){ 
					Intent intent = new Intent(ClassificacaoActivity.this, JogosActivity.class);
		            intent.putExtra(JogosActivity.EXTRA_SELECTED_CAMPEONATO, campeonato);
		            startActivity(intent);
				}
				else onBackPressed();
			}	        
        });
        
        // Missing or empty groups trigger a request; otherwise both status views are hidden and
        // the fragment is shown directly.
        if(campeonato.grupos == null || campeonato.grupos.isEmpty()) loadClassificacao();
        else {
        	buttonJogos.setEnabled(true);
        	internetFailureViewStub.setVisibility(View.GONE);
            loadingViewStub.setVisibility(View.GONE);
            loadClassificacaoFragment();
        }
        
	}
	
	private void loadClassificacaoFragment(){
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager
				.beginTransaction()
				.replace(R.id.activity_classificacao_content_frame, new ClassificacaoFragment(campeonato.grupos))
				.commit();
	}
	
	/**
	 * A field so that loadClassificacao and onDestroy use the same client, letting requests
	 * started with this activity as context be cancelled.
	 */
	AsyncHttpClient client = new AsyncHttpClient();
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels pending requests tied to this activity so their handlers do not update views
		// after it is destroyed.
		client.cancelRequests(this, true);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.share, menu);
	    return true;
	}
	
	private void loadClassificacao(){
		// The URL depends on the championship's short name and on whether the user is a
		// subscriber.
		String url = ConfigHelper.campeonatoUrl(campeonato.shortName, manager.isTimTorcedor());
		client.get(this, url, new CampeonatosResponseHandler());
	}

	@Override
	public void tryAgain() {
		loadClassificacao();
	}
	
	class CampeonatosResponseHandler extends JsonHttpResponseHandler{
		
		@Override
		public void onStart() {
			super.onStart();
			// Every attempt, retries included, hides the failure view and shows the loading view.
			ClassificacaoActivity.this.internetFailureViewStub.setVisibility(View.GONE);
			ClassificacaoActivity.this.loadingViewStub.setVisibility(View.VISIBLE);
		}
		
		@Override
        public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {
			super.onFailure(statusCode, headers, responseBody, e);
			ClassificacaoActivity.this.loadingViewStub.setVisibility(View.GONE);
			ClassificacaoActivity.this.internetFailureViewStub.setVisibility(View.VISIBLE);
        }
		
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseBody){
        	super.onSuccess(statusCode, headers, responseBody);
        	try{
        		
        		Gson gson = new Gson();
        		// The body must be a JSON array; anything else throws and is handled as a failure
        		// by the catch below.
        		JsonArray content = new JsonParser().parse(responseBody).getAsJsonArray();
        		
        		Iterator<JsonElement> it = content.iterator();
    			
    			while(it.hasNext()){
    				JsonElement element = it.next();
        			
	    			Campeonato campeonatoWithJogosAndClassificacao = gson.fromJson(element.getAsJsonObject(), Campeonato.class);
	    			// Each element overwrites the phases and groups, so with several elements the
	    			// last one wins. An empty array leaves them as they were, and the fragment is
	    			// still loaded.
	    			campeonato.fases = campeonatoWithJogosAndClassificacao.fases;
	    			campeonato.grupos = campeonatoWithJogosAndClassificacao.grupos;
    			}
    			
    			buttonJogos.setEnabled(true);
    			
        		internetFailureViewStub.setVisibility(View.GONE);
    			loadingViewStub.setVisibility(View.GONE);
        		
    			loadClassificacaoFragment();
        		
        	} catch (Exception e){
        		// Parsing errors go to onFailure so the user gets the retry view instead of a
        		// crash.
        		onFailure(statusCode, headers, responseBody, e);
        	}
        }
	}
}
