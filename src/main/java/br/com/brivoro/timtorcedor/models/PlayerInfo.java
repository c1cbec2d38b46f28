/*
 * One event count attached to a player in a lineup, such as cards or goals, named by a lowercase
 * label. The helpers decide whether to show an icon and which one.
 */
package br.com.brivoro.timtorcedor.models;

import br.com.brivoro.timtorcedor.R;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PlayerInfo implements Serializable {

    private static final long serialVersionUID = 3044486980944776572L;
    private static final String CARTAO_VERMELHO = "cartao vermelho";
    private static final String CARTAO_AMARELO = "cartao amarelo";
    private static final String GOL = "gol";
    private static final String ENTRADA = "entrada";
    private static final String SAIDA = "saida";
    private static final String BANCO = "banco";
    private static final String EM_CAMPO = "em campo";

    @SerializedName("nome")
    public String name;

    @SerializedName("quantidade")
    public int quantidade;

    /**
     * Labels are matched without regard to case. A yellow card with quantidade above 1 switches to
     * the double-card icon, and "banco" and "saida" get icons only when quantidade is exactly 1.
     * Anything else returns 0.
     */
    public int getDrawableID() {

        if (name.equalsIgnoreCase(CARTAO_VERMELHO)) {
            return R.drawable.aovivo_escalacao_rc;

        } else if (name.equalsIgnoreCase(CARTAO_AMARELO)) {
            return quantidade > 1 ? R.drawable.aovivo_escalacao_y2c : R.drawable.aovivo_escalacao_yc;

        } else if (name.equalsIgnoreCase(GOL)) {
            return R.drawable.aovivo_escalacao_g;

        } else if (name.equalsIgnoreCase(BANCO) && quantidade == 1) {
            return R.drawable.aovivo_escalacao_si;

        } else if (name.equalsIgnoreCase(SAIDA) && quantidade == 1) {
            return R.drawable.aovivo_escalacao_so;

        } else {
            return 0;
        }
    }

    /**
     * False for "em campo", for any count of 0, and for "entrada" with exactly 1; "banco" with 1
     * gives true, and so does "entrada" with 2.
     */
    public boolean hasDrawable() {
        return (!name.equalsIgnoreCase(EM_CAMPO) && quantidade != 0) && (!name.equalsIgnoreCase(ENTRADA) || quantidade != 1);
    }

    /**
     * Maps each info kind to a drawable; getDrawableID makes its own string comparisons and does
     * not use this enum.
     */
    enum InfoImage {
        CARTAO_VERMELHO(R.drawable.aovivo_escalacao_rc),
        CARTAO_AMARELO(R.drawable.aovivo_escalacao_yc),
        GOL(R.drawable.aovivo_escalacao_g),
        ENTRADA(R.drawable.aovivo_escalacao_si),
        SAIDA(R.drawable.aovivo_escalacao_so);

        private int value;

        InfoImage(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

}
