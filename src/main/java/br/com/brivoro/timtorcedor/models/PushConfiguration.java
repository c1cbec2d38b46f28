/*
 * One push notification option with its name, category and image name, plus a selected flag that
 * defaults to false and has no JSON annotation.
 */
package br.com.brivoro.timtorcedor.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PushConfiguration implements Serializable {

    private static final long serialVersionUID = 6005481547458496720L;

    @SerializedName("name")
    public String name;

    @SerializedName("category")
    public String category;

    @SerializedName("image")
    public String imageName;

    public boolean selected;
}
