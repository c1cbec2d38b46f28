/*
 * Lists formation names from FormacaoEnum. On a tap it opens SejaTreinadorFormacoesActivity with
 * the same Match, the tapped row as the formation index and -1 as the page position, then
 * finishes. The Match arrives serialized inside a Bundle nested in the intent under this class's
 * two keys.
 */
package br.com.brivoro.timtorcedor.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.models.FormacaoEnum;
import br.com.brivoro.timtorcedor.models.Match;

import java.util.ArrayList;
import java.util.List;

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
        // The intent must hold the nested Bundle; otherwise getBundleExtra returns null and the
        // next line fails.
        Bundle bundle = getIntent().getBundleExtra(EXTRA_SEJA_TREINADOR_MATCH);
        match = (Match) bundle.getSerializable(BUNDLE_SEJA_TREINADOR_MATCH);
        
		this.setContentView(R.layout.activity_seja_treinador_formacao);
		
		// The seven formations, FORMACAO (the last constant) excluded; a row's position is its ordinal.
		List<String> formacoes = new ArrayList<String>();
		// Stopping at values().length - 1 leaves out the last constant, and a row's list position
		// equals its constant's ordinal.
		for (int i = 0; i < FormacaoEnum.values().length - 1; i++) {
			formacoes.add(FormacaoEnum.values()[i].getFormacao());
		}
		ListView listView = (ListView) this.findViewById(R.id.activity_seja_treinador_formacao_listview);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, formacoes));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SejaTreinadorFormacaoActivity.this, SejaTreinadorFormacoesActivity.class);
				Bundle extra = new Bundle();
				extra.putSerializable(SejaTreinadorFormacoesActivity.BUNDLE_SEJA_TREINADOR_MATCH, match);
				intent.putExtra(SejaTreinadorFormacoesActivity.EXTRA_SEJA_TREINADOR_MATCH, extra);
				// The value -1 tells the next screen the user came from choosing a formation. That
				// screen then sets isFromFormacaoScreen and opens its first page.
				intent.putExtra(SejaTreinadorFormacoesActivity.EXTRA_SEJA_TREINADOR_INT_POS, -1);
				intent.putExtra(SejaTreinadorFormacoesActivity.EXTRA_SEJA_TREINADOR_FORMACAO, position);
				startActivity(intent);
				// Finishing here means back from the next screen skips this list.
				finish();
			}
		});
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// Any options item, up included, acts as back.
		this.onBackPressed();
		return true;
	}
}
