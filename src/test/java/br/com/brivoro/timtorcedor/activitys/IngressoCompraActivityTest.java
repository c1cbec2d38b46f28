/*
 * Checks the orders menu on the ticket purchase screen for users the backend answers differently.
 * User 5002 has no orders, and user 5001 has them unless the backend is made unavailable. compraOf
 * stores the user before each screen is built. Every failure case expects exactly one dialog with
 * the right message and no screen started, while a retry after the backend recovers must open the
 * orders list.
 */
package br.com.brivoro.timtorcedor.activitys;

import static br.com.brivoro.timtorcedor.AppTestSupport.nextStartedActivity;
import static br.com.brivoro.timtorcedor.AppTestSupport.preferences;
import static br.com.brivoro.timtorcedor.AppTestSupport.start;
import static br.com.brivoro.timtorcedor.AppTestSupport.startedClass;
import static br.com.brivoro.timtorcedor.activitys.IngressoLoginActivityTest.onlyDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import br.com.brivoro.timtorcedor.AppTestSupport;
import br.com.brivoro.timtorcedor.R;

@RunWith(RobolectricTestRunner.class)
public class IngressoCompraActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.resetApp();
		BackendServer.start();
		BackendServer.reset();
	}

	/**
	 * The user id goes into preferences before start, so the screen is built with that user
	 * already stored.
	 */
	private IngressoCompraActivity compraOf(String idUsuario) {
		preferences().setIngressoIdUsuario(idUsuario);
		return start(IngressoCompraActivity.class);
	}

	@Test
	public void noOrdersSaysSo() throws Exception {
		IngressoCompraActivity compra = compraOf("5002");
		shadowOf(compra).clickMenuItem(R.id.action_ir_meus_ingressos);

		assertEquals(compra.getString(R.string.nenhum_pedido_para_exibir), onlyDialog()[1]);
		assertNull(shadowOf(compra).getNextStartedActivity());
	}

	@Test
	public void failedQuerySaysSoAndCanBeAskedAgain() throws Exception {
		IngressoCompraActivity compra = compraOf("5001");
		// Only the query fails here, because the backend is switched off after the screen has been
		// built.
		BackendServer.setIndisponivel(true);
		shadowOf(compra).clickMenuItem(R.id.action_ir_meus_ingressos);

		assertEquals(compra.getString(R.string.nao_foi_possivel_carregar_pedidos), onlyDialog()[1]);
		assertNull(shadowOf(compra).getNextStartedActivity());

		// Restoring the backend and choosing the same item again shows a failed query leaves the
		// menu usable for a retry.
		BackendServer.setIndisponivel(false);
		shadowOf(compra).clickMenuItem(R.id.action_ir_meus_ingressos);
		assertEquals(IngressoPedidosActivity.class.getName(), startedClass(nextStartedActivity()));
	}
}
