/*
 * Pairs a match, taken from the "jogo" key, with the integer points read from "pontos".
 */
package br.com.brivoro.timtorcedor.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TimeSejaTreinador implements Serializable {

	private static final long serialVersionUID = -8740891606954072938L;

	@SerializedName("pontos") public int pontos;
	@SerializedName("jogo") public Match match;
	
}
