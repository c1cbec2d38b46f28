/*
 * One feed entry that joins its author, read from "contato", with its Message, read from
 * "mensagem".
 */
package br.com.brivoro.timtorcedor.models.twitter;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Tweet implements Serializable {

	private static final long serialVersionUID = 3526620437693353722L;

	@SerializedName("contato") public User user;
	@SerializedName("mensagem") public Message message;
		
	
	/**
	 * Joins author name and description with one space, e.g. "Ana" and "fan" give "Ana fan";
	 * String.format prints a null field as "null".
	 */
	public String title() {
		return String.format("%s %s", user.name, user.description);
	}
}
