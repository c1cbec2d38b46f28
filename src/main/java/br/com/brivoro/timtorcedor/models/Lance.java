/*
 * One play-by-play entry with its comment text, minute, extra minutes and a short event code. The
 * helpers turn the minute into a per-half display value and the code into an icon resource.
 */
package br.com.brivoro.timtorcedor.models;

import android.util.Log;

import br.com.brivoro.timtorcedor.R;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Lance implements Serializable {

    private static final long serialVersionUID = -8326815647144536964L;
    private static final String CARTAO_AMARELO = "yc";
    private static final String CARTAO_VERMELHO = "rc";
    private static final String GOL = "g";
    private static final String SUBS = "si";
    private static final String CARTAO_AMARELO_DUPLO = "y2c";
    private static final String GOL_CONTRA = "og";
    private static final String GOL_PENALTI = "pg";

    @SerializedName("comentario")
    public String text;

    @SerializedName("minutoTempo")
    public int time;

    @SerializedName("minutoExtra")
    public int extraTime;

    @SerializedName("codigo")
    public String code;

    @SerializedName("tipo")
    public String type;

    /**
     * Minute 0 gives an empty string. Minutes past 45 are reduced by 45 so the second half
     * restarts the count, and then extra time is added: time 50 with extraTime 2 gives "7", and
     * time 45 with extraTime 3 gives "48".
     */
    public String getFormartedTime() {
        String s;
        int correctMinute = time;
        if (correctMinute == 0) {
            s = "";
        } else {
            if (time > 45) {
                correctMinute = correctMinute - 45;
            }
            s = String.valueOf(correctMinute + extraTime);
        }

        return s;
    }

    /**
     * Compares the code without regard to case; a code that matches none of the constants,
     * including an empty one, returns 0 in place of a resource id.
     */
    public int getDrawableID() {

        Log.d("TIPO DO COMENTARIO >>> ", code);

        if (code.equalsIgnoreCase(CARTAO_VERMELHO)) {
            return R.drawable.aovivo_lance_rc;

        } else if (code.equalsIgnoreCase(CARTAO_AMARELO)) {
            return R.drawable.aovivo_lance_yc;

        } else if (code.equalsIgnoreCase(CARTAO_AMARELO_DUPLO)) {
            return R.drawable.aovivo_lance_y2c;

        } else if (code.equalsIgnoreCase(GOL)) {
            return R.drawable.aovivo_lance_g;

        } else if (code.equalsIgnoreCase(GOL_CONTRA)) {
            return R.drawable.aovivo_lance_og;

        } else if (code.equalsIgnoreCase(GOL_PENALTI)) {
            return R.drawable.aovivo_lance_pg;

        } else if (code.equalsIgnoreCase(SUBS)) {
            return R.drawable.aovivo_lance_si;

        } else {
            return 0;
        }
    }

    /**
     * Only checks that the code is not empty, so an unknown code passes here even though
     * getDrawableID returns 0 for it.
     */
    public boolean hasDrawable() {
        return !this.code.isEmpty();
    }

}
