/*
 * One row of a standings table, filled by Gson: a Team plus its position, points, games, wins,
 * draws, losses, goals and position changes, all kept as the strings the JSON sends.
 */
package br.com.brivoro.timtorcedor.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Classificacao implements Serializable {

    private static final long serialVersionUID = 2371916120724744601L;

    @SerializedName("id")
    public int identifier;

    @SerializedName("ranking")
    public String posicao;

    @SerializedName("time")
    public Team team;

    @SerializedName("pontos")
    public String pontosGanhos;

    @SerializedName("jogos")
    public String numeroDeJogos;

    @SerializedName("jogos_ganhos")
    public String numeroDeVitorias;

    @SerializedName("jogos_empates")
    public String numeroDeEmpates;

    @SerializedName("jogos_perdidos")
    public String numeroDeDerrotas;

    @SerializedName("gols_pro")
    public String golsPro;

    @SerializedName("gols_contra")
    public String golsContra;

    @SerializedName("saldo_gols")
    public String saldoDeGols;
    
    @SerializedName("variacaoDePosicaoPositiva")
    public String variacaoDePosicaoPositiva;

    @SerializedName("variacaoDePosicaoNegativa")
    public String variacaoDePosicaoNegativa;
    
    /**
     * Read by hasColor, which treats only a value of exactly seven characters as a usable color.
     */
    @SerializedName("cor")
    public String cor;

    @SerializedName("grupo")
    public String grupo;

    /**
     * Returns false for null and for any other length, including a six-character value, so callers
     * can skip coloring the row.
     */
    public boolean hasColor(){
    	return (cor!=null && cor.length()==7);
    }
}
