/*
 * Holds a championship that Gson parses from JSON with Portuguese keys into English-named fields.
 * The standings come from "classificacoes" as Grupo lists, and the rounds come from "jogos" as
 * Fase lists.
 */
package br.com.brivoro.timtorcedor.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Campeonato implements Serializable {

    private static final long serialVersionUID = 4740896261961281379L;

    private static final String COPA_DO_BRASIL = "Copa do Brasil";

    @SerializedName("id")
    public int identifier;

    @SerializedName("nome")
    public String name;

    @SerializedName("nomeAbreviado")
    public String shortName;

    @SerializedName("area")
    public String locale;

    @SerializedName("classificacoes")
    public List<Grupo> grupos;

    @SerializedName("jogos")
    public List<Fase> fases;

    /**
     * Compares the full name without regard to case, so "COPA DO BRASIL" matches but an
     * abbreviation does not.
     */
    public boolean isCopaDoBrasil(){
        return name.equalsIgnoreCase(COPA_DO_BRASIL);
    }

}
