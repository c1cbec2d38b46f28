/*
 * Screen opened with an analytics event. It offers four buttons: two place phone calls to fixed
 * short codes, one goes back and one opens LoginActivity.
 */
package br.com.brivoro.timtorcedor.activitys;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.helpers.AnalyticsHelper;

public class RestrictAreaActivity extends Activity{
	/**
	 * Each code is dialed as "tel:" plus the code. ACTION_CALL places the call directly rather
	 * than opening the dialer, so the app needs the CALL_PHONE permission.
	 */
	private static String INFINITY_PHONE = "*222";
	private static String LIBERTY_PHONE = "*144";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_restrict_area);
		
		AnalyticsHelper.sendTracker(this, AnalyticsHelper.VIREI_TIM_TORCEDOR);
		
		Button button_infinity = (Button) this.findViewById(R.id.button_infinity);
		button_infinity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent callIntent = new Intent(Intent.ACTION_CALL);
		    	callIntent.setData(Uri.parse("tel:" + INFINITY_PHONE));
		    	RestrictAreaActivity.this.startActivity(callIntent);
			}
		});
		
		Button button_liberty = (Button) this.findViewById(R.id.button_liberty);
		button_liberty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent callIntent = new Intent(Intent.ACTION_CALL);
		    	callIntent.setData(Uri.parse("tel:" + LIBERTY_PHONE));
		    	RestrictAreaActivity.this.startActivity(callIntent);
			}
		});
		
		Button button_not_yet = (Button) this.findViewById(R.id.button_not_yet);
		button_not_yet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes back and then also calls finish, so this screen is removed from the back
				// stack.
				RestrictAreaActivity.this.onBackPressed();
				RestrictAreaActivity.this.finish();
			}
		});
		
		Button button_virei_tim_torcedor = (Button) this.findViewById(R.id.button_virei_tim_torcedor);
		button_virei_tim_torcedor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// LoginActivity starts on top while this screen stays below it, so back from login
				// returns here.
				RestrictAreaActivity.this.startActivity(new Intent(RestrictAreaActivity.this, LoginActivity.class));
			}
		});
	}
}
