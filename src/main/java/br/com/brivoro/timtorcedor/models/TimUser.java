/*
 * Account data read by Gson: id, supported team, type, phone number, carrier and push category.
 * Each field is mapped from a Portuguese JSON key.
 */
package br.com.brivoro.timtorcedor.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TimUser implements Serializable {

	private static final long serialVersionUID = 6719743373414318962L;
	
	@SerializedName("id") public int identifier;
	@SerializedName("time") public Team team;
	@SerializedName("tipo") public String type;
	@SerializedName("msisdn") public String msisdn;
	@SerializedName("operadora") public String operadora;
	@SerializedName("categoriaPush") public String pushCategory;

}
