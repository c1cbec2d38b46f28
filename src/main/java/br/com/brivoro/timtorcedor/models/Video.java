/*
 * A video entry read by Gson with date, title, thumbnail, page link and stream URL. The "video"
 * key maps to urlStream.
 */
package br.com.brivoro.timtorcedor.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Video implements Serializable {

	private static final long serialVersionUID = -1130907694298873746L;

	@SerializedName("data") public DateTim date;
	@SerializedName("titulo") public String title;
	@SerializedName("thumbnail") public String thumbnail;
	@SerializedName("link") public String link;
	@SerializedName("video") public String urlStream;
	
	/**
	 * thumbnail must be non-null here, because isEmpty() is called on it directly.
	 */
	public boolean hasThumbnail() {
		return !thumbnail.isEmpty();
	}
}
