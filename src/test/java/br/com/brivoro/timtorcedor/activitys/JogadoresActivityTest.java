/*
 * Checks that the player selection screen can share its screen and still lists its players after
 * being recreated. The players come from the TimTorcedorManager singleton, while the intent
 * carries an empty selection and the type Goleiro. After recreation, the first page's fragment is
 * reached through the pager adapter and its first row must show the same goalkeeper.
 */
package br.com.brivoro.timtorcedor.activitys;

import static br.com.brivoro.timtorcedor.AppTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import br.com.brivoro.timtorcedor.AppTestSupport;
import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.TimTorcedorManager;
import br.com.brivoro.timtorcedor.models.Player;

@RunWith(RobolectricTestRunner.class)
public class JogadoresActivityTest {

	@Test
	public void sharesAndKeepsItsPlayersWhenRecreated() throws Exception {
		AppTestSupport.resetApp();
		Player goleiro = new Player();
		goleiro.name = "Victor Leite";
		goleiro.posicao = "Goleiro";
		// The players go into the manager singleton rather than into the intent, so recreation
		// must read them from there again.
		TimTorcedorManager.getInstance(RuntimeEnvironment.getApplication()).setPlayers(new ArrayList<Player>(Arrays.asList(goleiro)));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), JogadoresActivity.class)
				.putExtra(JogadoresActivity.EXTRA_SELECTED_PLAYERS, new ArrayList<Player>())
				.putExtra(JogadoresActivity.EXTRA_PLAYER_TYPE, "Goleiro");
		ActivityController<JogadoresActivity> controller = Robolectric.buildActivity(JogadoresActivity.class, intent).setup();
		assertSharesScreenshot(controller.get());

		// recreate tears the activity down and builds it again as a configuration change would, so
		// the pager and adapter are looked up afresh.
		controller.recreate();
		ViewPager pager = (ViewPager) controller.get().findViewById(R.id.activity_jogadores_pager);
		// instantiateItem gives the fragment for page 0, whose list must still show the player
		// once the screen is rebuilt.
		ListView goleiros = (ListView) ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView().findViewById(R.id.fragment_jogadores_listview);
		assertEquals("Victor Leite", text(goleiros.getAdapter().getView(0, null, goleiros), R.id.adapter_campeonato_name));
	}
}
