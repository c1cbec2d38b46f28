/*
 * Robolectric tests of drawer item 4's video list: tapping a row or its play icon starts an
 * ACTION_VIEW intent for the video's address with the video/mp4 type, and returning to the list by
 * Back keeps each video once.
 */
package br.com.brivoro.timtorcedor.fragments;

import static br.com.brivoro.timtorcedor.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.activitys.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class VideosFragmentTest {

	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		loggedIn();
		BackendServer.setAssinante(PHONE, "T", "");
		main = startMain();
	}

	private ListView videos() throws Exception {
		final ListView list = (ListView) content(main).getView().findViewById(R.id.fragment_videos_listview);
		// Waits for laid-out children, not just an adapter, because the tests read rows through
		// getChildAt.
		assertTrue(waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0));
		return list;
	}

	private static void assertPlays(String url) {
		// Reads the next activity the application started, so each call consumes one recorded
		// intent.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url, intent.getDataString());
		assertEquals("video/mp4", intent.getType());
	}

	@Test
	public void aRowOrItsPlayIconPlaysTheVideo() throws Exception {
		openDrawerItem(main, 4);
		ListView list = videos();
		assertEquals(3, list.getCount());
		assertEquals("Melhores momentos: Atlético-MG 2 x 0 Flamengo",
				((TextView) list.getChildAt(0).findViewById(R.id.adapter_videos_title)).getText().toString());

		list.getChildAt(0).performClick();
		assertPlays("http://client.fanapp.example/videos/1.mp4");
		// Row 1's play icon leads to its own video, like tapping row 0 itself.
		list.getChildAt(1).findViewById(R.id.adapter_videos_play).performClick();
		assertPlays("http://client.fanapp.example/videos/2.mp4");
	}

	@Test
	public void comingBackToTheVideosShowsEachOnce() throws Exception {
		openDrawerItem(main, 4);
		videos();
		openDrawerItem(main, 6);
		main.onBackPressed();
		// Idling the main looper lets the Back transaction finish; a count of 3 again shows the
		// reload did not append the list twice.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(3, videos().getCount());
	}
}
