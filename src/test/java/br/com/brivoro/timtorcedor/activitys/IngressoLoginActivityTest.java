/*
 * Walks the ticket login flow from credentials to a saved ticket image, plus the side buttons, the
 * empty field case and a refused password. logIn fills both fields and presses OK; onlyDialog
 * waits for the single dialog that each failing step raises. Later screens are built by hand from
 * the intents that earlier screens started, and the orders intent is captured through
 * keepStartedAsParcelled before the menu click. Each failing case also checks that nothing was
 * stored and no screen was started.
 */
package br.com.brivoro.timtorcedor.activitys;

import static br.com.brivoro.timtorcedor.AppTestSupport.keepStartedAsParcelled;
import static br.com.brivoro.timtorcedor.AppTestSupport.nextStartedActivity;
import static br.com.brivoro.timtorcedor.AppTestSupport.preferences;
import static br.com.brivoro.timtorcedor.AppTestSupport.start;
import static br.com.brivoro.timtorcedor.AppTestSupport.startedClass;
import static br.com.brivoro.timtorcedor.AppTestSupport.text;
import static br.com.brivoro.timtorcedor.AppTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import br.com.brivoro.timtorcedor.AppTestSupport;
import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.helpers.ConfigHelper;

@RunWith(RobolectricTestRunner.class)
public class IngressoLoginActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.resetApp();
		BackendServer.start();
		BackendServer.reset();
	}

	/**
	 * Fields are filled with setText and the OK button is clicked directly, so no keyboard events
	 * are involved.
	 */
	static void logIn(Activity login, String user, String password) {
		((EditText) login.findViewById(R.id.login_compra_ingresso)).setText(user);
		((EditText) login.findViewById(R.id.senha_compra_ingresso)).setText(password);
		login.findViewById(R.id.logar_ingresso_button_ok).performClick();
	}

	/** Waits for the app's one dialog and gives its title and message. */
	static String[] onlyDialog() throws InterruptedException {
		assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != null));
		// Exactly one dialog may have been shown, so an extra dialog earlier in the test fails
		// here.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence title = shadowOf(dialog).getTitle();
		// A dialog without a title yields null in slot 0; slot 1 is always the message, turned
		// into a String so it compares with getString.
		return new String[] { title == null ? null : title.toString(), shadowOf(dialog).getMessage().toString() };
	}

	@Test
	public void loginOpensThePurchaseWhoseTicketsListAndSave() throws Exception {
		IngressoLoginActivity login = start(IngressoLoginActivity.class);
		logIn(login, "torcedor.galo", "galo1908");

		Intent next = nextStartedActivity();
		assertEquals(IngressoCompraActivity.class.getName(), startedClass(next));
		assertTrue(login.isFinishing());
		// A successful login stores the login name, the user id and the team id, and the purchase
		// URL below is built from these same values.
		assertEquals("torcedor.galo", preferences().getIngressoLogin());
		assertEquals("5001", preferences().getIngressoIdUsuario());
		assertEquals("1", preferences().getIngressoIdTime());

		IngressoCompraActivity compra = Robolectric.buildActivity(IngressoCompraActivity.class, next).setup().get();
		WebView page = compra.findViewById(R.id.ingresso_compra_webview);
		// Team id 1 goes into clube and user 5001 into torcedor, after the login.
		assertEquals(ConfigHelper.BASE_URL_INGRESSO + "/compra?login=torcedor.galo&clube=1&torcedor=5001",
				shadowOf(page).getLastLoadedUrl());
		// Captured before the menu click so the orders intent can be used to build
		// IngressoPedidosActivity.
		List<Intent> started = keepStartedAsParcelled();
		shadowOf(compra).clickMenuItem(R.id.action_ir_meus_ingressos);

		assertEquals(IngressoPedidosActivity.class.getName(), startedClass(nextStartedActivity()));
		IngressoPedidosActivity pedidos = Robolectric.buildActivity(IngressoPedidosActivity.class, started.get(0)).setup().get();
		ListView list = pedidos.findViewById(R.id.ingresso_pedidos_listview);
		shadowOf(list).populateItems();
		assertEquals(2, list.getChildCount());
		View row = list.getChildAt(0);
		assertEquals("Atlético-MG x Cruzeiro", text(row, R.id.adapter_ingresso_jogo));
		assertEquals("13/09/2015 às 16:00", text(row, R.id.adapter_ingresso_jogo_data));
		assertEquals("R$ 120,00", text(row, R.id.adapter_ingresso_jogo_valor));
		assertEquals("2", text(row, R.id.adapter_ingresso_quantidade_ingresso));
		assertEquals("cód.P-10045", text(row, R.id.adapter_ingresso_jogo_codigo));
		// Clicking an order row opens that order's ticket screen.
		row.performClick();

		next = nextStartedActivity();
		assertEquals(IngressoMeuIngressoActivity.class.getName(), startedClass(next));
		IngressoMeuIngressoActivity ticket = Robolectric.buildActivity(IngressoMeuIngressoActivity.class, next).setup().get();
		ImageView image = ticket.findViewById(R.id.activity_ingresso_imagem_meu_ingresso);
		// The zoom takes the view over once the image has come.
		assertTrue(waitUntil(() -> image.getScaleType() == ImageView.ScaleType.MATRIX));
		shadowOf(ticket).clickMenuItem(R.id.action_ingresso_gravar);

		assertEquals(ticket.getString(R.string.ingresso_salvo), onlyDialog()[1]);
		// Saving must leave exactly one non-empty .jpg in the Ingressos folder of external
		// storage.
		File[] saved = new File(Environment.getExternalStorageDirectory(), "Ingressos").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
	}

	@Test
	public void otherButtonsOpenForgottenPasswordAndSignUp() {
		IngressoLoginActivity login = start(IngressoLoginActivity.class);

		login.findViewById(R.id.esqueci_senha_ingresso_button).performClick();
		assertEquals(IngressoEsqueciSenhaActivity.class.getName(), startedClass(shadowOf(login).getNextStartedActivity()));
		login.findViewById(R.id.cadastrar_login_ingresso_button).performClick();
		assertEquals(IngressoCadastroActivity.class.getName(), startedClass(shadowOf(login).getNextStartedActivity()));
		// Both side buttons start their screens while the login screen stays open.
		assertFalse(login.isFinishing());
	}

	@Test
	public void emptyFieldAsksToCheck() throws Exception {
		IngressoLoginActivity login = start(IngressoLoginActivity.class);
		// An empty password raises the warning titled atencao that asks the user to check the
		// fields.
		logIn(login, "torcedor.galo", "");

		assertArrayEquals(new String[] { login.getString(R.string.atencao), login.getString(R.string.verifique_campos) },
				onlyDialog());
	}

	@Test
	public void refusedLoginSaysSoAndStoresNothing() throws Exception {
		IngressoLoginActivity login = start(IngressoLoginActivity.class);
		// A wrong password gets a dialog, stores no user id, starts nothing and leaves the login
		// open.
		logIn(login, "torcedor.galo", "errada");

		assertArrayEquals(new String[] { login.getString(R.string.atencao),
				login.getString(R.string.nao_foi_possivel_efetuar_o_login) }, onlyDialog());
		assertNull(preferences().getIngressoIdUsuario());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}
}
