/*
 * Stand-in for appcompat-v7's ActionBarActivity, which no registry serves here: a support-v4
 * FragmentActivity whose getSupportActionBar() hands on to the framework action bar.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {

	public ActionBar getSupportActionBar() {
		// Never null, unlike appcompat, which returns null without an action bar.
		return new ActionBar(getActionBar());
	}
}
