/*
 * Pairs two TimeSejaTreinador values read from the "timeAssinante" and "timeVotacao" JSON keys,
 * with no logic of its own.
 */
package br.com.brivoro.timtorcedor.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HistoricoSejaTreinador implements Serializable {

    private static final long serialVersionUID = 5029822145566972655L;

    @SerializedName("timeAssinante")
    public TimeSejaTreinador timeAssinante;

    @SerializedName("timeVotacao")
    public TimeSejaTreinador timeVotacao;
}
