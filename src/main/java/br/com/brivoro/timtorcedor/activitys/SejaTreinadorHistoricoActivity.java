/*
 * Shows the history layout and treats any options item, up included, as back.
 */
package br.com.brivoro.timtorcedor.activitys;

import android.os.Bundle;
import android.view.MenuItem;

import br.com.brivoro.timtorcedor.R;

public class SejaTreinadorHistoricoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_seja_treinador_historico);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		this.onBackPressed();
		return true;
	}
}
