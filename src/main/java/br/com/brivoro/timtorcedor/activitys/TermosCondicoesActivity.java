/*
 * Shows the terms layout and wires its two buttons: accept opens LoginActivity and finishes this
 * screen, and decline only finishes it.
 */
package br.com.brivoro.timtorcedor.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import br.com.brivoro.timtorcedor.R;

/**
 * Terms of use, shown on the first launch only. Accepting goes on to the login; declining closes
 * the app.
 */
public class TermosCondicoesActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_termos_condicoes);

		Button buttonAceitar = (Button) findViewById(R.id.termos_button_aceitar);
		buttonAceitar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TermosCondicoesActivity.this, LoginActivity.class);
				// NO_HISTORY drops the login from the back stack once the user leaves it. The
				// finish() below also keeps the terms out of the stack, so Back from the login
				// does not come back here.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(intent);
				finish();
			}
		});

		Button buttonRecusar = (Button) findViewById(R.id.termos_button_recusar);
		buttonRecusar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
