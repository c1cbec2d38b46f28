/*
 * A standings group with its championship names, its matches, its table rows and a list of teams.
 */
package br.com.brivoro.timtorcedor.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Grupo implements Serializable {


    private static final long serialVersionUID = -6619366596555769424L;

    @SerializedName("grupo")
    public String name;

    @SerializedName("nomeCompeticao")
    public String campeonatoName;

    @SerializedName("nomeAbreviadoCompeticao")
    public String campeonatoShortName;

    /**
     * Gson runs the default constructor, so this initializer leaves an empty list when the JSON
     * has no "jogos" key.
     */
    @SerializedName("jogos")
    public List<Match> matches = new ArrayList<Match>();

    @SerializedName("classificacoes")
    public List<Classificacao> classificacao; //list of scores

    /**
     * Has no annotation, so Gson fills it from a "teams" key when that key is present.
     */
    public List<Team> teams = new ArrayList<Team>();
}
