/*
 * Covers the ticket area's home screen: buying, viewing orders and logging out for user 5001, then
 * the no-orders and unknown-user dialogs. homeOf stores the user id before building the screen.
 * The orders list is checked by rebuilding IngressoPedidosActivity from the intent the home screen
 * started and populating its rows.
 */
package br.com.brivoro.timtorcedor.activitys;

import static br.com.brivoro.timtorcedor.AppTestSupport.keepStartedAsParcelled;
import static br.com.brivoro.timtorcedor.AppTestSupport.nextStartedActivity;
import static br.com.brivoro.timtorcedor.AppTestSupport.preferences;
import static br.com.brivoro.timtorcedor.AppTestSupport.start;
import static br.com.brivoro.timtorcedor.AppTestSupport.startedClass;
import static br.com.brivoro.timtorcedor.AppTestSupport.text;
import static br.com.brivoro.timtorcedor.activitys.IngressoLoginActivityTest.onlyDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import br.com.brivoro.timtorcedor.AppTestSupport;
import br.com.brivoro.timtorcedor.R;

@RunWith(RobolectricTestRunner.class)
public class IngressoHomeActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.resetApp();
		BackendServer.start();
		BackendServer.reset();
	}

	private IngressoHomeActivity homeOf(String idUsuario) {
		preferences().setIngressoIdUsuario(idUsuario);
		return start(IngressoHomeActivity.class);
	}

	@Test
	public void homeBuysShowsTheOrdersAndLogsOut() throws Exception {
		IngressoHomeActivity home = homeOf("5001");

		home.findViewById(R.id.button_comprar_ingresso_home).performClick();
		assertEquals(IngressoCompraActivity.class.getName(), startedClass(nextStartedActivity()));

		// The list is kept before the click so the orders intent it later holds can build the
		// orders screen below.
		List<Intent> started = keepStartedAsParcelled();
		home.findViewById(R.id.button_ver_ingresso_home).performClick();
		assertEquals(IngressoPedidosActivity.class.getName(), startedClass(nextStartedActivity()));
		// After opening the orders, the button is enabled again so it can be pressed a second
		// time.
		assertTrue(home.findViewById(R.id.button_ver_ingresso_home).isEnabled());
		IngressoPedidosActivity pedidos = Robolectric.buildActivity(IngressoPedidosActivity.class, started.get(0)).setup().get();
		ListView list = pedidos.findViewById(R.id.ingresso_pedidos_listview);
		// populateItems makes the list create its rows without a layout pass, so getChildCount and
		// getChildAt see both orders.
		shadowOf(list).populateItems();
		assertEquals(2, list.getChildCount());
		assertEquals("Atlético-MG x Palmeiras", text(list.getChildAt(1), R.id.adapter_ingresso_jogo));

		// Logging out must clear the stored user id, open the login screen and finish home.
		shadowOf(home).clickMenuItem(R.id.action_ingresso_sair);
		assertNull(preferences().getIngressoIdUsuario());
		assertEquals(IngressoLoginActivity.class.getName(), startedClass(nextStartedActivity()));
		assertTrue(home.isFinishing());
	}

	@Test
	public void noOrdersSaysSo() throws Exception {
		IngressoHomeActivity home = homeOf("5002");
		home.findViewById(R.id.button_ver_ingresso_home).performClick();

		assertEquals(home.getString(R.string.nenhum_pedido_para_exibir), onlyDialog()[1]);
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void unknownUserSaysTheOrdersCouldNotBeLoaded() throws Exception {
		// An id the backend does not know gets the same dialog as a failed query, and the button
		// stays enabled for another try.
		IngressoHomeActivity home = homeOf("9999");
		home.findViewById(R.id.button_ver_ingresso_home).performClick();

		assertEquals(home.getString(R.string.nao_foi_possivel_carregar_pedidos), onlyDialog()[1]);
		assertNull(shadowOf(home).getNextStartedActivity());
		assertTrue(home.findViewById(R.id.button_ver_ingresso_home).isEnabled());
	}
}
