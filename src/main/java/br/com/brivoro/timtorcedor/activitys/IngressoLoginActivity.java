/*
 * Logs a fan into the ticket service and saves the session for the other ticket screens. The OK
 * button hides the keyboard and copies both fields into login and senha. When neither is empty, it
 * posts a JSON-RPC 2.0 loginTorcedor call. SendPostResponseHandler shows the spinner while
 * waiting; on a result it stores the credentials, the returned codigo as the user code and clube
 * as the team code, then replaces this screen with the purchase screen. Errors, failures and
 * unparseable replies all end in the same login error dialog, and two other buttons open the
 * forgotten-password and registration screens.
 */
package br.com.brivoro.timtorcedor.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.helpers.AnalyticsHelper;
import br.com.brivoro.timtorcedor.helpers.ConfigHelper;
import br.com.brivoro.timtorcedor.helpers.DialogHelpers;
import br.com.brivoro.timtorcedor.helpers.SharedPreferencesHelper;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class IngressoLoginActivity extends BaseActivity {
	private EditText editTextUser;
	private EditText editTextPassword;
	private TextView title;
	private ProgressBar spinner;
	AsyncHttpClient client = new AsyncHttpClient();
	private SharedPreferencesHelper preferences;
	/**
	 * login and senha are written by validateLogin and read again by onSuccess when saving, so
	 * they hold the values of the most recent submit.
	 */
	private String login;
	private String senha;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ingresso_login);
		AnalyticsHelper.sendTracker(this, AnalyticsHelper.INGRESSO_LOGIN);

		preferences = SharedPreferencesHelper.getInstance(this);

		spinner = (ProgressBar) findViewById(R.id.ingresso_login_progress);
		spinner.setIndeterminate(true);

		title = (TextView) findViewById(R.id.activity_ingresso_login_text_title);
		editTextUser = (EditText) findViewById(R.id.login_compra_ingresso);
		editTextPassword = (EditText) findViewById(R.id.senha_compra_ingresso);

		title.setText(getString(R.string.ingresso_login_aqui_voce));

		Button buttonOK = (Button) findViewById(R.id.logar_ingresso_button_ok);
		buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the soft keyboard before validating, whichever field had focus.
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editTextUser.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(editTextPassword.getWindowToken(), 0);
				validateLogin();
			}
		});

		Button buttonEsqueciSenha = (Button) findViewById(R.id.esqueci_senha_ingresso_button);
		buttonEsqueciSenha.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IngressoLoginActivity.this, IngressoEsqueciSenhaActivity.class);
				startActivity(intent);
			}
		});

		Button buttonCadastrar = (Button) findViewById(R.id.cadastrar_login_ingresso_button);
		buttonCadastrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IngressoLoginActivity.this, IngressoCadastroActivity.class);
				startActivity(intent);
			}
		});
	}

	protected void validateLogin() {
		login = editTextUser.getText().toString();
		senha = editTextPassword.getText().toString();

		// isEmpty is checked without trimming, so a field holding only spaces passes and is sent
		// as it is.
		if (login.isEmpty() || senha.isEmpty()) {
			DialogHelpers.showGenericDialog(this, getString(R.string.atencao), getString(R.string.verifique_campos));
			return;
		}

		enviaLogin();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu); 
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// Every menu item acts as back; returning true marks it handled.
		onBackPressed();
		return true;
	}

	/**
	 * Sends {"jsonrpc":"2.0","method":"loginTorcedor","id":1,"params":{"login":...,"senha":...}}
	 * to the URL the order query also uses.
	 */
	private void enviaLogin() {
		try {
			JSONObject jsonLoginSenha = new JSONObject();
			jsonLoginSenha.put("login", login);
			jsonLoginSenha.put("senha", senha);

			JSONObject jsonElementos = new JSONObject();
			jsonElementos.put("jsonrpc", "2.0");
			jsonElementos.put("method", "loginTorcedor");
			jsonElementos.put("id", 1);
			jsonElementos.put("params", jsonLoginSenha);

			String jsonString = jsonElementos.toString();

			String url = ConfigHelper.loginIngressoUrl();

			StringEntity entity = new StringEntity(jsonString);
			client.post(this, url, entity, "application/json", new SendPostResponseHandler());

		} catch (JSONException e) {
			// Either exception means no request was sent, so no handler callback follows and the
			// spinner never appears.
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			Log.e("Error ao construir StringEntity >>> ", e.getMessage());
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels requests made with this activity as context, interrupting any that are running.
		client.cancelRequests(this, true);
	}

	private void openCompraIngresso() {
		Intent intent = new Intent(this, IngressoCompraActivity.class);
		startActivity(intent);
		// finish() removes the login screen, so pressing back on the purchase screen skips it.
		finish();
	}

	private void showErrorLoginDialog() {
		DialogHelpers.showGenericDialog(this, getString(R.string.atencao), getString(R.string.nao_foi_possivel_efetuar_o_login));
	}

	/**
	 * Drives the spinner and maps the reply onto either a saved session or the login error dialog.
	 */
	class SendPostResponseHandler extends JsonHttpResponseHandler{
		@Override
		public void onStart() {
			super.onStart();

			// Set the progress view to "loading" while the request runs
			spinner.setVisibility(View.VISIBLE);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {
			super.onFailure(statusCode, headers, responseBody, e);

			Log.e("Erro no request de login >>> ", String.valueOf(e.getMessage()));

			// Hide our progress view
			spinner.setVisibility(View.GONE);

			// Display login error dialog.
			showErrorLoginDialog();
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
				JsonObject jsonUser = parser.parse(responseBody).getAsJsonObject();
				
				JsonElement element = jsonUser.get("error");
				// A JSON-RPC error shows the dialog; the result check below still runs on its own.
				if ( !(element instanceof JsonNull) && element != null) {
					JsonObject elementError = (JsonObject) element;
					String message = elementError.get("message").getAsString();
					Log.d("Error >>> ", message);
					showErrorLoginDialog();
				}

				JsonElement elementResult = jsonUser.get("result");
				// With a missing or JSON-null result, nothing is saved and the user stays on this
				// screen.
				if ( !(elementResult instanceof JsonNull) && elementResult != null) {
					
					JsonObject elementObject = (JsonObject) elementResult;
					// Both fields are read as strings; if either is absent, get returns null and
					// the call throws, which the catch turns into the error dialog.
					String codigoCliente = elementObject.get("codigo").getAsString();
					String idTime = elementObject.get("clube").getAsString();

					Log.d("Codigo cliente >>> ", codigoCliente);

					// Saved together so later screens find a complete session; the user code
					// stored here is what IngressoHomeActivity sends as codigoTorcedor.
					preferences.setIngressoLogin(login);
					preferences.setIngressoSenha(senha);
					preferences.setIngressoIdUsuario(codigoCliente);
					preferences.setIngressoIdTime(idTime);

					openCompraIngresso();
				}
				
			} catch (Exception e) {
				// Parse and field errors take the failure path: the spinner is hidden, the error
				// logged and the dialog shown.
				onFailure(statusCode, headers, responseBody, e);
			}
		}
	}
}
