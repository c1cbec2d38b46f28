/*
 * A ticket order as parsed by Gson: its code, ticket count, order date and time, value, and the
 * match's code, name, date and time, plus a ticket link. Every field is kept as an unparsed
 * string.
 */
package br.com.brivoro.timtorcedor.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class IngressoPedido implements Serializable {

    private static final long serialVersionUID = 2763605945564214733L;

    @SerializedName("codigo")
    public String codigo;

    /**
     * Stored as text, so any arithmetic on the quantity or the value needs an explicit parse
     * first.
     */
    @SerializedName("quantidade_ingresso")
    public String quantidadeIngresso;

    @SerializedName("data")
    public String data;

    @SerializedName("hora")
    public String hora;

    @SerializedName("valor")
    public String valor;

    @SerializedName("codigo_partida")
    public String codigoPartida;

    @SerializedName("url_ingresso")
    public String urlIngresso;

    @SerializedName("partida")
    public String partida;

    @SerializedName("data_partida")
    public String dataPartida;

    @SerializedName("hora_partida")
    public String horaPartida;
}
