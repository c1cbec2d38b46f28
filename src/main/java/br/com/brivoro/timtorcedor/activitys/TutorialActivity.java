package br.com.brivoro.timtorcedor.activitys;

import android.os.Bundle;
import android.view.MenuItem;

import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.helpers.AnalyticsHelper;

/**
 * Shows how the app is used; up or Back closes it and returns to the main screen.
 */
public class TutorialActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);

		AnalyticsHelper.sendTracker(this, AnalyticsHelper.TUTORIAL);
	}

	/**
	 * Any menu item, the up arrow included, acts as Back and closes the tutorial.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		onBackPressed();
		return true;
	}
}
