/*
 * Each tutorial dialog factory records in SharedPreferencesHelper that its tutorial was shown.
 */
package br.com.brivoro.timtorcedor.helpers;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogHelpersTest {

	private Activity activity;
	private SharedPreferencesHelper preferences;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		preferences = SharedPreferencesHelper.getInstance(activity);
	}

	@Test
	public void treinadorTutorialMarksItselfShown() {
		// The setter is called with false before the factory, so the true read afterwards comes
		// from creating the dialog.
		preferences.setShowTutorialSejaTreinador(false);

		DialogHelpers.createTutorialTreinadorDialog(activity);

		assertTrue(preferences.wasTutorialSejaTreinadorShown());
	}

	@Test
	public void minhaEscalacaoTutorialMarksItselfShown() {
		preferences.setShowTutorialMinhaEscalacao(false);

		DialogHelpers.createTutorialMinhaEscalacaoDialog(activity);

		assertTrue(preferences.wasTutorialMinhaEscalacaoShown());
	}
}
