/*
 * Pairs a team with its statistics block, both filled by Gson from the "time" and "estatisticas"
 * keys.
 */
package br.com.brivoro.timtorcedor.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Statistics implements Serializable {

	private static final long serialVersionUID = 2839306647540026429L;
	
	@SerializedName("time") public Team team;
	@SerializedName("estatisticas") public Estatisca estatisca;
	

}
