/*
 * The author of a feed entry, with id, type, team, description, display name and image URL. The
 * name comes from the "contato" key, the same key Tweet uses for the whole User object.
 */
package br.com.brivoro.timtorcedor.models.twitter;

import br.com.brivoro.timtorcedor.models.Team;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class User implements Serializable {

	private static final long serialVersionUID = -7687664152146646345L;

	@SerializedName("id") public int identifier;
	@SerializedName("tipo") public String type;	
	@SerializedName("time") public Team team;
	@SerializedName("descricao") public String description;
	
	@SerializedName("contato") public String name;
	@SerializedName("imagem") public String imageUrl;
		
	
}
