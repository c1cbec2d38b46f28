/*
 * One lineup slot parsed by Gson: the player, shirt number, pitch coordinates, minute and
 * per-player event infos, with an optional link to the Formacao that came on in its place.
 */
package br.com.brivoro.timtorcedor.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Formacao implements Serializable {

    private static final long serialVersionUID = 5475674052430234662L;

    @SerializedName("id")
    public int identifier;

    @SerializedName("jogador")
    public Player player;

    @SerializedName("camisa")
    public int squadNumber;
    
    @SerializedName("posicaoX")
    public String positionX;

    @SerializedName("posicaoY")
    public String positionY;

    @SerializedName("minuto")
    public int minute;

    @SerializedName("minutoExtra")
    public int extraMinute;

    /**
     * Escalacao.setupSubstituicoes follows this link to insert the substitute into the lineup
     * list.
     */
    @SerializedName("formacaoSubstituto")
    public Formacao formacaoIn; //formação que entrou...

    @SerializedName("date")
    public DateTim date;
    
    @SerializedName("informacoes")
    public List<PlayerInfo> infos; //list of infos ...

    /**
     * True for any non-null list, including an empty one.
     */
    public boolean hasPlayerInfo() {
        return infos != null ;
    }

    public boolean hasSub() {
        return formacaoIn != null ;
    }
}
