/*
 * Full-screen screen with two rounded buttons labelled from the sou_cliente_tim and
 * nao_sou_cliente_tim strings: the first opens LoginActivity with EXTRA_LOGIN_INT_FLAG set to 1,
 * the second leaves. Opening it sends the NA_TRAVE_CLIENTE_TIM analytics event.
 */
package br.com.brivoro.timtorcedor.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.helpers.AnalyticsHelper;
import br.com.brivoro.timtorcedor.helpers.RoundedCustomButton;

public class NaTraveClienteTimActivity extends Activity {

    private RoundedCustomButton customButtomSouTim;
    private RoundedCustomButton customButtomNaoSouTim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

		this.setContentView(R.layout.activity_na_trave_cliente_tim);
		
		AnalyticsHelper.sendTracker(this, AnalyticsHelper.NA_TRAVE_CLIENTE_TIM);
		
		// Each button is built from the ViewStub with that id in this layout, so setContentView
		// has to run first.
		customButtomSouTim = RoundedCustomButton.initWithStub(this, R.id.viewstub_button_sou_tim);
        customButtomNaoSouTim = RoundedCustomButton.initWithStub(this, R.id.viewstub_button_nao_sou_tim);

        customButtomSouTim.setLabel(getString(R.string.sou_cliente_tim), getResources().getColor(R.color.white));
        customButtomSouTim.hideIcon();
        customButtomSouTim.setCustomBackGround(getResources().getDrawable(R.drawable.border_around_blue));
        customButtomSouTim.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(NaTraveClienteTimActivity.this, LoginActivity.class);
                intent.putExtra(LoginActivity.EXTRA_LOGIN_INT_FLAG, 1);
                // Finishing before starting LoginActivity keeps this screen off the back stack, so
                // going back from login does not return here.
                NaTraveClienteTimActivity.this.finish();
                NaTraveClienteTimActivity.this.startActivity(intent);
            }
        });
        
        customButtomNaoSouTim.setLabel(getString(R.string.nao_sou_cliente_tim), getResources().getColor(R.color.white));
        customButtomNaoSouTim.hideIcon();
        customButtomNaoSouTim.setCustomBackGround(getResources().getDrawable(R.drawable.border_around_blue));
        customButtomNaoSouTim.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NaTraveClienteTimActivity.this.onBackPressed();
                NaTraveClienteTimActivity.this.finish();
            }
        });
        
	}
	
}
