/*
 * A season read by Gson: its numeric id, full and short names, and the competition it belongs to,
 * taken from the "competicao" key.
 */
package br.com.brivoro.timtorcedor.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Temporada implements Serializable {

	private static final long serialVersionUID = 1397363203020458641L;

	@SerializedName("id") public int identifier;
	@SerializedName("nome") public String name;
	@SerializedName("nomeAbreviado") public String shortName;
	
	@SerializedName("competicao") public Campeonato campeonato;

}
