/*
 * Robolectric tests for the news list at drawer index 1 and the detail screen it opens. The header
 * row is a vertical layout and the other rows are horizontal. The detail's WebView receives HTML
 * with the title, image URL and paragraphs filled in. Sharing sends title, body and link as plain
 * text. Coming back after visiting another screen does not duplicate rows. setUp logs in and
 * starts MainActivity.
 */
package br.com.brivoro.timtorcedor.fragments;

import static br.com.brivoro.timtorcedor.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.activitys.MainActivity;
import br.com.brivoro.timtorcedor.activitys.OpenNewsActivity;

@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {

	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		loggedIn();
		main = startMain();
	}

	private ListView news() throws Exception {
		final ListView list = (ListView) content(main).getView().findViewById(R.id.fragment_news_listview);
		// A set adapter with drawn rows means the news have loaded.
		assertTrue(waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0));
		return list;
	}

	private ListView openNews() throws Exception {
		openDrawerItem(main, 1);
		return news();
	}

	private OpenNewsActivity openDetail(ListView list, int row) throws Exception {
		list.getChildAt(row).performClick();
		Intent intent = nextStartedActivity();
		assertEquals(OpenNewsActivity.class.getName(), startedClass(intent));
		// Only the start is recorded, so the detail screen is built from that intent.
		return Robolectric.buildActivity(OpenNewsActivity.class, intent).setup().get();
	}

	@Test
	public void listHasTheHeaderRowFirstAndARowShowsItsNews() throws Exception {
		ListView list = openNews();
		assertEquals(5, list.getCount());
		assertEquals("Galo e Cruzeiro fazem o clássico da 9ª rodada",
				((TextView) list.getChildAt(0).findViewById(R.id.adapter_news_title)).getText().toString());
		// Row 0 is the vertical header layout and row 1 is an ordinary horizontal row.
		assertEquals(LinearLayout.VERTICAL, ((LinearLayout) list.getChildAt(0)).getOrientation());
		assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) list.getChildAt(1)).getOrientation());

		OpenNewsActivity detail = openDetail(list, 1);
		String html = shadowOf((WebView) detail.findViewById(R.id.news_webview)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("<h1>Ingressos à venda para a semifinal</h1>"));
		assertTrue(html.contains("<img src=\"http://user.fanapp.example/imagens/noticias/3.png\" />"));
		assertTrue(html.contains("<p>"));
		// No "%{" left means every placeholder in the page template was replaced.
		assertFalse(html.contains("%{"));
	}

	@Test
	public void shareItemSendsTheNewsAsText() throws Exception {
		OpenNewsActivity detail = openDetail(openNews(), 0);

		shadowOf(detail).clickMenuItem(R.id.action_share);
		Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		String text = share.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text.startsWith("Galo e Cruzeiro fazem o clássico da 9ª rodada\n\nO Atlético-MG recebe o Cruzeiro"));
		// The shared text is the title, a blank line, the body and, at the end, the news link.
		assertTrue(text.endsWith("http://user.fanapp.example/noticias/1"));
	}

	@Test
	public void comingBackToTheNewsShowsEachItemOnce() throws Exception {
		openNews();
		openDrawerItem(main, 6);
		// Leaving for settings and pressing back rebuilds the news list; a count of 5 again shows
		// the items were not added a second time.
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(5, news().getCount());
	}
}
