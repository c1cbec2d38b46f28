/*
 * A news item parsed by Gson, with helpers that check for an image or an author and build share
 * text.
 */
package br.com.brivoro.timtorcedor.models;

import android.text.Html;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class News implements Serializable {

    private static final long serialVersionUID = 4938940970797107601L;

    @SerializedName("imagem")
    public String imageUrl;
    @SerializedName("descricao")
    public String description;
    @SerializedName("titulo")
    public String title;
    @SerializedName("conteudo")
    public String text;
    /**
     * Has no annotation, so Gson reads it from an "author" key.
     */
    public String author;
    @SerializedName("data")
    public DateTim date;
    @SerializedName("link")
    public String link;

    @SerializedName("thumbnail")
    public String thumbnail;

    public boolean hasImage() {
        return !imageUrl.isEmpty();
    }

    public boolean hasAuthor(){
        return (author != null && !author.isEmpty());
    }

    /**
     * Builds the title, a blank line, and then the body with its HTML markup turned into plain
     * text by Html.fromHtml.
     */
    public String shareContent() {
        return String.format("%s\n\n%s", title, Html.fromHtml(text).toString());
    }

}
