/*
 * Keeps app settings in a single SharedPreferences file named after the application package. It
 * offers typed get/set pairs and named accessors for fixed keys: first launch, login, client
 * flags, token, pincode, phone, tutorial flags and ticket account fields. Every setter writes
 * synchronously through commit. The generic setters return that result, while the named setters
 * drop it. getInstance caches the first helper in a static field, so every later call shares that
 * helper's preferences, whatever Context it is given.
 */
package br.com.brivoro.timtorcedor.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * InlinedApi is suppressed because the constructor references MODE_MULTI_PROCESS, guarded by an
 * SDK_INT check.
 */
@SuppressLint("InlinedApi")
public class SharedPreferencesHelper {
	public static String KEY_FISRT_LAUCH = "first lauch";
	public static String KEY_LOGGED_IN = "logged in";
	public static String KEY_TIM_TORCEDOR = "tim torcedor";
	public static String KEY_TIM_CLIENT = "tim client";
	public static String KEY_TOKEN = "token";
	public static String KEY_PINCODE = "pincode";
	public static String KEY_PHONE = "phonenumber";

	public static String KEY_SHOW_TUTORIAL_SEJA_TREINADOR = "tutorial seja treinador";
	public static String KEY_SHOW_TUTORIAL_MINHA_ESCALACAO = "tutorial minha escalacao";
	public static String KEY_SHOW_TUTORIAL_SEJA_TREINADOR_TEMPO_REAL = "tutorial seja treinador tempo real";

	public static String KEY_INGRESSO_LOGIN = "ingresso login";
	public static String KEY_INGRESSO_SENHA = "ingresso senha";
	public static String KEY_INGRESSO_ID_USUARIO = "ingresso id usuario";
	public static String KEY_INGRESSO_ID_TIME = "ingresso id time";

	/**
	 * Static, but reassigned by every constructor call from the application package name.
	 */
	static String PREFERENCES_NAME;

	/**
	 * Set once by getInstance and never cleared, so the first Context passed decides the backing
	 * context for the rest of the process.
	 */
	private static SharedPreferencesHelper instance = null;
	Context context;
	SharedPreferences sharedPreferences;
	
	public SharedPreferencesHelper(Context context) {
		this.context = context;
		// Going through the application context means an Activity, a Service or the Application
		// itself all give the same file name.
		PREFERENCES_NAME = getPackageName();
		sharedPreferences = this.context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// Above GINGERBREAD the MODE_PRIVATE instance is replaced by one opened with
		// MODE_MULTI_PROCESS on the same file. On older versions the private one is kept.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD)
			sharedPreferences = this.context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_MULTI_PROCESS);
	}

	public static SharedPreferencesHelper getInstance(Context context) {
		if (instance == null) {
			instance = new SharedPreferencesHelper(context);
		}
		return instance;
	}

	public String getPackageName() {
		return context.getApplicationContext().getPackageName();
	}

	public int getInt(String key, int defaultValue) {
		return sharedPreferences.getInt(key, defaultValue);
	}

	/**
	 * A key that was never stored reads as 0.
	 */
	public int getInt(String key) {
		return getInt(key, 0);
	}

	public boolean setInt(String key, int value) {
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putInt(key, value);
		return edit.commit();
	}

	public String getString(String key, String defaultValue) {
		return sharedPreferences.getString(key, defaultValue);
	}

	public String getString(String key) {
		// A missing key reads as null.
		return getString(key, null);
	}

	public boolean setString(String key, String value) {
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putString(key, value);
		return edit.commit();
	}

	/**
	 * A missing key reads as false.
	 */
	public boolean getBoolean(String key) {
		return sharedPreferences.getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return sharedPreferences.getBoolean(key, defaultValue);
	}

	public boolean setBoolean(String key, boolean value) {
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putBoolean(key, value);
		return edit.commit();
	}
	
	public boolean setFloat(String key, float value){
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putFloat(key, value);
		return edit.commit();
	}

	public float getFloat(String key, float defaultValue){
		return sharedPreferences.getFloat(key, defaultValue);
	}
	
	/**
	 * Defaults to true, so the app counts as on its first launch until something stores false
	 * under this key.
	 */
	public boolean isFirstLauch() {
		return sharedPreferences.getBoolean(KEY_FISRT_LAUCH, true);
	}

	public boolean isLoginLauch() {
		return sharedPreferences.getBoolean(KEY_LOGGED_IN, false);
	}

	public boolean isTimTorcedor() {
		return sharedPreferences.getBoolean(KEY_TIM_TORCEDOR, false);
	}

	public boolean isTimClient() {
		return sharedPreferences.getBoolean(KEY_TIM_CLIENT, false);
	}

	public void setIsTimClient(boolean flag) {
		setBoolean(KEY_TIM_CLIENT, flag);
	}

	public String getToken() {
		return sharedPreferences.getString(KEY_TOKEN, null);
	}

	public void setPincode(String pincode) {
		setString(KEY_PINCODE, pincode);
	}

	public String getPincode() {
		return sharedPreferences.getString(KEY_PINCODE, null);
	}

	public void setPhone(String phone) {
		setString(KEY_PHONE, phone);
	}

	public String getPhone() {
		// Unlike the other string getters, a missing phone reads as an empty string rather than
		// null.
		return sharedPreferences.getString(KEY_PHONE, "");
	}

	public void setShowTutorialSejaTreinador(boolean flag) {
		setBoolean(KEY_SHOW_TUTORIAL_SEJA_TREINADOR, flag);
	}

	/**
	 * Reads the key written by setShowTutorialSejaTreinador. It reports false until that setter
	 * stores true.
	 */
	public boolean wasTutorialSejaTreinadorShown() {
		return sharedPreferences.getBoolean(KEY_SHOW_TUTORIAL_SEJA_TREINADOR, false);
	}

	public void setHasToShowTutorialSejaTreinadorAoVivo(boolean flag) {
		setBoolean(KEY_SHOW_TUTORIAL_SEJA_TREINADOR_TEMPO_REAL, flag);
	}

	/**
	 * Defaults to true, so this tutorial counts as due until false is stored.
	 */
	public boolean hasToShowTutorialSejaTreinadorAoVivo() {
		return sharedPreferences.getBoolean(KEY_SHOW_TUTORIAL_SEJA_TREINADOR_TEMPO_REAL, true);
	}
	
	/**
	 * Pairs with setShowTutorialMinhaEscalacao below and defaults to false.
	 */
	public boolean wasTutorialMinhaEscalacaoShown() {
		return sharedPreferences.getBoolean(KEY_SHOW_TUTORIAL_MINHA_ESCALACAO, false);
	}

	public void setShowTutorialMinhaEscalacao(boolean flag) {
		setBoolean(KEY_SHOW_TUTORIAL_MINHA_ESCALACAO, flag);
	}

	public String getIngressoLogin(){
		return sharedPreferences.getString(KEY_INGRESSO_LOGIN, null);
	}

	public String getIngressoSenha(){
		return sharedPreferences.getString(KEY_INGRESSO_SENHA, null);
	}

	public String getIngressoIdUsuario(){
		return sharedPreferences.getString(KEY_INGRESSO_ID_USUARIO, null);
	}

	public String getIngressoIdTime(){
		return sharedPreferences.getString(KEY_INGRESSO_ID_TIME, null);
	}

	/**
	 * Each ticket setter commits on its own, so setting all four fields makes four separate disk
	 * writes.
	 */
	public void setIngressoLogin(String login){
		setString(KEY_INGRESSO_LOGIN, login);
	}

	public void setIngressoSenha(String senha){
		setString(KEY_INGRESSO_SENHA, senha);
	}

	public void setIngressoIdUsuario(String id){
		setString(KEY_INGRESSO_ID_USUARIO, id);
	}

	public void setIngressoIdTime(String id){
		setString(KEY_INGRESSO_ID_TIME, id);
	}
}
