/*
 * ConfigHelper builds request addresses: the boolean picks one of two hosts, query values are
 * URL-encoded, a null token becomes an empty value, and compraIngressoUrl is a format string
 * taking three %s values.
 */
package br.com.brivoro.timtorcedor.helpers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigHelperTest {

	@Test
	public void hostFollowsTheFlag() {
		assertEquals("http://client.fanapp.example/jogadores", ConfigHelper.playersUrl(true));
		assertEquals("http://user.fanapp.example/jogadores", ConfigHelper.playersUrl(false));
	}

	@Test
	public void queryValuesAreEncoded() {
		// Form encoding: "+" becomes %2B, a space becomes "+", "/" becomes %2F and "," becomes
		// %2C.
		assertEquals("http://user.fanapp.example/login?msisdn=%2B55+11+98765-4321",
				ConfigHelper.loginUrl("+55 11 98765-4321", false));
		assertEquals("http://client.fanapp.example/notificacoes/ativar?token=a%2Fb&categorias=gol%2Ccartao",
				ConfigHelper.activeNotificationUrl("a/b", "gol,cartao", true));
	}

	@Test
	public void nullTokenGoesAsEmpty() {
		assertEquals("http://user.fanapp.example/notificacoes?token=", ConfigHelper.statusNotificationUrl(null, false));
	}

	@Test
	public void compraIngressoUrlTakesThreeValues() {
		String url = String.format(ConfigHelper.compraIngressoUrl(), "torcedor", "12", "345");
		assertEquals(ConfigHelper.BASE_URL_INGRESSO + "/compra?login=torcedor&clube=12&torcedor=345", url);
	}
}
