/*
 * Opens the ticket purchase page in a WebView, with the URL filled in from the stored ticket
 * login, team id and user id. A menu action posts a JSON-RPC 2.0 request
 * "consultaPedidosComIngresso" for that user's orders. The response is parsed into IngressoPedido
 * objects, which open IngressoPedidosActivity, or a dialog appears when there are none. The
 * consultandoPedidos flag blocks a second query while one runs, and every end path clears it:
 * success, the error dialog and a null result.
 */
package br.com.brivoro.timtorcedor.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.helpers.AnalyticsHelper;
import br.com.brivoro.timtorcedor.helpers.ConfigHelper;
import br.com.brivoro.timtorcedor.helpers.DialogHelpers;
import br.com.brivoro.timtorcedor.helpers.SharedPreferencesHelper;
import br.com.brivoro.timtorcedor.models.IngressoPedido;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Silences the lint warning for the JavaScript enabled on the WebView below.
 */
@SuppressLint("SetJavaScriptEnabled")
public class IngressoCompraActivity extends BaseActivity {

    AsyncHttpClient client = new AsyncHttpClient();
    private SharedPreferencesHelper preferences;
    private WebView webview;
    private ArrayList<IngressoPedido> pedidos = new ArrayList<>();
    /**
     * Set when a query starts and cleared when it ends, so repeated taps send only one request at
     * a time.
     */
    private boolean consultandoPedidos = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ingresso_compra);
        AnalyticsHelper.sendTracker(this, AnalyticsHelper.INGRESSO_COMPRA);

        String url = ConfigHelper.compraIngressoUrl();
        preferences = SharedPreferencesHelper.getInstance(this);

        // The template must take three placeholders in this order: login, team id, user id.
        url = String.format(url
        , preferences.getIngressoLogin(), preferences.getIngressoIdTime(), preferences.getIngressoIdUsuario());

        Log.d("url ingresso compra >>>", url);

        webview = (WebView) findViewById(R.id.ingresso_compra_webview);

        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // The page is loaded with a user agent taken from a string resource.
        webSettings.setUserAgentString(getString(R.string.ingresso_user_agent));

        // A plain WebViewClient keeps links loading inside this WebView instead of passing them to
        // a browser.
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(url);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.ingresso_compra, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_ir_meus_ingressos:
                // Taps made while a query is running are ignored.
                if (!consultandoPedidos) consultarIngressos();
                break;
            default:
                onBackPressed();
                break;
        }
        return true;
    }

    /**
     * The request body looks like
     * {"jsonrpc":"2.0","method":"consultaPedidosComIngresso","id":2,"params":{"codigoTorcedor":idUser}}.
     */
    private void consultarIngressos() {
        consultandoPedidos = true;
        try {
            String idUser = preferences.getIngressoIdUsuario();

            JSONObject jsonCodigoTorcedor = new JSONObject();
            
            jsonCodigoTorcedor.put("codigoTorcedor", idUser);

            JSONObject jsonElementos = new JSONObject();
            jsonElementos.put("jsonrpc", "2.0");
            jsonElementos.put("method", "consultaPedidosComIngresso");
            jsonElementos.put("id", 2);
            jsonElementos.put("params", jsonCodigoTorcedor);

            String params = jsonElementos.toString();

            Log.d("json >>> ", params);
            
            // The order query is posted to the URL from loginIngressoUrl.
            String url = ConfigHelper.loginIngressoUrl();

            StringEntity entity = new StringEntity(params);
            client.post(this, url, entity, "application/json", new SendPostResponseHandler());

        } catch (JSONException e) {
            showErrorDialog();
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            showErrorDialog();
            Log.e("Error ao construir StringEntity >>> ", e.getMessage());
        }
    }

    class SendPostResponseHandler extends JsonHttpResponseHandler {
        @Override
        public void onStart() {
            super.onStart();

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
            super.onFailure(statusCode, headers, res, t);
            // String.valueOf keeps the log call working when the throwable has no message.
            Log.e("Erro no request de ingresso >>> ", String.valueOf(t.getMessage()));
            showErrorDialog();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String res) {
            super.onSuccess(statusCode, headers, res);

            Log.d("SUCESSO - ", statusCode + "");
            Log.d("RESPONSE BODY >>> ", res);

            try {
                JsonObject obj = new JsonParser().parse(res).getAsJsonObject();

                JsonElement error = obj.get("error");
                // A JSON-RPC error member shows the dialog, but parsing then goes on to the result
                // member.
                if(!(error instanceof JsonNull) && error != null) {
                    JsonObject objError = (JsonObject) error;
                    Log.d("Error >>> ", objError.get("message").getAsString());
                    showErrorDialog();
                }

                JsonElement result = obj.get("result");
                // If result is missing or null, consultandoPedidos is cleared all the same, so later taps query again.
                if(!(result instanceof  JsonNull) && result != null) {
                    Gson gson = new Gson();
                    JsonObject objResult = (JsonObject) result;
                    // A missing arrayListaPedidos throws and ends in onFailure, which shows the
                    // dialog; orders read before a failure are dropped by the next query.
                    JsonArray array = objResult.get("arrayListaPedidos").getAsJsonArray();
                    Iterator<JsonElement> iterator = array.iterator();
                    // The list is emptied only once the array is found, so it then holds just this
                    // reply's orders.
                    pedidos.clear();
                    while (iterator.hasNext()) {
                        JsonElement jsonElement = iterator.next();
                        IngressoPedido pedido = gson.fromJson(jsonElement, IngressoPedido.class);
                        Log.d("url pedifo >>>", pedido.urlIngresso);
                        pedidos.add(pedido);
                    }

                    // The flag is cleared before navigation, so returning here lets the user query
                    // again.
                    consultandoPedidos = false;
                    meusIngressos();

                } else {
                    consultandoPedidos = false;
                }

            } catch (Exception e) {
                onFailure(statusCode, headers, res, e);
            }
        }
    }

    /**
     * Clears the query flag and then tells the user the orders could not be loaded.
     */
    private void showErrorDialog() {
        consultandoPedidos = false;
        DialogHelpers.showGenericDialog(this, getString(R.string.nao_foi_possivel_carregar_pedidos));
    }

    /**
     * Passes the orders to the next screen inside a Bundle, which is itself stored in the intent
     * under a second key; an empty list shows the "nenhum pedido" dialog instead.
     */
    private void meusIngressos() {
        if (!pedidos.isEmpty()) {
            Intent intent = new Intent(this, IngressoPedidosActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable(IngressoPedidosActivity.BUNDLE_INGRESSO_PEDIDOS, pedidos);
            intent.putExtra(IngressoPedidosActivity.EXTRA_INGRESSO_PEDIDOS, bundle);

            startActivity(intent);
            pedidos.clear();
        }
        else {
            DialogHelpers.showGenericDialog(this, getString(R.string.nenhum_pedido_para_exibir));
        }
    }

}
