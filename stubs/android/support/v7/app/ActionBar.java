/*
 * Stand-in for appcompat-v7's ActionBar, which no registry serves here: passes the calls the app
 * makes on to the framework action bar, and does nothing when the window has none.
 */
package android.support.v7.app;

/**
 * Concrete here, unlike appcompat's abstract ActionBar.
 */
public class ActionBar {

	private final android.app.ActionBar frameworkActionBar;

	ActionBar(android.app.ActionBar frameworkActionBar) {
		this.frameworkActionBar = frameworkActionBar;
	}

	public void setTitle(CharSequence title) {
		if (frameworkActionBar != null) {
			frameworkActionBar.setTitle(title);
		}
	}

	public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
		if (frameworkActionBar != null) {
			frameworkActionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
		}
	}

	public void setHomeButtonEnabled(boolean enabled) {
		if (frameworkActionBar != null) {
			frameworkActionBar.setHomeButtonEnabled(enabled);
		}
	}
}
