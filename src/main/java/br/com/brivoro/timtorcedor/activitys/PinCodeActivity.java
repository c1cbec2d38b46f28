/*
 * Second step of the phone login. The phone number arrives from the previous screen, the user
 * types the code they received, and a GET to the URL built by ConfigHelper asks the server to
 * accept it. PincodeResponseHandler drives the rest: a spinner while the request runs and a dialog
 * on failure. On success the pincode, the phone and a Tim Torcedor flag go into preferences, then
 * MainActivity opens and this screen finishes. Back leads to LoginActivity.
 */
package br.com.brivoro.timtorcedor.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.TimTorcedorApplication;
import br.com.brivoro.timtorcedor.TimTorcedorManager;
import br.com.brivoro.timtorcedor.helpers.ConfigHelper;
import br.com.brivoro.timtorcedor.helpers.DialogHelpers;
import br.com.brivoro.timtorcedor.helpers.SharedPreferencesHelper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

public class PinCodeActivity extends Activity {
	
	public static final String EXTRA_PHONE 			= PinCodeActivity.class.getName() + "#phone";
	private TimTorcedorManager manager;
	private String phone;
	private String pincode;
	private SharedPreferencesHelper preferences;
	private ProgressBar loading;
	private EditText editTextPincode;
	/**
	 * There is one client per activity instance, and each tap on the button issues a new request
	 * through it.
	 */
	AsyncHttpClient client = new AsyncHttpClient();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pin_code);
		
		manager = TimTorcedorManager.getInstance(this);
		preferences = SharedPreferencesHelper.getInstance(this);
		
		// recuperando o numero passado na intent; o pincode chega ao usuario e so o servidor o confere
		phone = (String) this.getIntent().getExtras().get(EXTRA_PHONE);
		
		this.loading = (ProgressBar) this.findViewById(R.id.pin_code_progress);
		this.loading.setIndeterminate(true);
		
		// montando texto padrão com preferencias
		String text = this.getString(R.string.pincode_text);
		
		TimTorcedorApplication application = (TimTorcedorApplication) TimTorcedorApplication.globalApplicationContext();
		String artigoAndNickname 		   = String.format("%s %s", application.artigo(), application.nickname());
		// String.replace swaps every literal "%s" in the resource text, not only the first, for
		// the article and the nickname joined by one space. A text with no "%s" is shown
		// unchanged.
		text = text.replace("%s", artigoAndNickname);
		TextView textView = (TextView) findViewById(R.id.pin_code_text);
		textView.setText(text);
		
		// input que o usuario digita o codigo
		editTextPincode = (EditText) findViewById(R.id.pin_code_seu_codigo);
				
		// validando pincode
		Button accept = (Button) findViewById(R.id.pin_code_button_ok);
		accept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ao clicar no botao escondo o teclado
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    		imm.hideSoftInputFromWindow(editTextPincode.getWindowToken(), 0);
				
				validatePincode();
			}
		});
	}
	
	protected void validatePincode() {
		// Whatever was typed is sent as is, an empty string included; only the server's reply
		// decides whether it is valid.
		String textPincode = this.editTextPincode.getText().toString();
		
		// a api confere o pincode digitado; se ele for aceito salvo pincode e phone no preferences e depois navego para a proxima tela
		pincode = textPincode;
		// The code was copied into the pincode field just above, so the handler saves the value
		// that was sent, not whatever the box holds when the reply arrives. The URL also carries
		// the manager's isTimTorcedor() result.
		String url = ConfigHelper.savePincodeUrl(phone, pincode, manager.isTimTorcedor());
		client.get(url, new PincodeResponseHandler());
	}
	
	@Override
	public void onBackPressed() {
		// The base call ends this activity, and LoginActivity is then started explicitly as a new
		// screen.
		super.onBackPressed();
		
		// volto para a tela de login
		Intent intent = new Intent(this, LoginActivity.class);
		this.startActivity(intent);
	}
	
	/**
	 * The callbacks use the activity's loading, preferences, phone and pincode fields, so they
	 * rely on onCreate and validatePincode having set them before a request is issued.
	 */
	class PincodeResponseHandler extends JsonHttpResponseHandler {
		@Override
		public void onStart() {
			super.onStart();
			// Both the failure and the success callbacks hide the spinner again.
			loading.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
			super.onFailure(statusCode, headers, responseBody, error);
			loading.setVisibility(View.GONE);
			// a api recusa (403) um pincode que nao e o enviado ao numero
			if (statusCode == HttpStatus.SC_FORBIDDEN)
				DialogHelpers.showGenericDialog(PinCodeActivity.this, getString(R.string.picode_invalid_title), getString(R.string.picode_invalid_text));
			else
				DialogHelpers.showGenericDialog(PinCodeActivity.this, getString(R.string.nao_foi_possivel_validar_seu_numero), getString(R.string.tente_depois));
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseBody) {
			super.onSuccess(statusCode, headers, responseBody);
			
			Log.d("Register new device tokne >>> ", "phone = " + phone);
			
			loading.setVisibility(View.GONE);
			// All three values are written before the next screen is launched.
			preferences.setPincode(pincode);
			preferences.setPhone(phone);
			preferences.setBoolean(SharedPreferencesHelper.KEY_TIM_TORCEDOR, true);
			
			Intent intent = new Intent(PinCodeActivity.this, MainActivity.class);
			// With FLAG_ACTIVITY_CLEAR_TOP, if MainActivity is already in the task, the activities
			// above it are cleared instead of a second copy being stacked. finish() then removes
			// this screen so back cannot return to it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			PinCodeActivity.this.startActivity(intent);
			PinCodeActivity.this.finish();
		}
	}
}
