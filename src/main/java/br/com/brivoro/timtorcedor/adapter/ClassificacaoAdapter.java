/*
 * Draws one standings row per Classificacao: team name, points, games, wins, draws, losses, goals
 * for and against, and goal balance, all set as text. A row is highlighted when the screen is
 * ClassificacaoActivity or LanceALanceActivity and the team's sigla matches the favourite team
 * held by TimTorcedorManager. A qualification colour, when present, tints the position, and an
 * arrow shows a rise or a fall. When more than one group is passed, the group label and the top
 * divider appear at the start of each block of timeNumberPerGroup rows.
 */
package br.com.brivoro.timtorcedor.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.TimTorcedorManager;
import br.com.brivoro.timtorcedor.activitys.ClassificacaoActivity;
import br.com.brivoro.timtorcedor.activitys.LanceALanceActivity;
import br.com.brivoro.timtorcedor.models.Classificacao;
import br.com.brivoro.timtorcedor.models.Grupo;

import java.util.List;

@SuppressLint("DefaultLocale")
public class ClassificacaoAdapter extends ArrayAdapter<Classificacao> {

	/**
	 * Rows per group, used to split positions into blocks. It must be above zero whenever more
	 * than one group is passed, or the modulo in setContentView throws.
	 */
	private int 					timeNumberPerGroup;

	private boolean 				hasGroup;
	private boolean 				isHome;

	private TimTorcedorManager 		manager;
	private List<Classificacao> 	datasource;

	private Activity 				ownerActivity;

	public ClassificacaoAdapter(Context context, List<Grupo> grupos, List<Classificacao> classificacaoArray, int timeNumberPerGroup, boolean isHome) {

		super(context, 0, classificacaoArray);

		this.timeNumberPerGroup = timeNumberPerGroup;
		datasource = classificacaoArray;

		this.isHome = isHome;
		// A single group, or none, counts as ungrouped, so the group label and divider are not
		// toggled per block.
		this.hasGroup = grupos.size() > 1;

		manager = TimTorcedorManager.getInstance(context);
		ownerActivity = (Activity) context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater currentViewInflater;
		currentViewInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with no parent and no reuse of convertView gives every row a fresh view, so
		// the highlight, colour and visibility set for one row never leak into another.
		View currentView = currentViewInflater.inflate(R.layout.adapter_classificacao, null);
		Classificacao classificacao = datasource.get(position);    	

		// Montando a visão do adapter
		setContentView(currentView, classificacao, position);

		return currentView;
	}

	private void setContentView(View itemView, Classificacao classificacao, int position) {

		TextView grupo = (TextView) itemView.findViewById(R.id.adapter_classificacao_grupo);
		TextView dividerTop = (TextView) itemView.findViewById(R.id.adapter_classificacao_divider_top);
		TextView posicaoIndicator = (TextView) itemView.findViewById(R.id.adapter_classificacao_posicao_indicator);
		TextView posicao = (TextView) itemView.findViewById(R.id.adapter_classificacao_posicao);
		TextView teamName = (TextView) itemView.findViewById(R.id.adapter_classificacao_time);
		TextView variacaoDePosicao = (TextView) itemView.findViewById(R.id.adapter_classificacao_variacao_de_posicao);
		ImageView variacaoDePosicaoImage = (ImageView) itemView.findViewById(R.id.adapter_classificacao_posicao_image);
		TextView pontos = (TextView) itemView.findViewById(R.id.adapter_classificacao_pts);
		TextView jogos = (TextView) itemView.findViewById(R.id.adapter_classificacao_j);
		TextView vitorias = (TextView) itemView.findViewById(R.id.adapter_classificacao_v);
		TextView empates = (TextView) itemView.findViewById(R.id.adapter_classificacao_e);
		TextView derrotas = (TextView) itemView.findViewById(R.id.adapter_classificacao_d);
		TextView golsPro = (TextView) itemView.findViewById(R.id.adapter_classificacao_gp);
		TextView golsContra = (TextView) itemView.findViewById(R.id.adapter_classificacao_gc);
		TextView saldoDeGols = (TextView) itemView.findViewById(R.id.adapter_classificacao_sg);

		posicao.setText(classificacao.posicao);
		teamName.setText(classificacao.team.shortName);
		pontos.setText(classificacao.pontosGanhos);
		jogos.setText(classificacao.numeroDeJogos);
		vitorias.setText(classificacao.numeroDeVitorias);
		empates.setText(classificacao.numeroDeEmpates);
		derrotas.setText(classificacao.numeroDeDerrotas);
		golsPro.setText(classificacao.golsPro);
		golsContra.setText(classificacao.golsContra);
		saldoDeGols.setText(classificacao.saldoDeGols);

		// Se a activity for da classificação realça o favorito
		if ((ownerActivity instanceof ClassificacaoActivity || ownerActivity instanceof LanceALanceActivity) && classificacao.team.sigla.equalsIgnoreCase(manager.team.sigla)) {
			// Fundo de destaque para o time favorito
			itemView.setBackgroundColor(ownerActivity.getResources().getColor(R.color.background_time_em_destaque));

			// Negrito na letra do time
			teamName.setTypeface(null, Typeface.BOLD);
		}

		if (classificacao.hasColor()) {

			// Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException
			// on text it cannot read.
			int posicaoColor = Color.parseColor(classificacao.cor);

			posicaoIndicator.setBackgroundColor(posicaoColor);
			posicao.setTextColor(posicaoColor);
			posicao.setTypeface(Typeface.DEFAULT_BOLD);

		}

		// Alterando a imagem caso exista infos sobre a variação de posição
		if (classificacao.variacaoDePosicaoPositiva.isEmpty() && classificacao.variacaoDePosicaoNegativa.isEmpty()) {
			variacaoDePosicaoImage.setVisibility(View.GONE);
			teamName.setVisibility(View.VISIBLE);
		}
		else if (!classificacao.variacaoDePosicaoPositiva.isEmpty()) {
			variacaoDePosicaoImage.setImageResource(R.drawable.ic_geral_seta_subiu);
			variacaoDePosicao.setText(classificacao.variacaoDePosicaoPositiva);	
		}
		else if (!classificacao.variacaoDePosicaoNegativa.isEmpty()) {
			variacaoDePosicaoImage.setImageResource(R.drawable.ic_geral_seta_desceu);
			variacaoDePosicao.setText(classificacao.variacaoDePosicaoNegativa);
		}

		// A view para ficar visivel somente para o primeiro elemento de um grupo
		if (hasGroup) {

			// Grupo e background
			if (position % timeNumberPerGroup == 0) {
				grupo.setVisibility(View.VISIBLE);
				dividerTop.setVisibility(View.VISIBLE);
			}
			else {
				grupo.setVisibility(View.GONE);
				dividerTop.setVisibility(View.GONE);
			}
		}
		else {
			// Fora da home, a linha superior aparece no primeiro elemento
			if (!isHome && position == 0)  {
				dividerTop.setVisibility(View.VISIBLE);
			}
		}

		// The label text is set on every row, but only the rows left visible show it.
		grupo.setText(classificacao.grupo);


	}

	@Override
	public int getCount() {
		return datasource.size();
	}

	public Classificacao getClassificacao(int position) {
		return datasource.get(position);
	}

	@Override
	public boolean isEnabled(int position) {
	    // Every row can be selected, including the ones without a group header.
	    return true;
	}
}
