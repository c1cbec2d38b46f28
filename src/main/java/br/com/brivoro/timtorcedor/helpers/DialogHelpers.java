package br.com.brivoro.timtorcedor.helpers;

import android.app.Activity;
import android.app.AlertDialog;

import br.com.brivoro.timtorcedor.R;

public class DialogHelpers {

	public static void showGenericDialog(Activity activity, String text) {
		// A null title shows the dialog without a title.
		showGenericDialog(activity, null, text);
	}

	public static void showGenericDialog(Activity activity, String title, String text) {
		// The OK button has no listener, so it only dismisses.
		new AlertDialog.Builder(activity).setTitle(title).setMessage(text)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	/** The coach tutorial is shown once: it marks itself as shown. */
	public static void createTutorialTreinadorDialog(Activity activity) {
		showTutorial(activity, R.string.tutorial_treinador);
		// show() does not wait, so the flag is set as soon as the dialog appears. Closing it in
		// any way counts as seen.
		SharedPreferencesHelper.getInstance(activity).setShowTutorialSejaTreinador(true);
	}

	/** The caller clears its own flag. */
	public static void createTutorialSejaTreinadorTempoRealDialog(Activity activity) {
		showTutorial(activity, R.string.tutorial_treinador_tempo_real);
	}

	/** The lineup tutorial is shown once: it marks itself as shown. */
	public static void createTutorialMinhaEscalacaoDialog(Activity activity) {
		showTutorial(activity, R.string.tutorial_minha_escalacao);
		SharedPreferencesHelper.getInstance(activity).setShowTutorialMinhaEscalacao(true);
	}

	private static void showTutorial(Activity activity, int textId) {
		showGenericDialog(activity, activity.getString(R.string.tutorial_titulo), activity.getString(textId));
	}
}
