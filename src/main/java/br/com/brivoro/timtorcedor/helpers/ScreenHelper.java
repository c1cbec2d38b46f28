/*
 * Maps the screen's dpi to a density bucket name.
 */
package br.com.brivoro.timtorcedor.helpers;

import android.util.DisplayMetrics;

import br.com.brivoro.timtorcedor.TimTorcedorApplication;

public class ScreenHelper {

	/** The density bucket of the screen, as the server names its crest folders. */
	public static String getScreenDensityName() {
		int density = TimTorcedorApplication.globalApplicationContext().getResources().getDisplayMetrics().densityDpi;
		// Each bucket starts just above the previous constant. 420 dpi is above 320 but not above
		// 480, so it gives "xxhdpi"; exactly 160 gives "mdpi".
		if (density > DisplayMetrics.DENSITY_XXHIGH)
			return "xxxhdpi";
		if (density > DisplayMetrics.DENSITY_XHIGH)
			return "xxhdpi";
		if (density > DisplayMetrics.DENSITY_HIGH)
			return "xhdpi";
		if (density > DisplayMetrics.DENSITY_MEDIUM)
			return "hdpi";
		if (density > DisplayMetrics.DENSITY_LOW)
			return "mdpi";
		return "ldpi";
	}
}
