/*
 * Binds a list of matches to list rows, filling team names and then either the score or the
 * kickoff date depending on the match state. The shared manager's team code decides which side is
 * shown in bold, and the isFromTemporada flag decides where the championship name appears. The
 * list is kept in this class rather than passed to the ArrayAdapter superclass, so getCount,
 * getView and getMatch all read the datasource field.
 */
package br.com.brivoro.timtorcedor.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.TimTorcedorManager;
import br.com.brivoro.timtorcedor.models.Match;

import java.util.List;

public class JogosAdapter extends ArrayAdapter<Match> {

	private LayoutInflater inflater;
	private List<Match> datasource;
	private boolean isFromTemporada;
	/**
	 * Shared singleton whose team field marks the user's own club; its sigla must be non-null
	 * whenever a row is bound.
	 */
	private TimTorcedorManager manager;

	public JogosAdapter(Context context, List<Match> jogoArray, boolean isFromTemporada) {
		// No list goes to the superclass, so its internal storage stays empty and the count and
		// the items come only from datasource.
		super(context, 0);
		this.manager = TimTorcedorManager.getInstance(context);
		this.inflater = LayoutInflater.from(context);
		this.datasource = jogoArray;
		this.isFromTemporada = isFromTemporada;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		// A null list gives zero rows through getCount, so this guard only matters if getView is
		// called directly; the row then keeps the layout's defaults.
		Match match = null;
		if (datasource != null){
			match = datasource.get(position);
		}
		View itemView = inflater.inflate(R.layout.adapter_jogo, parent, false);
		setContentView(itemView, match);
		return itemView;
	}

	private void setContentView(View itemView, Match match) {
		if (match != null){
			// Campeonato and Date
			TextView campeonatoAndDate = (TextView) itemView.findViewById(R.id.adapter_jogo_temporada);
			// Time Mandante
			TextView teamHome = (TextView) itemView.findViewById(R.id.adapter_jogo_time_mandante);
			TextView teamHomeLocale = (TextView) itemView.findViewById(R.id.adapter_jogo_time_mandante_pais);
			// Time Visitante
			TextView teamVisitor = (TextView) itemView.findViewById(R.id.adapter_jogo_time_visitante);
			TextView teamVisitorLocale = (TextView) itemView.findViewById(R.id.adapter_jogo_time_visitante_pais);
			// Placar
			TextView scoreHome = (TextView) itemView.findViewById(R.id.adapter_jogo_placar_mandante);
			TextView scoreVisitor = (TextView) itemView.findViewById(R.id.adapter_jogo_placar_visitante);
			// Placar Penalti
			TextView scorePenaltyHome = (TextView) itemView.findViewById(R.id.adapter_jogo_placar_mandante_penalti);
			TextView scorePenaltyVisitor = (TextView) itemView.findViewById(R.id.adapter_jogo_placar_visitante_penalti);
			// Content Data
			TextView dateWeekday = (TextView) itemView.findViewById(R.id.adapter_jogo_data_weekday);
			TextView dateTime = (TextView) itemView.findViewById(R.id.adapter_jogo_data_horario);
			TextView dateCampeonato = (TextView) itemView.findViewById(R.id.adapter_jogo_data_campeonato);
			// Content Data and Placar
			LinearLayout dateContent = (LinearLayout) itemView.findViewById(R.id.adapter_jogo_data);
			LinearLayout placarContent = (LinearLayout) itemView.findViewById(R.id.adapter_jogo_placar);


			// A missing team shows a dash as its name and uses a dash as its code, so the bold
			// check below matches it only if the manager's code is itself a dash.
			String timehome = "-";
			String timeHomeSigla = "-";
			if (match.teamHome != null){
				timehome =  match.teamHome.shortName;
				timeHomeSigla = match.teamHome.sigla;
			}
			String timeVisitor = "-";
			String timeVisitorSigla = "-";
			if (match.teamVisitor != null){
				timeVisitor = match.teamVisitor.shortName;
				timeVisitorSigla = match.teamVisitor.sigla;
			}

			teamHome.setText(timehome);
			teamVisitor.setText(timeVisitor);


			// Home is checked first, so if both codes equal the user's team, only the home name
			// turns bold.
			if (manager.team.sigla.equalsIgnoreCase(timeHomeSigla)){
				teamHome.setTypeface(null, Typeface.BOLD);
			}
			else if (manager.team.sigla.equalsIgnoreCase(timeVisitorSigla)){
				teamVisitor.setTypeface(null, Typeface.BOLD);
			}


			// Country labels are filled and made visible only for international matches, and only
			// for the sides that are present.
			if (match != null && match.isInternational()){
				if (match.teamHome != null){
					teamHomeLocale.setText(match.teamHome.originCountry());
					teamHomeLocale.setVisibility(View.VISIBLE);
				}

				if (match.teamVisitor != null){
					teamVisitorLocale.setText(match.teamVisitor.originCountry());
					teamVisitorLocale.setVisibility(View.VISIBLE);
				}
			}

			// Verifica se existe jogo
			if (match != null){
				// Finished matches swap the date panel for the score panel; penalty scores are
				// written only when the match had a shootout.
				if (match.hasFinished()){	
					dateContent.setVisibility(View.GONE);
					placarContent.setVisibility(View.VISIBLE);

					scoreHome.setText(match.homeScore());
					scoreVisitor.setText(match.visitorScore());

					if (match.hasPenalty()){
						scorePenaltyHome.setText(match.penaltyHome());
						scorePenaltyVisitor.setText(match.penaltyVisitor());
					}

					// The top label first gets the styled date, and in season view it is then
					// overwritten with the championship-and-date text.
					campeonatoAndDate.setText(match.dateMatch.styledDate());
					if (isFromTemporada){
						campeonatoAndDate.setText(match.campeonatoAndDate());
					}
				}
				else{
					// For an upcoming match the top label ends up hidden in both views: in season
					// view the championship name moves into the date panel, which needs
					// match.temporada.campeonato to be set, and otherwise that field is hidden as
					// well.
					placarContent.setVisibility(View.GONE);
					dateContent.setVisibility(View.VISIBLE);

					dateWeekday.setText(match.dateMatch.styledDate());
					dateTime.setText(match.dateMatch.time);
					if (isFromTemporada){
						campeonatoAndDate.setVisibility(View.GONE);
						dateCampeonato.setVisibility(View.VISIBLE);
						dateCampeonato.setText(match.temporada.campeonato.name);
					}
					else {
						dateCampeonato.setVisibility(View.GONE);
					}

					if (!isFromTemporada){
						campeonatoAndDate.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	@Override
	public int getCount() {
		return datasource == null ? 0 : datasource.size();
	}

	/**
	 * Reads the list directly, so it needs a non-null list and a position below getCount.
	 */
	public Match getMatch(int position) {
		return datasource.get(position);
	}

}
