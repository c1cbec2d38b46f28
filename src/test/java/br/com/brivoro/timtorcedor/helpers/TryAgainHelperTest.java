/*
 * Checks under Robolectric that clicking the retry button of the inflated internet_failure layout
 * calls the callback given to setOnClickToTryAgain exactly once.
 */
package br.com.brivoro.timtorcedor.helpers;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.brivoro.timtorcedor.R;

@RunWith(RobolectricTestRunner.class)
public class TryAgainHelperTest {

	/**
	 * This is a field because the anonymous callback cannot assign a captured local. JUnit builds
	 * a new instance for each test, so the count starts at 0.
	 */
	private int tries;

	@Test
	public void buttonCallsTryAgain() {
		TryAgainHelper view = (TryAgainHelper) LayoutInflater.from(RuntimeEnvironment.getApplication())
				.inflate(R.layout.internet_failure, null);
		view.setOnClickToTryAgain(new TryAgainHelper.OnClickToTryAgain() {
			@Override
			public void tryAgain() {
				tries++;
			}
		});

		view.findViewById(R.id.internet_failure_button).performClick();

		assertEquals(1, tries);
	}
}
