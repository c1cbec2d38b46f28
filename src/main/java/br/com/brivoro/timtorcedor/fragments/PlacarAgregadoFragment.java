/*
 * Shows a two-legged tie as an aggregate score section plus one section each for the first and
 * second leg. Both Match objects come from the fragment arguments. The aggregate section is filled
 * first with the legs as passed; updateMatchOrder then sorts them by date before the per-leg
 * sections are filled. Each setViewJogo* method points the shared view fields at its own section's
 * views and then calls setInformations, which writes into whatever those fields last held, so the
 * lookups must come before that call. An exception while filling the sections hides the layout and
 * shows a no-data message instead.
 */
package br.com.brivoro.timtorcedor.fragments;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.TimTorcedorManager;
import br.com.brivoro.timtorcedor.helpers.AnalyticsHelper;
import br.com.brivoro.timtorcedor.models.Match;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PlacarAgregadoFragment extends Fragment {

    private TimTorcedorManager manager;

    private Activity ownerActivity;

    /**
     * These view fields are reassigned by each section method and hold the views of the last
     * section looked up, not one fixed set.
     */
    private TextView dateWeekday;
    private TextView date;
    private TextView time;
    private TextView scoreHome;
    /**
     * Assigned only by setViewJogoAgregado and written only on the aggregate path of
     * setInformations.
     */
    private TextView scorePenaltyHome;
    private TextView scoreVisitor;
    private TextView teamHome;
    private TextView scorePenaltyVisitor;
    private TextView teamVisitor;
    private TextView teamHomeLocale;
    private TextView teamVisitorLocale;
    /**
     * Swapped in place by updateMatchOrder, so after that call firstLeg is the earlier match.
     */
    private Match firstLeg;
    private Match secondLeg;
    private LinearLayout weekDate;
    private LinearLayout dateLayout;
    private LinearLayout placarContent;
    private static final String KEY_FIRST_LEG = "first_leg";
    private static final String KEY_SECOND_LEG = "second_leg";

    /**
     * The framework recreates a fragment through this no-argument constructor; the legs are then
     * read back from the arguments.
     */
    public PlacarAgregadoFragment() {
    }

    /**
     * Either leg may be passed first. updateMatchOrder puts them in date order before the per-leg
     * sections are filled. They are kept in the arguments, which a recreated fragment gets back.
     */
    public PlacarAgregadoFragment(Match firstLeg, Match secondLeg) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(KEY_FIRST_LEG, firstLeg);
        arguments.putSerializable(KEY_SECOND_LEG, secondLeg);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // A leg missing from the arguments comes back null, and the analytics call below
        // dereferences firstLeg outside the try block.
        firstLeg = (Match) getArguments().getSerializable(KEY_FIRST_LEG);
        secondLeg = (Match) getArguments().getSerializable(KEY_SECOND_LEG);

        View contentView = inflater.inflate(R.layout.fragment_placar_agregado, container, false);

        // The screen name is built by inserting the first leg's championship name into the
        // CLASSIFICACAO format.
        AnalyticsHelper.sendTracker(PlacarAgregadoFragment.this.ownerActivity, String.format(AnalyticsHelper.CLASSIFICACAO, firstLeg.temporada.campeonato.name));
        manager = TimTorcedorManager.getInstance(ownerActivity);

        try {
            // Runs before updateMatchOrder, so the aggregate's home side is the home team of the
            // leg passed first; true selects the summed score instead of a fixture date.
            setViewJogoAgregado(contentView, firstLeg, true);
            updateMatchOrder();
            // false lets a leg that is still a fixture show its date and time instead of a score.
            setViewJogoIda(contentView, firstLeg, false);
            setViewJogoVolta(contentView, secondLeg, false);
        }
        catch (Exception e) {
            setErroLayout(contentView);
        }

        return contentView;
    }

    public void setErroLayout(View view) {
          LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.fragment_placar_agregado);
          // INVISIBLE keeps the layout's space while the message is shown.
          linearLayout.setVisibility(View.INVISIBLE);

          TextView message = (TextView) view.findViewById(R.id.fragment_placar_agregado_sem_classificacao);
          message.setVisibility(View.VISIBLE);
    }

    public void updateMatchOrder() throws ParseException {
        // Both dates must be in day/month/year form; other text throws ParseException, which
        // onCreateView turns into the error layout.
        SimpleDateFormat sdf=new SimpleDateFormat("dd/MM/yyyy");
        Date dataFirstLeg = sdf.parse(firstLeg.dateMatch.date);
        Date dataSecondLeg = sdf.parse(secondLeg.dateMatch.date);

        // Swaps only when the first leg is strictly later; equal dates keep the order passed in.
        if (dataFirstLeg.after(dataSecondLeg)) {
            Match matchAux = secondLeg;
            secondLeg = firstLeg;
            firstLeg = matchAux;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ownerActivity = activity;
    }

    public void setViewJogoIda(View view, Match match, boolean isAgregado) {
         teamHome = (TextView) view.findViewById(R.id.fragment_placar_agregado_time_mandante_ida);
         teamHomeLocale =  (TextView) view.findViewById(R.id.fragment_placar_agregado_time_mandante_pais_ida);

         teamVisitor = (TextView) view.findViewById(R.id.fragment_placar_agregado_time_visitante_ida);
         teamVisitorLocale = (TextView) view.findViewById(R.id.fragment_placar_agregado_time_visitante_pais_ida);

         scoreHome = (TextView) view.findViewById(R.id.fragment_placar_agregado_placar_mandante_ida);
         scoreVisitor = (TextView) view.findViewById(R.id.fragment_placar_agregado_placar_visitante_ida);

         dateWeekday =  (TextView) view.findViewById(R.id.fragment_placar_agregado_data_weekday_ida);

         placarContent = (LinearLayout) view.findViewById(R.id.fragment_placar_agregado_placar_ida);
         weekDate = (LinearLayout) view.findViewById(R.id.fragment_placar_agregado_data_ida);

         dateLayout = (LinearLayout) view.findViewById(R.id.fragment_placar_agregado_ida);
         date = (TextView) view.findViewById(R.id.fragment_placar_agregado_dia_ida);
         time = (TextView) view.findViewById(R.id.fragment_placar_agregado_volta_ida);


        setInformations(match, isAgregado);
    }

    public void setViewJogoVolta(View view, Match match, boolean isAgregado) {
        teamHome = (TextView) view.findViewById(R.id.fragment_placar_agregado_time_mandante_volta);
        teamHomeLocale =  (TextView) view.findViewById(R.id.fragment_placar_agregado_time_mandante_pais_volta);

        teamVisitor = (TextView) view.findViewById(R.id.fragment_placar_agregado_time_visitante_volta);
        teamVisitorLocale = (TextView) view.findViewById(R.id.fragment_placar_agregado_time_visitante_pais_volta);

        scoreHome = (TextView) view.findViewById(R.id.fragment_placar_agregado_placar_mandante_volta);
        scoreVisitor = (TextView) view.findViewById(R.id.fragment_placar_agregado_placar_visitante_volta);

        dateWeekday =  (TextView) view.findViewById(R.id.fragment_placar_agregado_data_weekday_volta);

        placarContent = (LinearLayout) view.findViewById(R.id.fragment_placar_agregado_placar_volta);
        weekDate = (LinearLayout) view.findViewById(R.id.fragment_placar_agregado_data_volta);

        dateLayout = (LinearLayout) view.findViewById(R.id.fragment_placar_agregado_volta);
        date = (TextView) view.findViewById(R.id.fragment_placar_agregado_dia_volta);
        time = (TextView) view.findViewById(R.id.fragment_placar_agregado_volta_volta);


        setInformations(match, isAgregado);
    }

    /**
     * Only this section looks up the penalty views and the crests. Each crest shows the default
     * image until the loader finishes, and a missing team keeps it.
     */
    public void setViewJogoAgregado(View view, Match match, boolean isAgregado) {
        teamHome = (TextView) view.findViewById(R.id.fragment_placar_agregado_time_mandante);
        teamHomeLocale =  (TextView) view.findViewById(R.id.fragment_placar_agregado_time_mandante_pais);

        teamVisitor = (TextView) view.findViewById(R.id.fragment_placar_agregado_time_visitante);
        teamVisitorLocale = (TextView) view.findViewById(R.id.fragment_placar_agregado_time_visitante_pais);

        scoreHome = (TextView) view.findViewById(R.id.fragment_placar_agregado_placar_mandante);
        scoreVisitor = (TextView) view.findViewById(R.id.fragment_placar_agregado_placar_visitante);

        scorePenaltyHome = (TextView) view.findViewById(R.id.fragment_placar_agregado_placar_mandante_penalti);
        scorePenaltyVisitor = (TextView) view.findViewById(R.id.fragment_placar_agregado_placar_visitante_penalti);

        dateWeekday =  (TextView) view.findViewById(R.id.fragment_placar_agregado_data_weekday);

        placarContent = (LinearLayout) view.findViewById(R.id.fragment_placar_agregado_placar);
        // These four lookups use the second-leg date views; setViewJogoVolta runs later and sets
        // their final text and visibility.
        weekDate = (LinearLayout) view.findViewById(R.id.fragment_placar_agregado_data_volta);

        dateLayout = (LinearLayout) view.findViewById(R.id.fragment_placar_agregado_volta);
        date = (TextView) view.findViewById(R.id.fragment_placar_agregado_dia_volta);
        time = (TextView) view.findViewById(R.id.fragment_placar_agregado_volta_volta);


        ImageView escudoA = (ImageView) view.findViewById(R.id.fragment_placar_agregado_time_mandante_escudo);
        ImageView escudoB = (ImageView) view.findViewById(R.id.fragment_placar_agregado_time_visitante_escudo);

        escudoA.setImageDrawable(getResources().getDrawable(R.drawable.escudo_default));
        if (match.teamHome != null) {
            ImageLoader.getInstance().displayImage(match.teamHome.getEscudoUrl(manager.isTimTorcedor()), escudoA);
        }

        escudoB.setImageDrawable(getResources().getDrawable(R.drawable.escudo_default));
        if (match.teamVisitor != null) {
            ImageLoader.getInstance().displayImage(match.teamVisitor.getEscudoUrl(manager.isTimTorcedor()), escudoB);
        }


        setInformations(match, isAgregado);
    }

    public void setInformations(Match match, boolean isAgregado) {
        // A missing team shows "-", and "-" is also the abbreviation compared in the bold check
        // below.
        String timehome = "-";
        String timeHomeSigla = "-";
        if (match.teamHome!= null) {
            timehome = match.teamHome.shortName;
            timeHomeSigla = match.teamHome.sigla;
        }

        String timeVisitor = "-";
        String timeVisitorSigla = "-";
        if (match.teamVisitor != null) {
            timeVisitor = match.teamVisitor.shortName;
            timeVisitorSigla = match.teamVisitor.sigla;
        }

        teamHome.setText(timehome);
        teamVisitor.setText(timeVisitor);

        // Bolds the side whose abbreviation matches the manager's team, ignoring case; the else-if
        // means at most one name is bolded, and home wins if both match.
        if (manager.team.sigla.equalsIgnoreCase(timeHomeSigla)) {
            teamHome.setTypeface(null, Typeface.BOLD);
        }
        else if (manager.team.sigla.equalsIgnoreCase(timeVisitorSigla)) {
            teamVisitor.setTypeface(null, Typeface.BOLD);
        }

        // Country labels are set and shown only for international matches and only for teams that
        // are present; otherwise they keep their layout state.
        if (match != null && match.isInternational()) {
            if (match.teamHome != null) {
                teamHomeLocale.setText(match.teamHome.originCountry());
                teamHomeLocale.setVisibility(View.VISIBLE);
            }
            if (match.teamVisitor != null) {
                teamVisitorLocale.setText(match.teamVisitor.originCountry());
                teamVisitorLocale.setVisibility(View.VISIBLE);
            }

        }

        if (match != null) {
            // A leg that is still a fixture, shown in its own section, gets date and time with the
            // score hidden; the aggregate section always takes the score branch.
            if (match.isFixture() && !isAgregado) {
                placarContent.setVisibility(View.INVISIBLE);
                weekDate.setVisibility(View.INVISIBLE);

                dateLayout.setVisibility(View.VISIBLE);
                date.setText(match.dateMatch.styledDate());
                time.setText(match.dateMatch.time);
            } else {
                placarContent.setVisibility(View.VISIBLE);
                weekDate.setVisibility(View.VISIBLE);

                dateLayout.setVisibility(View.INVISIBLE);


                if (isAgregado) {
                    // Adds each side's goals over both legs, with home and away swapped in
                    // secondLeg. For example, first leg 2-1 and second leg 1-0 give home 2+0=2 and
                    // visitor 1+1=2. parseInt throws on a non-numeric score, which leads to the
                    // error layout.
                    Integer scoreHomeFinal = Integer.parseInt(firstLeg.homeScore())
                            + Integer.parseInt(secondLeg.visitorScore());
                    Integer scoreVisitorFinal = Integer.parseInt(firstLeg.visitorScore())
                            + Integer.parseInt(secondLeg.homeScore());

                    scoreHome.setText(scoreHomeFinal.toString());
                    scoreVisitor.setText(scoreVisitorFinal.toString());

                    // The shootout belongs to the later leg, which may be either one; in secondLeg the
                    // sides are swapped, as in the sums above.
                    if (match.hasPenalty()) {
                        scorePenaltyHome.setText(match.penaltyHome());
                        scorePenaltyVisitor.setText(match.penaltyVisitor());
                    } else if (secondLeg.hasPenalty()) {
                        scorePenaltyHome.setText(secondLeg.penaltyVisitor());
                        scorePenaltyVisitor.setText(secondLeg.penaltyHome());
                    }
                }
                else {
                    // Each leg section shows its own date and score, with no swapping.
                    dateWeekday.setText(match.dateMatch.styledDate());
                    scoreHome.setText(match.homeScore());
                    scoreVisitor.setText(match.visitorScore());
                }
            }
        }
    }
}
