/*
 * Holds a match score split into first half, regulation time, extra time and penalty shootout,
 * each as a PartialScore. The display methods add extra time to regulation goals and report
 * shootout counts on their own.
 */
package br.com.brivoro.timtorcedor.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Score implements Serializable {
	
	private static final long serialVersionUID = -8085744138689305938L;
	
	@SerializedName("placar1Tempo") public PartialScore primeiroTempo;
	@SerializedName("placarFinal") 	public PartialScore tempoNormal;
	@SerializedName("placarTempoExtra") public PartialScore prorrogacao;
	@SerializedName("placarPenalti") public PartialScore penaltis;
	
	/**
	 * True when either side scored at least one shootout goal, so a 0–0 shootout counts as no
	 * penalties.
	 */
	public boolean hasPenalty() {
		return penaltis.home > 0 || penaltis.visitor > 0;
	}
	
	/**
	 * Negative extra-time values are skipped: regulation 2 plus extra -1 gives "2", plus extra 1
	 * gives "3".
	 */
	public String home() {
		int finalScore = tempoNormal.home;
		if (prorrogacao.home >= 0) {
			finalScore += prorrogacao.home;
		}
		
		return String.valueOf(finalScore);
	}
	
	public String visitor() {
		
		int finalScore = tempoNormal.visitor;
		if (prorrogacao.visitor >= 0) {
			finalScore += prorrogacao.visitor;
		}
		
		return String.valueOf(finalScore);
	}
	
	public String penaltyHome() {
		return String.valueOf(penaltis.home);
	}
	
	public String penaltyVisitor() {
		return String.valueOf(penaltis.visitor);
	}
}
