/*
 * A match time as two strings, the "hora" value and its "timezone", left unparsed here.
 */
package br.com.brivoro.timtorcedor.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TimeMatch implements Serializable {
	
	private static final long serialVersionUID = 527168436792431775L;
	
	@SerializedName("hora") public String time;
	@SerializedName("timezone") public String zone;

}
