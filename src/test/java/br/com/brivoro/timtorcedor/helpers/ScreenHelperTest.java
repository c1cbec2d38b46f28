/*
 * getScreenDensityName returns the bucket name of the density Robolectric applies through each
 * test's qualifiers, e.g. "xhdpi".
 */
package br.com.brivoro.timtorcedor.helpers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ScreenHelperTest {

	@Test
	@Config(qualifiers = "xhdpi")
	public void namesXhdpi() {
		assertEquals("xhdpi", ScreenHelper.getScreenDensityName());
	}

	@Test
	@Config(qualifiers = "xxhdpi")
	public void namesXxhdpi() {
		assertEquals("xxhdpi", ScreenHelper.getScreenDensityName());
	}
}
