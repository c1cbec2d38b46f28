/*
 * Shows a ticket vendor web page in a WebView with JavaScript on and the vendor user agent, and
 * logs a screen view. onCreate takes the screen name from tela() and the address from url(). A
 * subclass changes both by overriding those two hooks and inherits the rest.
 */
package br.com.brivoro.timtorcedor.activitys;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.helpers.AnalyticsHelper;
import br.com.brivoro.timtorcedor.helpers.ConfigHelper;

/**
 * Sign-up page of the ticket vendor, in a WebView; the user comes back to the login with Back.
 * IngressoEsqueciSenhaActivity shows the password page the same way.
 */
@SuppressLint("SetJavaScriptEnabled")
public class IngressoCadastroActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ingresso_cadastro);
        AnalyticsHelper.sendTracker(this, tela());

        WebView webview = (WebView) findViewById(R.id.ingresso_cadastro_webview);

        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUserAgentString(getString(R.string.ingresso_user_agent));

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(url());
    }

    protected String tela() {
        return AnalyticsHelper.INGRESSO_CADASTRO;
    }

    protected String url() {
        return ConfigHelper.cadastroIngressoUrl();
    }

    /**
     * Any menu item, the up arrow included, acts as Back and is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

}
