/*
 * A fixture or result parsed by Gson, with home and visitor teams, date, venue, status, and
 * PartialScore objects for full time, first half, extra time and penalties. A score of -1 means no
 * score. homeScore and visitorScore prefer the extra-time value over the full-time one.
 */
package br.com.brivoro.timtorcedor.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Match implements Serializable {
    private static final long serialVersionUID = 3941409807528582351L;

    private static final String HAS_FINISHED = "Played";
    private static final String FIXTURE = "Fixture";
    private static final String LOCALE_DEFAULT = "Brasil";

    @SerializedName("id")
    public int identifier;

    @SerializedName("rodada")
    public String rodada;

    @SerializedName("tipoRodada")
    public String rodadaType;

    @SerializedName("temporada")
    public Temporada temporada;

    @SerializedName("data")
    public DateTim dateMatch;

    @SerializedName("local")
    public String locale;

    @SerializedName("cidade")
    public String city;

    @SerializedName("timeA")
    public Team teamHome;

    @SerializedName("timeB")
    public Team teamVisitor;

    @SerializedName("status")
    public String status; //Fixture(nao comecou ainda) / Played(ja terminou)

    @SerializedName("jogo")
    public String gameNumber;

    @SerializedName("placarFinal")
    public PartialScore finalScore;

    @SerializedName("placar1Tempo")
    public PartialScore primeiroTempo;

    @SerializedName("placarTempoExtra")
    public PartialScore prorrogacao;

    @SerializedName("placarPenalti")
    public PartialScore penaltis;

    @SerializedName("estatisticas")
    public Statistics statistics;


    /**
     * Joins the name from temporada.campeonato and the day and month from DateTim.dayAndMonth,
     * with a space between them.
     */
    public String campeonatoAndDate() {

        return String.format("%s %s", temporada.campeonato.name, dateMatch.dayAndMonth());
    }

    public String campeonatoAndRodada() {
        return temporada.campeonato.name;
    }

    /**
     * Compares with "Played" without regard to case; isFixture does the same with "Fixture", so a
     * status matching neither makes both return false.
     */
    public boolean hasFinished() {
        return status.equalsIgnoreCase(HAS_FINISHED);
    }

    public boolean isFixture() {
        return status.equalsIgnoreCase(FIXTURE);
    }

    /**
     * A positive penalty count on either side counts as a shootout; 0 and -1 do not.
     */
    public boolean hasPenalty(){
        return (penaltis.home > 0 || penaltis.visitor > 0);
    }

    /**
     * Starts from the full-time score and switches to the extra-time score when that is 0 or more.
     * Full time 1 with extra time -1 gives "1"; extra time 2 gives "2"; a final -1 shows " - ".
     */
    public String homeScore() {
        int finalScore = this.finalScore.home;
        if (prorrogacao.home >= 0) finalScore = prorrogacao.home;
        return (finalScore == -1) ? " - " : String.valueOf(finalScore);
    }

    public String visitorScore() {
        int finalScore = this.finalScore.visitor;
        if (prorrogacao.visitor >= 0) finalScore = prorrogacao.visitor;
        return (finalScore == -1) ? " - " : String.valueOf(finalScore);
    }

    public String penaltyHome() {
        return String.valueOf(penaltis.home);
    }

    public String penaltyVisitor() {
        return String.valueOf(penaltis.visitor);
    }

    public boolean isInternational() {
        boolean isInternationalMatch = false;

        // Needs a temporada and a non-null locale, so a null temporada or a null locale counts as
        // domestic, as does "Brasil" in any case.
        if (temporada != null && temporada.campeonato.locale != null && !temporada.campeonato.locale.equalsIgnoreCase(LOCALE_DEFAULT)) {
            isInternationalMatch = true;
        }

        return isInternationalMatch;
    }

}
