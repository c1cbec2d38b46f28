/*
 * Match statistics parsed by Gson, with every figure kept as a string; getShots converts two of
 * them to numbers to derive a total.
 */
package br.com.brivoro.timtorcedor.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Estatisca implements Serializable {

    private static final long serialVersionUID = -5400790317886398617L;

    @SerializedName("attacks")
    public String attacks;

    @SerializedName("corners")
    public String corners;

    @SerializedName("dangerous_attacks")
    public String dangerousAttacks;

    @SerializedName("fouls")
    public String fouls;

    @SerializedName("free_kicks")
    public String freeKicks;

    @SerializedName("goal_kicks")
    public String goalKicks;

    @SerializedName("goals")
    public String goals;

    @SerializedName("offsides")
    public String offsides;

    @SerializedName("shots_wide")
    public String shotsWide;

    @SerializedName("shots_blocked")
    public String shotsBlocked;

    @SerializedName("shots_target")
    public String shotsTarget;

    @SerializedName("possession")
    public String possession;

    /**
     * The JSON keys for the card counts contain a space, unlike the underscore keys above.
     */
    @SerializedName("yellow cards")
    public String yellowCards;

    @SerializedName("red cards")
    public String redCards;

    /**
     * Adds shots on target and shots wide and leaves shotsBlocked out, so "5" and "3" give "8".
     */
    public String getShots() {
        int totalShots = getShotsFrom(shotsTarget) + getShotsFrom(shotsWide);
        return String.valueOf(totalShots);
    }

    /**
     * Null or empty counts as 0; any other non-numeric text makes Integer.valueOf throw
     * NumberFormatException.
     */
    public int getShotsFrom(String shots) {
        return (shots != null && !shots.isEmpty()) ? Integer.valueOf(shots) : 0;
    }

}
