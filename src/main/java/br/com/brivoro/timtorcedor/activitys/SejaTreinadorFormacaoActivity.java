package br.com.brivoro.timtorcedor.activitys;

import android.os.Bundle;
import android.view.MenuItem;

import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.models.Match;

public class SejaTreinadorFormacaoActivity extends BaseActivity {

	public static final String EXTRA_SEJA_TREINADOR_MATCH = SejaTreinadorFormacaoActivity.class.getName() + "#extra_match";
	public static final String BUNDLE_SEJA_TREINADOR_MATCH = SejaTreinadorFormacaoActivity.class.getName()+"#bundle_match";
	
	private Match match;
	
	public Match getMatch(){
		return match;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra(EXTRA_SEJA_TREINADOR_MATCH);
        match = (Match) bundle.getSerializable(BUNDLE_SEJA_TREINADOR_MATCH);
        
		this.setContentView(R.layout.activity_seja_treinador_formacao);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		this.onBackPressed();
		return true;
	}
}
