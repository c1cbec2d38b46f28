/*
 * Base for the app's screens: every subclass gets the Up arrow in its action bar and a helper that
 * sets the title with a typeface span.
 */
package br.com.brivoro.timtorcedor.activitys;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TypefaceSpan;

public class BaseActivity extends ActionBarActivity {
	
	@SuppressLint("DefaultLocale")
	public void setSreenTitle(String title){
		// The span runs from 0 to the title's length, so the whole title gets the font family.
		SpannableString spaString = new SpannableString(title);
	    spaString.setSpan(new TypefaceSpan("Teuton25Pro.otf"),
	            0,
	            spaString.length(),
	            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    ActionBar ab = getSupportActionBar();
	    ab.setTitle(spaString);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Enabled here so subclasses get Up navigation without repeating it.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
}
