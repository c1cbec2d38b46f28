/*
 * A team's lineup. setupSubstituicoes flattens each Formacao's linked substitute into the
 * formacoes list, right after the player it replaced.
 */
package br.com.brivoro.timtorcedor.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Escalacao implements Serializable {

    private static final long serialVersionUID = -845029330449712606L;

    @SerializedName("time")
    public Team team;

    @SerializedName("formacoes")
    public List<Formacao> formacoes; //list of players

    public void setupSubstituicoes() {

        for (int i = 0; i < formacoes.size(); i++) {
            Formacao formacao = formacoes.get(i);

            if (formacao.hasSub()) {
                Formacao formacaoSub = formacao.formacaoIn;

                // The loop re-reads size() on each pass, so the inserted substitute is visited
                // next and its own substitute is inserted too; a second call inserts every
                // substitute again.
                formacoes.add(i + 1, formacaoSub);
            }
        }
    }
}
