package br.com.brivoro.timtorcedor.activitys;

import br.com.brivoro.timtorcedor.helpers.AnalyticsHelper;
import br.com.brivoro.timtorcedor.helpers.ConfigHelper;

/**
 * Password recovery page of the ticket vendor, in a WebView; the user comes back to the login with Back.
 */
public class IngressoEsqueciSenhaActivity extends IngressoCadastroActivity {

    /**
     * onCreate is inherited; only the tracked screen and the loaded page differ from the sign-up.
     */
    @Override
    protected String tela() {
        return AnalyticsHelper.INGRESSO_ESQUECI_SENHA;
    }

    @Override
    protected String url() {
        return ConfigHelper.esqueciSenhaIngressoUrl();
    }

}
