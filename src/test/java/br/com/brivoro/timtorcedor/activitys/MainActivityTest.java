/*
 * Robolectric tests of the main screen: its drawer entries, back-button handling, the tutorial and
 * the ad banner. setUp calls only loggedIn. Tests that need a subscriber or a live game set that
 * on BackendServer themselves, and the drawer test changes it partway through. Drawer entries
 * either replace the content fragment or start another activity, and the tests tell the two apart
 * by whether the expected class is a Fragment.
 */
package br.com.brivoro.timtorcedor.activitys;

import static br.com.brivoro.timtorcedor.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;
import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.fragments.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		loggedIn();
	}

	@Test
	public void drawerOpensEveryScreenVideosAndSejaTreinadorOnlyForASubscriber() throws Exception {
		MainActivity main = startMain();
		// Before the subscription is set, entries 4 and 5 start RestrictAreaActivity and leave
		// Home as the content.
		for (int position : new int[] { 4, 5 }) {
			openDrawerItem(main, position);
			assertEquals(RestrictAreaActivity.class.getName(), startedClass(nextStartedActivity()));
			assertEquals(HomeFragment.class, content(main).getClass());
		}

		BackendServer.setAssinante(PHONE, "T", "");
		// After the phone becomes a subscriber, Home is reopened and the test waits for it before
		// the full drawer check.
		openDrawerItem(main, 0);
		waitForHome(main);
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		assertEquals("Jogos do Galo", ((TextView) drawer.getChildAt(3).findViewById(R.id.item_list_menu_name)).getText().toString());
		Class<?>[] screens = { HomeFragment.class, NewsFragment.class, CampeonatosFragment.class, TemporadaActivity.class,
				VideosFragment.class, SejaTreinadorV2Fragment.class, AjustesFragment.class, TutorialActivity.class };
		assertEquals(screens.length, drawer.getCount());
		for (int position = screens.length - 1; position >= 0; position--) {
			openDrawerItem(main, position);
			if (Fragment.class.isAssignableFrom(screens[position])) {
				assertEquals(screens[position], content(main).getClass());
			} else {
				assertEquals(screens[position].getName(), startedClass(nextStartedActivity()));
			}
		}
	}

	@Test
	public void backOnHomeAsksBeforeClosingAndElsewhereGoesBack() throws Exception {
		MainActivity main = startMain();
		// Back from a screen other than Home returns to Home without asking. A second back, now on
		// Home, shows the exit dialog.
		openDrawerItem(main, 1);
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(HomeFragment.class, content(main).getClass());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		main.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button only dismisses the dialog, while the positive button in the next
		// step finishes the activity.
		dialog.findViewById(R.id.dialog_negative_button).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());

		main.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_positive_button).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void backFromAScreenOpenedOverTheLiveCoachGameGoesBackToIt() throws Exception {
		BackendServer.setAssinante(PHONE, "T", "");
		BackendServer.setCenario("jogo");
		MainActivity main = startMain();
		// Entry 5 with a subscriber and a live game shows the live coach game page. Back from News
		// returns to that page first, and only the next back returns to Home.
		openDrawerItem(main, 5);
		assertTrue(waitUntil(() -> content(main) instanceof SejaTreinadorAoVivoFragment));
		openDrawerItem(main, 1);

		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SejaTreinadorAoVivoFragment.class, content(main).getClass());
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(HomeFragment.class, content(main).getClass());
	}

	@Test
	public void tutorialShowsHowTheAppIsUsedAndClosesOnUp() throws Exception {
		MainActivity main = startMain();
		openDrawerItem(main, 7);
		TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, nextStartedActivity()).setup().get();
		// The tutorial's first page is the first child of the content root, and its first child
		// holds the tutorial text.
		ViewGroup page = (ViewGroup) ((ViewGroup) tutorial.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(tutorial.getString(R.string.tutorial_texto), ((TextView) page.getChildAt(0)).getText().toString());

		shadowOf(tutorial).clickMenuItem(android.R.id.home);
		assertTrue(tutorial.isFinishing());
	}

	private static void assertBannerShowsAndCloses(Activity activity) throws Exception {
		// The banner arrives asynchronously, so its container is polled until it is visible. The
		// close button must set it to GONE straight away.
		final View container = activity.findViewById(R.id.ads_banner);
		assertTrue(waitUntil(() -> container.getVisibility() == View.VISIBLE));
		assertTrue(container.findViewById(R.id.adview).isShown());

		container.findViewById(R.id.button_close_banner).performClick();
		assertEquals(View.GONE, container.getVisibility());
	}

	@Test
	public void bannerShowsOnHomeNewsAndSeasonAndItsCloseButtonHidesIt() throws Exception {
		MainActivity main = startMain();
		assertBannerShowsAndCloses(main);

		main.findViewById(R.id.home_ultimas_noticias).performClick();
		assertBannerShowsAndCloses(Robolectric.buildActivity(OpenNewsActivity.class, nextStartedActivity()).setup().get());

		// Entry 3 starts the season screen as a separate activity, which gets the same banner
		// check.
		openDrawerItem(main, 3);
		assertBannerShowsAndCloses(Robolectric.buildActivity(TemporadaActivity.class, nextStartedActivity()).setup().get());
	}
}
