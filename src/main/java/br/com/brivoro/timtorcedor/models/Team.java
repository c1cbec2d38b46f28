/*
 * Describes a team read by Gson: its names, abbreviation, crest path and country. It derives a
 * three-letter country code from the country name. It builds a crest URL by inserting the screen
 * density name into the crest path and handing the result to ConfigHelper.
 */
package br.com.brivoro.timtorcedor.models;

import android.annotation.SuppressLint;
import android.util.Log;

import br.com.brivoro.timtorcedor.helpers.ConfigHelper;
import br.com.brivoro.timtorcedor.helpers.ScreenHelper;
import br.com.brivoro.timtorcedor.helpers.StringHelper;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Team implements Serializable {
	
	private static final long serialVersionUID = -1034898803646861070L;

	/**
	 * toUpperCase() without a Locale uses the device default, hence the lint suppression; e.g.
	 * "Brasil" gives "BRA", while null or names of three characters or fewer give "".
	 */
	@SuppressLint("DefaultLocale")
	public String originCountry() {
		return nationality != null && nationality.length() > 3 ? StringHelper
				.removeAccentuation(nationality.substring(0, 3)).toUpperCase()
				: "";
	}

	@SerializedName("nome") public String name;
	@SerializedName("nomeAbreviado") public String shortName;
	@SerializedName("sigla") public String sigla;

	@SerializedName("escudo") public String escudo;
	
	@SerializedName("pais") public String nationality;
	
	/**
	 * Has no SerializedName, so Gson matches the JSON key "nickname" literally.
	 */
	public String nickname;
	
	public Team(String time, String screenName, String sigla, String nickname) {
		super();
		this.name = time;
		this.shortName = screenName;
		this.sigla = sigla;
		this.nickname = nickname;
	}
	
	/**
	 * Needs a non-null escudo; every "<<resolucao>>" in it is replaced before ConfigHelper picks
	 * the base for the given flag.
	 */
	public String getEscudoUrl(boolean isTimtorcedor) {
		
		
		Log.d("ESCUDO >>> ", escudo);
				
		//<<resolucao>> -> screen density name
		String screenDensityValue = ScreenHelper.getScreenDensityName();
		String formatedUrl = escudo.replace("<<resolucao>>", screenDensityValue);
		return ConfigHelper.escudoUrl(formatedUrl, isTimtorcedor);
	}
	

}
