/*
 * A squad member parsed from JSON; posicaoIndividual and isCraque have no annotation.
 */
package br.com.brivoro.timtorcedor.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Player implements Serializable {

    private static final long serialVersionUID = -8766761106502711988L;

    @SerializedName("id")
    public int identifier;

    @SerializedName("nome")
    public String name;
    public String posicaoIndividual;

    @SerializedName("tipo")
    public String type; //treinador ou jogador

    @SerializedName("posicao")
    public String posicao;
    public boolean isCraque;

    /**
     * A coach ("treinador", in any case) shows "T". A position longer than two characters is cut
     * to its first letter, so "Goleiro" gives "G", while "ZG" stays as it is.
     */
    public String posicaoStyled(){
        return type.equalsIgnoreCase("treinador") ? "T" : (posicao.length() > 2 ? posicao.substring(0, 1) : posicao);
    }

}
