/*
 * The body of a feed message: text from "descricao", date, title and type. It is read by Gson and
 * referenced by Tweet.
 */
package br.com.brivoro.timtorcedor.models.twitter;

import br.com.brivoro.timtorcedor.models.DateTim;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Message implements Serializable {

	private static final long serialVersionUID = -3313711752438404563L;
	
	@SerializedName("descricao") public String text;
	@SerializedName("data") public DateTim date;
	@SerializedName("titulo") public String title;
	@SerializedName("tipo") public String type;

}
