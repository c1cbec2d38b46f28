/*
 * Runs the phone-number login screen: the number typed by the user is checked locally, confirmed
 * in a dialog, then sent to a login URL whose JSON reply decides the next screen. The OK button's
 * listener leads to yourNumberIsCorrect, then createConfirmationDialog, whose positive button
 * stores the formatted number in the phone field and starts a GET whose callbacks go to
 * LoginResponseHandler. The handler reads that shared phone field and the intent flag to pick
 * between PinCodeActivity, finishing, or one of two dialogs leading to BecomeTimTorcedorActivity.
 * TimTorcedorManager receives the client status and phone chosen by the reply.
 */
package br.com.brivoro.timtorcedor.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.TimTorcedorManager;
import br.com.brivoro.timtorcedor.helpers.AnalyticsHelper;
import br.com.brivoro.timtorcedor.helpers.ConfigHelper;
import br.com.brivoro.timtorcedor.helpers.DialogHelpers;
import br.com.brivoro.timtorcedor.helpers.SharedPreferencesHelper;
import br.com.brivoro.timtorcedor.helpers.StringHelper;

import com.google.analytics.tracking.android.Log;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;

public class LoginActivity extends Activity {

	/**
	 * Intent extra key read in onCreate; a value of 1 relabels the screen and changes what happens
	 * after a successful non-"T" reply, and an absent extra reads as 0.
	 */
	public static final String EXTRA_LOGIN_INT_FLAG = LoginActivity.class.getName() + "#extra_flag";

	/**
	 * One HTTP client per activity instance; each confirmed number issues one GET through it.
	 */
	AsyncHttpClient client = new AsyncHttpClient();

	private TimTorcedorManager manager;
	private int flag;
	/**
	 * Formatted number set just before the request is sent, and read later by the response handler
	 * for the PinCodeActivity extra and for setUserPhone.
	 */
	private String phone;
	private Button buttonNaoSouTim;
	private TextView textTimLabel;
	private EditText editTextYourNumber;
	private ProgressBar loading;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// get intent flag
		final Intent intent = getIntent();
		// Kept in a field because the response handler checks it long after onCreate returns.
		this.flag = intent.getIntExtra(EXTRA_LOGIN_INT_FLAG, 0);

		// send google analytics tracker
		AnalyticsHelper.sendTracker(this, AnalyticsHelper.LOGIN_TIM_TORCEDOR);

		// instance manager
		this.manager = TimTorcedorManager.getInstance(this);

		// set is loged on shared preferences
		SharedPreferencesHelper sharedPreferences = SharedPreferencesHelper.getInstance(this);
		// The logged-in flag is written as soon as this screen is created, before any number is
		// checked by the server.
		sharedPreferences.setBoolean(SharedPreferencesHelper.KEY_LOGGED_IN, true);
		
		// set texts
		this.textTimLabel = (TextView) findViewById(R.id.login_bem_vindo);
		// Same view id as buttonEscape below, so the relabelling here and the click handler set
		// later act on one widget.
		this.buttonNaoSouTim = (Button) findViewById(R.id.login_button_escape);

		// flag to change views to mobile clients
		if (flag == 1) {
			// With flag 1 the welcome text and escape button get alternative strings; any other
			// value keeps the layout's text.
			this.textTimLabel.setText(getString(R.string.cliente_tim));
			this.buttonNaoSouTim.setText(getString(R.string.nao_sou_tim));
		}

		this.editTextYourNumber = (EditText)findViewById(R.id.login_seu_numero);

		this.loading = (ProgressBar)findViewById(R.id.login_progress);
		// Indeterminate spinner whose visibility the response handler switches on at request start
		// and off on either outcome.
		this.loading.setIndeterminate(true);

		Button buttonOK = (Button) findViewById(R.id.login_button_ok);
		buttonOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final InputMethodManager imm = (InputMethodManager)getSystemService(Service.INPUT_METHOD_SERVICE);
				// The keyboard is hidden first so it does not cover the dialog that follows either
				// way.
				imm.hideSoftInputFromWindow(editTextYourNumber.getWindowToken(), 0);

				// Only local validation happens here; no network call is made until the user
				// confirms the number.
				if (yourNumberIsCorrect()) {
					createConfirmationDialog();

				} 
				else {
					// phone number untyped or typed wrong 
					showErrorDialog(getString(R.string.numero_invalido), null);
				}
			}
		});

		Button buttonEscape = (Button) findViewById(R.id.login_button_escape);
		buttonEscape.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, BecomeTimTorcedorActivity.class);
				// NO_HISTORY keeps the started screen out of the back stack once the user leaves
				// it, and finish removes this login screen as well.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(intent);
				finish();
			}
		});
	}

	protected void showErrorDialog(final String title, final String text) {
		DialogHelpers.showGenericDialog(this, title, text);
	}

	/**
	 * Returns true only when the typed text parses and libphonenumber judges it a valid number;
	 * empty or unparsable text returns false.
	 */
	protected boolean yourNumberIsCorrect() {
		// get text of user's number
		String phone = editTextYourNumber.getText().toString();
		// instance google library
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		// parsed variable
		Phonenumber.PhoneNumber yourNumberProto;
		boolean isCorrect = false;
		try {
			// "BR" is the default region, so a number typed without a leading "+" and country code
			// is read against Brazil's numbering plan.
			yourNumberProto = phoneUtil.parse(phone, "BR");

			isCorrect = phoneUtil.isValidNumber(yourNumberProto);

		} catch (NumberParseException e) {
			// The failure is only logged; isCorrect stays false so the caller shows the
			// invalid-number dialog.
			Log.e("NumberParseException error: " + e.toString());
		}

		return isCorrect;
	}
	
	/**
	 * Builds the confirm dialog from a custom layout; the buttons are wired by hand because the
	 * layout supplies them rather than the builder.
	 */
	void createConfirmationDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		LayoutInflater inflater = getLayoutInflater();
		ViewGroup dialogLayout = (ViewGroup) inflater.inflate(R.layout.dialog_confirmar_numero, null);

		TextView textViewPhoneNumber = (TextView) dialogLayout.findViewById(R.id.dialog_confirmar_numero_text);
		Button negativeButton = (Button) dialogLayout.findViewById(R.id.dialog_negative_button);
		Button positiveButton = (Button) dialogLayout.findViewById(R.id.dialog_positive_button);

		final String phoneNumber = editTextYourNumber.getText().toString();
		// The user sees the styled form of the number, while the positive button sends the
		// formatted form from StringHelper.
		textViewPhoneNumber.setText(StringHelper.styledPhoneNumber(phoneNumber));

		builder.setView(dialogLayout);
		final AlertDialog dialog = builder.create();

		negativeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		positiveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
				// Stored before the request so the response handler, which runs later, can read
				// the same number.
				LoginActivity.this.phone = StringHelper.formatPhoneNumber(phoneNumber);
				
				// The URL carries both the number and the manager's current torcedor status.
				final String url = ConfigHelper.loginUrl(LoginActivity.this.phone, manager.isTimTorcedor());
				client.get(url, new LoginResponseHandler());
			}
		});

		dialog.show();
	}

	/**
	 * Reply callbacks touch this activity's views and start activities, so they depend on the
	 * activity that created the handler.
	 */
	class LoginResponseHandler extends JsonHttpResponseHandler {

		@Override
		public void onStart() {
			super.onStart();
			// Shown here and hidden in both onFailure and onSuccess, so every finished request
			// clears the spinner.
			LoginActivity.this.loading.setVisibility(View.VISIBLE);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
			super.onFailure(statusCode, headers, responseBody, error);
			
			LoginActivity.this.loading.setVisibility(View.GONE);
			// Any HTTP failure shows the same could-not-validate dialog; the user stays on this
			// screen and may retry.
			DialogHelpers.showGenericDialog(LoginActivity.this, getString(R.string.nao_foi_possivel_validar_seu_numero), LoginActivity.this.getString(R.string.tente_depois));
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseBody) {
			super.onSuccess(statusCode, headers, responseBody);

			LoginActivity.this.loading.setVisibility(View.GONE);
			try {
				// The body must be a JSON object with "tipo" and "operadora"; a missing key or
				// non-object body throws and lands in the catch below.
				JsonObject content = new JsonParser().parse(responseBody).getAsJsonObject();
				String torcedorType = content.get("tipo").getAsString();
				String operadora = content.get("operadora").getAsString();
				
				TimTorcedorManager manager = TimTorcedorManager.getInstance(LoginActivity.this);
				
				// checks user phone
				if(torcedorType.equalsIgnoreCase("T")) {
					// start activity to pin code
					Intent intent = new Intent(LoginActivity.this, PinCodeActivity.class);
					// A "tipo" of "T", in either case, sends the number to PinCodeActivity as an
					// extra; this branch marks a TIM client but does not call setUserPhone.
					intent.putExtra(PinCodeActivity.EXTRA_PHONE, phone);
					manager.setIsTimClient(true);
					
					LoginActivity.this.startActivity(intent);
					LoginActivity.this.finish();
					
				} else {
					// not a tim torcedor: check the carrier
					if(operadora.equals("tim")) {
						// The carrier test is case-sensitive, so "TIM" would fall into the non-TIM
						// branch below.
						manager.setIsTimClient(true);
						// set user phone
						manager.setUserPhone(LoginActivity.this.phone);
						
						
						// With flag 0 the activity stays open after the manager is updated; only
						// flag 1 closes it.
						if (flag == 1) {
					        // Closes current instance of LoginActivity
							finish();
						}
						
					} else {
						
						// Any carrier other than exactly "tim" is recorded as non-TIM, with the
						// phone still saved.
						manager.setIsTimClient(false);
						// set user not tim phone
						manager.setUserPhone(LoginActivity.this.phone);
						
						// The flag picks the dialog: 1 shows the not-a-TIM-user title, any other
						// value the not-a-torcedor title.
						if (flag == 1) {
						
							showIsNotATimUserDialog();
						} else {
							showIsNotATimTorcedorUserDialog();
						}
					} 
				}
				

			} catch (Exception e) {
				// Parsing or field errors fall back to the same message as an HTTP failure.
				DialogHelpers.showGenericDialog(LoginActivity.this, LoginActivity.this.getString(R.string.nao_foi_possivel_validar_seu_numero), LoginActivity.this.getString(R.string.tente_depois));
			}
		}

	}

	/**
	 * Offers the become-torcedor screen; unlike the escape button, this activity is not finished
	 * when it is opened.
	 */
	void showIsNotATimTorcedorUserDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		LayoutInflater inflater = getLayoutInflater();
		ViewGroup dialogLayout = (ViewGroup) inflater.inflate(R.layout.dialog_confirmar_escalacao, null);

		TextView textTitle = (TextView) dialogLayout.findViewById(R.id.dialog_options_title);
		TextView textMessage = (TextView) dialogLayout.findViewById(R.id.dialog_options_text);
		
		textTitle.setText(getString(R.string.login_not_tim_torcedor_title));
		textMessage.setVisibility(View.VISIBLE);
		textMessage.setText(getString(R.string.login_not_tim_torcedor_text));	
		
		Button negativeButton = (Button) dialogLayout.findViewById(R.id.dialog_confirmar_escalacao_negative_button);
		negativeButton.setText(getString(R.string.depois));
		Button positiveButton = (Button) dialogLayout.findViewById(R.id.dialog_confirmar_escalacao_positive_button);
		positiveButton.setText(getString(R.string.quero));

		builder.setView(dialogLayout);
		final AlertDialog dialog = builder.create();

		// Both "later" and "want" dismiss the dialog and open BecomeTimTorcedorActivity without
		// history.
		negativeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(LoginActivity.this, BecomeTimTorcedorActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(intent);
			}
		});

		positiveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(LoginActivity.this, BecomeTimTorcedorActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(intent);
			}
		});

		dialog.show();
	}
	
	/**
	 * Same layout, body text and buttons as showIsNotATimTorcedorUserDialog; only the title string
	 * differs.
	 */
	void showIsNotATimUserDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		LayoutInflater inflater = getLayoutInflater();
		ViewGroup dialogLayout = (ViewGroup) inflater.inflate(R.layout.dialog_confirmar_escalacao, null);

		TextView textTitle = (TextView) dialogLayout.findViewById(R.id.dialog_options_title);
		TextView textMessage = (TextView) dialogLayout.findViewById(R.id.dialog_options_text);
		
		textTitle.setText(getString(R.string.login_not_tim_title));
		textMessage.setVisibility(View.VISIBLE);
		textMessage.setText(getString(R.string.login_not_tim_torcedor_text));	
		
		Button negativeButton = (Button) dialogLayout.findViewById(R.id.dialog_confirmar_escalacao_negative_button);
		negativeButton.setText(getString(R.string.depois));
		Button positiveButton = (Button) dialogLayout.findViewById(R.id.dialog_confirmar_escalacao_positive_button);
		positiveButton.setText(getString(R.string.quero));

		builder.setView(dialogLayout);
		final AlertDialog dialog = builder.create();

		negativeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(LoginActivity.this, BecomeTimTorcedorActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(intent);
			}
		});

		positiveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(LoginActivity.this, BecomeTimTorcedorActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(intent);
			}
		});

		dialog.show();
	}
	
}
