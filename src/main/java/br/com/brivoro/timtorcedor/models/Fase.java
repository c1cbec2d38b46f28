/*
 * One phase or round of a championship: its name, its short name, whether it is the current phase,
 * and its matches.
 */
package br.com.brivoro.timtorcedor.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Fase implements Serializable {
    private static final long serialVersionUID = 2929729335003309407L;

    @SerializedName("nome")
    public String name;

    @SerializedName("nomeAbreviado")
    public String shortName;
    
    @SerializedName("atual")
    public boolean actual;

    @SerializedName("jogos")
    public List<Match> jogos;

    /**
     * A phase built by hand starts with an empty, mutable jogos list, ready for matches to be
     * added.
     */
    public Fase(String name) {
        this.name = name;
        this.jogos = new ArrayList<Match>();
    }

}
