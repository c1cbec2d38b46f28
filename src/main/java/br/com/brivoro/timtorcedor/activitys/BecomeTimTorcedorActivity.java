/*
 * Screen for users who are not yet subscribers. It logs a tracker event and offers two buttons
 * that each dial a fixed short code. A third button opens MainActivity and closes this screen.
 */
package br.com.brivoro.timtorcedor.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.helpers.AnalyticsHelper;

@SuppressLint("SetJavaScriptEnabled")
public class BecomeTimTorcedorActivity extends Activity {
	
	private static String INFINITY_PHONE = "*222";
	private static String LIBERTY_PHONE = "*144";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_become_tim_torcedor);
		
		AnalyticsHelper.sendTracker(this, AnalyticsHelper.NAO_SOU_TIM);
		
		Button buttonCallInfinity = (Button)findViewById(R.id.button_infinity);
		buttonCallInfinity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call directly instead of opening the dialer, and it needs
				// the CALL_PHONE permission.
				Intent callIntent = new Intent(Intent.ACTION_CALL);
                // The code is prefixed with tel: to form a dial URI.
                callIntent.setData(Uri.parse("tel:" + INFINITY_PHONE));
                startActivity(callIntent);
			}
		});
		
		Button buttonCallLiberty = (Button)findViewById(R.id.button_liberty);
		buttonCallLiberty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + LIBERTY_PHONE));
                startActivity(callIntent);
			}
		});
		
    	Button buttonEscape = (Button)findViewById(R.id.become_button_escape);
    	buttonEscape.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
    	    	Intent intent = new Intent(BecomeTimTorcedorActivity.this, MainActivity.class);
    	    	startActivity(intent);
    	    	// finish() removes this screen from the back stack, so Back from MainActivity does
    	    	// not return here.
    	    	finish();			
			}
		});
	}

}
