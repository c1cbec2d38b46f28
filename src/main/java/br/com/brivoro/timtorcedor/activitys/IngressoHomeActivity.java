/*
 * Shows the ticket home screen, where a logged-in fan can open the purchase screen, log out, or
 * fetch their ticket orders. Tapping the view button posts a JSON-RPC 2.0 call carrying the stored
 * user code. While that request runs, SendPostResponseHandler shows the spinner and disables the
 * button. It then either reports an error or turns the result array into IngressoPedido objects in
 * the shared pedidos list. meusIngressos hands that list to IngressoPedidosActivity, or shows a
 * dialog when it is empty, and onDestroy cancels requests still pending.
 */
package br.com.brivoro.timtorcedor.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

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

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class IngressoHomeActivity extends BaseActivity {
	/**
	 * Kept as a field because the response handler disables it while a query runs and enables it
	 * again on the error, failure and result paths.
	 */
	Button buttonResgatar;
	private SharedPreferencesHelper preferences;
	private ProgressBar spinner;
	private TextView title;
	/**
	 * One client per activity; onDestroy cancels the requests it made with this activity as
	 * context.
	 */
	AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * Filled by SendPostResponseHandler.onSuccess and read by meusIngressos; it is cleared before
	 * each fill and again after each hand-off.
	 */
	private ArrayList<IngressoPedido> pedidos = new ArrayList<IngressoPedido>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ingresso_home);
		AnalyticsHelper.sendTracker(this, AnalyticsHelper.INGRESSO_HOME);

		// Holds the user code written by IngressoLoginActivity; consultarIngressos reads it and
		// logoutIngresso clears it.
		preferences = SharedPreferencesHelper.getInstance(this);

		//Spinner
		spinner = (ProgressBar) findViewById(R.id.ingresso_visualisar_progress);
		spinner.setIndeterminate(true);

		title = (TextView) findViewById(R.id.activity_ingresso_home_text_title);
		title.setText("Seja bem-vindo.");
		
		Button buttonComprar = (Button) findViewById(R.id.button_comprar_ingresso_home);
		buttonComprar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IngressoHomeActivity.this, IngressoCompraActivity.class);
				startActivity(intent);
			}
		});
		
		buttonResgatar = (Button) findViewById(R.id.button_ver_ingresso_home);
		buttonResgatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				consultarIngressos();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.ingresso_home, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu); 
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		int id = menuItem.getItemId();

		// The logout item ends the session; any other item acts as back. Returning true marks
		// every item as handled.
		if(id == R.id.action_ingresso_sair){
			logoutIngresso();
		}
		else{
			onBackPressed();
		}
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels requests posted with this activity as context, interrupting any already running.
		client.cancelRequests(this, true);
	}

	private void logoutIngresso(){
		// Clears the stored user code before going to the login screen; finish() removes this
		// screen from the back stack.
		preferences.setIngressoIdUsuario(null);

		Intent intent = new Intent(this, IngressoLoginActivity.class);
		startActivity(intent);
		finish();
	}
	
	private void meusIngressos(){
		// An empty list means the result array had no elements, so a dialog replaces navigation.
		if(!pedidos.isEmpty()){
			Intent intent = new Intent(this, IngressoPedidosActivity.class);
			Bundle extra = new Bundle();
			// The list travels as a Serializable inside a nested Bundle, and
			// IngressoPedidosActivity reads it back with the same two keys, so both constants must
			// stay paired.
			extra.putSerializable(IngressoPedidosActivity.BUNDLE_INGRESSO_PEDIDOS, pedidos);
			intent.putExtra(IngressoPedidosActivity.EXTRA_INGRESSO_PEDIDOS, extra);

			startActivity(intent);
			// Empties the shared list once it has been handed to startActivity.
			pedidos.clear();
		}
		else{
			DialogHelpers.showGenericDialog(this, getString(R.string.nenhum_pedido_para_exibir));
		}
	}

	/**
	 * Builds
	 * {"jsonrpc":"2.0","method":"consultaPedidosComIngresso","id":2,"params":{"codigoTorcedor":<stored
	 * code>}} and posts it to the same URL the login screen uses.
	 */
	private void consultarIngressos() {
		try {
			String idUser = preferences.getIngressoIdUsuario();

			JSONObject jsonCodigoTorcedor = new JSONObject();
			jsonCodigoTorcedor.put("codigoTorcedor", idUser);
			
			JSONObject jsonElementos = new JSONObject();
			jsonElementos.put("jsonrpc", "2.0");
			jsonElementos.put("method", "consultaPedidosComIngresso");
			jsonElementos.put("id", 2);
			jsonElementos.put("params", jsonCodigoTorcedor);

			String jsonString = jsonElementos.toString();
			Log.d("json >>> ", jsonString);

			String url = ConfigHelper.loginIngressoUrl();

			StringEntity entity = new StringEntity(jsonString);
			// The handler is created here on the UI thread, so its callbacks are delivered there
			// and may update the views directly.
			client.post(this, url, entity, "application/json", new SendPostResponseHandler());

		} catch (JSONException e) {
			// Both exceptions arise before any request is sent, so the spinner and the button are
			// still idle and only the dialog is needed.
			showErrorDialog();
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			showErrorDialog();
			Log.e("Error ao construir StringEntity >>> ", e.getMessage());
		}
	}

	/**
	 * Maps the HTTP and JSON-RPC outcomes onto the spinner, the view button and the error dialog.
	 */
	class SendPostResponseHandler extends JsonHttpResponseHandler{
		@Override
		public void onStart() {
			super.onStart();

			// Set the progress view to "loading" while the request runs
			spinner.setVisibility(View.VISIBLE);

			// Disabling blocks a second query while one is in flight.
			buttonResgatar.setEnabled(false);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {
			super.onFailure(statusCode, headers, responseBody, e);

			Log.e("Erro no request de ingresso >>> ", String.valueOf(e.getMessage()));

			// Hide our progress view
			spinner.setVisibility(View.GONE);

			// Enabled again so the user can retry.
			buttonResgatar.setEnabled(true);

			// Display error dialog.
			showErrorDialog();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseBody) {
			super.onSuccess(statusCode, headers, responseBody);

			// Hide progress bar
			spinner.setVisibility(View.GONE);

			Log.d("SUCESSO - ", statusCode + "");
			Log.d("RESPONSE BODY >>> ", responseBody);

			try {
				JsonParser parser = new JsonParser();
				// Throws for a body that is not a JSON object; the catch below routes that to
				// onFailure.
				JsonObject jsonResponse = parser.parse(responseBody).getAsJsonObject();
				
				JsonElement element = jsonResponse.get("error");
				// A JSON-RPC error is reported here, but the result check below still runs,
				// because the two checks are not chained with else.
				if ( !(element instanceof JsonNull) && element != null) {
					JsonObject elementError = (JsonObject) element;
					String message = elementError.get("message").getAsString();
					Log.d("Error >>> ", message);
					buttonResgatar.setEnabled(true);
					showErrorDialog();
				}

				JsonElement elementResult = jsonResponse.get("result");
				// A missing or JSON-null result skips list building, while a result without
				// arrayListaPedidos throws on the next lines and ends in the catch.
				if ( !(elementResult instanceof JsonNull) && elementResult != null) {
					
					Gson gson = new Gson();

					JsonObject elementObject = (JsonObject) elementResult;
					JsonArray content = elementObject.get("arrayListaPedidos").getAsJsonArray();
					IngressoPedido ingressoPedido;
					
					// Clearing first keeps orders from an earlier response from being shown again.
					pedidos.clear();
					for (JsonElement elementArray : content) {
						// Gson maps each array element field by field onto IngressoPedido.
						ingressoPedido = gson.fromJson(elementArray, IngressoPedido.class);
						
						Log.d("url pedifo >>>", ingressoPedido.urlIngresso);
						pedidos.add(ingressoPedido);
					}

					buttonResgatar.setEnabled(true);
					meusIngressos();
				}
				
			} catch (Exception e) {
				// Reuses the failure path to hide the spinner, log the error and show the dialog,
				// then enables the button again.
				onFailure(statusCode, headers, responseBody, e);

				buttonResgatar.setEnabled(true);
			}
		}
	}

	private void showErrorDialog() {
		DialogHelpers.showGenericDialog(this, getString(R.string.nao_foi_possivel_carregar_pedidos));
	}
}
