/*
 * Shows the next match for the coach feature. On view creation it requests the next-match JSON.
 * The nested handler then either fills the team names, crests, championship, date and place and
 * wires four buttons, or asks the owning MainActivity to switch to the live screen when the
 * response's scenario marks a live match. A loading stub shows while the request runs, and a retry
 * view appears on network or parse failure; tapping retry calls tryAgain, which repeats the same
 * request. The parsed Match sits in a field shared by the handler and the button listeners, which
 * read it at click time.
 */
package br.com.brivoro.timtorcedor.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.TimTorcedorManager;
import br.com.brivoro.timtorcedor.activitys.MainActivity;
import br.com.brivoro.timtorcedor.activitys.SejaTreinadorFormacaoActivity;
import br.com.brivoro.timtorcedor.activitys.SejaTreinadorFormacoesActivity;
import br.com.brivoro.timtorcedor.activitys.SejaTreinadorHistoricoActivity;
import br.com.brivoro.timtorcedor.helpers.ConfigHelper;
import br.com.brivoro.timtorcedor.helpers.DialogHelpers;
import br.com.brivoro.timtorcedor.helpers.LoadingHelper;
import br.com.brivoro.timtorcedor.helpers.RoundedCustomButton;
import br.com.brivoro.timtorcedor.helpers.SharedPreferencesHelper;
import br.com.brivoro.timtorcedor.helpers.TryAgainHelper;
import br.com.brivoro.timtorcedor.models.Match;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;

public class SejaTreinadorV2Fragment extends Fragment implements TryAgainHelper.OnClickToTryAgain {

    private ViewStub internetFailureViewStub;
    private ViewStub loadingViewStub;
    /**
     * Requests are issued with ownerActivity as their context, and onDestroy passes that same
     * context to cancelRequests to drop any still pending.
     */
    AsyncHttpClient client = new AsyncHttpClient();

    private ImageView imageTeamAEscudo;
    private ImageView imageTeamBEscudo;
    private TextView teamAName;
    private TextView teamBName;
    private TextView campeonatoName;
    private TextView dateMatch;
    private TextView local;

    /**
     * Set only when a response carries a non-null "proximojogo". A later response without that key
     * leaves the previous value in place, and the button listeners serialize whatever value it
     * holds when clicked.
     */
    private Match match;
    private ImageLoader imageLoader;

    private RoundedCustomButton customButtomMontarTime;
    private RoundedCustomButton customButtomParcialGalera;
    private RoundedCustomButton customButtomUltimoTime;
    private RoundedCustomButton customButtomHistorico;
    private MainActivity ownerActivity;
    private TimTorcedorManager manager;
    private SharedPreferencesHelper sharedPreferences;

    /**
     * Relies on onAttach having stored ownerActivity, since the manager, the preferences and the
     * tutorial dialog all take it as their context. Views and stubs are looked up before the
     * request is sent, so the asynchronous handler callbacks find every field filled.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        manager = TimTorcedorManager.getInstance(ownerActivity);

        setHasOptionsMenu(true);

        View contentView = inflater.inflate(R.layout.fragment_seja_treinador_v2, container, false);

        sharedPreferences = SharedPreferencesHelper.getInstance(ownerActivity);

        // The tutorial dialog opens only while the preference reports it as not yet shown; nothing
        // in this method marks it as shown.
        if (!sharedPreferences.wasTutorialSejaTreinadorShown()) {
            DialogHelpers.createTutorialTreinadorDialog(ownerActivity);
        }

        getViewsByID(contentView);

        getLoadingStubViews(contentView, R.id.fragment_seja_treinador_v2_loading);

        getErrorStubViews(contentView, R.id.fragment_seja_treinador_v2_internet_failure);

        loadNextMatch();

        return contentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast ties this fragment to MainActivity: attaching it to any other activity throws
        // ClassCastException here.
        ownerActivity = (MainActivity) activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true asks that requests already running for this context be interrupted, not
        // only queued ones dropped.
        client.cancelRequests(ownerActivity, true);
    }

    private void getLoadingStubViews(View contentView, int idR) {
        loadingViewStub = LoadingHelper.loadBallAnimation(contentView, idR, ownerActivity);
    }

    private void getErrorStubViews(View contentView, int idStubView) {

        internetFailureViewStub = (ViewStub) contentView.findViewById(idStubView);

        internetFailureViewStub.setLayoutResource(R.layout.internet_failure);

        // Inflating the stub at once puts the retry view in its place in the layout. Later
        // setVisibility calls on the stub are forwarded by ViewStub to that inflated view, and the
        // handler relies on this to show and hide it.
        TryAgainHelper tryAgainView = (TryAgainHelper) internetFailureViewStub.inflate();

        // Registers this fragment so that a tap on the retry view runs tryAgain.
        tryAgainView.setOnClickToTryAgain(this);
    }

    private void getViewsByID(View contentView) {

        imageTeamAEscudo = (ImageView) contentView.findViewById(R.id.fragment_seja_treinador_v2_escudo_a);
        imageTeamBEscudo = (ImageView) contentView.findViewById(R.id.fragment_seja_treinador_v2_escudo_b);

        teamAName = (TextView) contentView.findViewById(R.id.fragment_seja_treinador_v2_time_a);
        teamBName = (TextView) contentView.findViewById(R.id.fragment_seja_treinador_v2_time_b);
        campeonatoName = (TextView) contentView.findViewById(R.id.fragment_seja_treinador_v2_campeonato);
        dateMatch = (TextView) contentView.findViewById(R.id.fragment_seja_treinador_v2_date);
        local = (TextView) contentView.findViewById(R.id.fragment_seja_treinador_v2_local);

        // The four buttons are created from stubs here, but they get their labels, icons,
        // backgrounds and listeners only in setButtons, after a match has loaded.
        customButtomMontarTime = RoundedCustomButton.initWithStub(contentView, R.id.fragment_seja_treinador_v2_montar_meu_time);

        customButtomParcialGalera = RoundedCustomButton.initWithStub(contentView, R.id.fragment_seja_treinador_v2_parcial_time);

        customButtomUltimoTime = RoundedCustomButton.initWithStub(contentView, R.id.fragment_seja_treinador_v2_ultimo_time);

        customButtomHistorico = RoundedCustomButton.initWithStub(contentView, R.id.fragment_seja_treinador_v2_historico);
    }

    /**
     * Called from loadMatchView on every successful load, so the listeners are set again each
     * time. Each listener reads the match field when clicked, not when it is set.
     */
    private void setButtons() {

        customButtomMontarTime.setLabel(getString(R.string.montar_meu_time), getResources().getColor(R.color.white));
        customButtomMontarTime.setIcon(getResources().getDrawable(R.drawable.treinador_bt_meio));
        customButtomMontarTime.setCustomBackGround(getResources().getDrawable(R.drawable.border_around_team));
        customButtomMontarTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ownerActivity, SejaTreinadorFormacaoActivity.class);
                Bundle extra = new Bundle();
                // The match travels serialized inside a nested Bundle stored as one extra, so the
                // target activity must read that Bundle first and then the match from it.
                extra.putSerializable(SejaTreinadorFormacaoActivity.BUNDLE_SEJA_TREINADOR_MATCH, match);
                intent.putExtra(SejaTreinadorFormacaoActivity.EXTRA_SEJA_TREINADOR_MATCH, extra);
                ownerActivity.startActivity(intent);

            }
        });

        customButtomParcialGalera.setLabel(getString(R.string.ver_parcial_galera), getResources().getColor(R.color.team_text_default));
        customButtomParcialGalera.setIcon(getResources().getDrawable(R.drawable.sejatreinador_galera));
        customButtomParcialGalera.setCustomBackGround(getResources().getDrawable(R.drawable.border_around_white));
        customButtomParcialGalera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ownerActivity, SejaTreinadorFormacoesActivity.class);
                Bundle extra = new Bundle();
                extra.putSerializable(SejaTreinadorFormacoesActivity.BUNDLE_SEJA_TREINADOR_MATCH, match);
                intent.putExtra(SejaTreinadorFormacoesActivity.EXTRA_SEJA_TREINADOR_MATCH, extra);
                // This button and the one labelled ultimo_time open the same activity. The int
                // extra, 1 here and 0 there, is the only thing that tells them apart.
                intent.putExtra(SejaTreinadorFormacoesActivity.EXTRA_SEJA_TREINADOR_INT_POS, 1);
                ownerActivity.startActivity(intent);
            }
        });

        customButtomUltimoTime.setLabel(getString(R.string.ultimo_time), getResources().getColor(R.color.team_text_default));
        customButtomUltimoTime.setIcon(getResources().getDrawable(R.drawable.sejatreinador_ultimo));
        customButtomUltimoTime.setCustomBackGround(getResources().getDrawable(R.drawable.border_around_white));
        customButtomUltimoTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ownerActivity, SejaTreinadorFormacoesActivity.class);
                Bundle extra = new Bundle();
                extra.putSerializable(SejaTreinadorFormacoesActivity.BUNDLE_SEJA_TREINADOR_MATCH, match);
                intent.putExtra(SejaTreinadorFormacoesActivity.EXTRA_SEJA_TREINADOR_MATCH, extra);
                intent.putExtra(SejaTreinadorFormacoesActivity.EXTRA_SEJA_TREINADOR_INT_POS, 0);
                ownerActivity.startActivity(intent);
            }
        });

        customButtomHistorico.setLabel(getString(R.string.historico), getResources().getColor(R.color.team_text_default));
        customButtomHistorico.setIcon(getResources().getDrawable(R.drawable.sejatreinador_historico));
        customButtomHistorico.setCustomBackGround(getResources().getDrawable(R.drawable.border_around_white));
        customButtomHistorico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The history screen gets no match extra, unlike the other three buttons.
                Intent intent = new Intent(ownerActivity, SejaTreinadorHistoricoActivity.class);
                ownerActivity.startActivity(intent);
            }
        });
    }

    private void loadNextMatch() {

        // The URL depends on the manager's isTimTorcedor flag, as do the crest URLs in
        // loadMatchView.
        String url = ConfigHelper.nextMatchUrl(manager.isTimTorcedor());

        // Returns at once; the outcome arrives later through the NextMatchResponseHandler
        // callbacks on the main thread.
        client.get(ownerActivity, url, new NextMatchResponseHandler());
    }

    /**
     * Reads the teams, date and place straight from the match. When called from onSuccess, a null
     * match throws at the first field access, and the catch there turns that into the retry view.
     */
    public void loadMatchView(Match match) {
        loadingViewStub.setVisibility(View.GONE);

        internetFailureViewStub.setVisibility(View.GONE);

        setButtons();

        teamAName.setText(match.teamHome.shortName);
        teamBName.setText(match.teamVisitor.shortName);
        campeonatoName.setText(match.campeonatoAndRodada());
        dateMatch.setText(match.dateMatch.fullDate());
        local.setText(match.locale);

        // The crests load asynchronously through Universal Image Loader's shared instance into the
        // two ImageViews.
        imageLoader = ImageLoader.getInstance();

        imageLoader.displayImage(match.teamHome.getEscudoUrl(manager.isTimTorcedor()), imageTeamAEscudo);

        imageLoader.displayImage(match.teamVisitor.getEscudoUrl(manager.isTimTorcedor()), imageTeamBEscudo);
    }


    @Override
    public void tryAgain() {
        loadNextMatch();
    }

    class NextMatchResponseHandler extends JsonHttpResponseHandler {
        @Override
        public void onStart() {
            super.onStart();
            // Shows the loading animation for every request, including retries; onFailure or
            // loadMatchView hides it again.
            loadingViewStub.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {
            super.onFailure(statusCode, headers, responseBody, e);

            loadingViewStub.setVisibility(View.GONE);
            internetFailureViewStub.setVisibility(View.VISIBLE);
        }


        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
            super.onSuccess(statusCode, headers, responseBody);
            try {
                Gson gson = new Gson();

                // Throws when the body is not a JSON object; the catch below turns that into the
                // failure view.
                JsonObject content = new JsonParser().parse(responseBody).getAsJsonObject();

                JsonElement elementMatch = content.get("proximojogo");

                // Both checks are needed: get returns Java null for a missing key and JsonNull for
                // an explicit null. In either case the match field is left unchanged.
                if (!(elementMatch instanceof JsonNull) && elementMatch != null)
                    match = gson.fromJson(elementMatch, Match.class);

                JsonElement element = content.get("cenario");
                // "cenario" equal to "jogo" (any case) means a live match. The activity swaps to
                // the live screen and this fragment's views are left as they are.
                if (!(element instanceof JsonNull) && element != null) {
                    Log.d("Cenario >>> ", element.getAsString());

                    // Any other non-null scenario value falls through to showing the match, the
                    // same as when the key is absent.
                    if (!element.getAsString().equalsIgnoreCase(ConfigHelper.CENARIO_AO_VIVO)) {
                        loadMatchView(match);
                        return;
                    } else {
                        ownerActivity.replaceToSejaTreinadorAoVivo();
                        return;
                    }
                }

                // Reached only when "cenario" is absent or JSON null.
                loadMatchView(match);
            } catch (Exception e) {
                // Any exception from parsing or from filling the views ends here and is reported
                // through onFailure, the same way as a network failure.
                onFailure(statusCode, headers, responseBody, e);

                loadingViewStub.setVisibility(View.GONE);
                internetFailureViewStub.setVisibility(View.VISIBLE);
            }
        }
    }
}
