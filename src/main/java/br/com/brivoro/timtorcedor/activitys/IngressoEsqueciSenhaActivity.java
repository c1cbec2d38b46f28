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
 * Password recovery page of the ticket vendor, in a WebView; the user comes back to the login with Back.
 */
@SuppressLint("SetJavaScriptEnabled")
public class IngressoEsqueciSenhaActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ingresso_esqueci_senha);
        AnalyticsHelper.sendTracker(this, AnalyticsHelper.INGRESSO_ESQUECI_SENHA);

        WebView webview = (WebView) findViewById(R.id.ingresso_esqueci_senha_webview);

        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUserAgentString(getString(R.string.ingresso_user_agent));

        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(ConfigHelper.esqueciSenhaIngressoUrl());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

}
