/*
 * Builds request URLs by choosing one of two base hosts and appending a service path.
 */
package br.com.brivoro.timtorcedor.models.ws;

import android.util.Log;

public class TimServicosWS {
	
	public static final String BASE_URL_USUARIO = "http://user.fanapp.example";
	public static final String BASE_URL_TIM_TORCEDOR = "http://client.fanapp.example";
	

	public static final String SERVICO_BANNER = "banner?tela=news";
	
	/**
	 * Joins with a single "/": with SERVICO_BANNER and true it yields the client base followed by
	 * "/banner?tela=news".
	 */
	public static String getURLBase(String url, boolean isTimTorcedor) {
		String base = isTimTorcedor ? BASE_URL_TIM_TORCEDOR : BASE_URL_USUARIO;
		String urlFinal = String.format("%s/%s", base, url);
		
		Log.d("URL REQUEST >>> ", urlFinal);
		return urlFinal;
	}

}
