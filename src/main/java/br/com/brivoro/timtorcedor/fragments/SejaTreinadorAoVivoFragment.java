/*
 * Shows the match in progress, fetched from the home endpoint, with both teams' names and crests
 * and a button that opens LanceALanceActivity for it. onCreateView looks up the views and sets the
 * button's listener, then loadMatch builds the request from the stored phone, token and pincode.
 * LoadMatchResponseHandler turns the JSON response into a Scenario, stores its match, fills the
 * views and enables the button. On failure, or on any error while doing this, it only hides the
 * progress bar. The owner activity must be a MainActivity.
 */
package br.com.brivoro.timtorcedor.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.TimTorcedorManager;
import br.com.brivoro.timtorcedor.activitys.LanceALanceActivity;
import br.com.brivoro.timtorcedor.activitys.MainActivity;
import br.com.brivoro.timtorcedor.helpers.ConfigHelper;
import br.com.brivoro.timtorcedor.helpers.SharedPreferencesHelper;
import br.com.brivoro.timtorcedor.models.Match;
import br.com.brivoro.timtorcedor.models.Scenario;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;

public class SejaTreinadorAoVivoFragment extends Fragment {

    private MainActivity ownerActivity;

    private TextView teamAName;
    private TextView teamBName;
    private TextView campeonatoName;
    private TextView dateMatch;
    private TextView local;
    private Button buttonAoVivo;

    private ImageView imageTeamAEscudo;
    private ImageView imageTeamBEscudo;
    private ImageLoader imageLoader;
    private ProgressBar progressBar;

    private TimTorcedorManager manager;

    AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Set only by a successful response; the button's listener reads it at click time, not when
     * the listener is attached.
     */
    private Match match;
    private static final String MATCH_KEY = "match_key";

    /**
     * Stores the given match in the arguments under MATCH_KEY; the screen itself shows the match
     * that loadMatch fetches.
     */
    public static SejaTreinadorAoVivoFragment newInstance(Match match) {
        final SejaTreinadorAoVivoFragment myFragment = new SejaTreinadorAoVivoFragment();

        Bundle args = new Bundle();
        args.putSerializable(MATCH_KEY, match);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        manager = TimTorcedorManager.getInstance(ownerActivity);

        setHasOptionsMenu(true);

        View contentView = inflater.inflate(R.layout.fragment_seja_treinador_v2_jogo_andamento, container, false);

        getViewsByID(contentView);
        setButtomIrAoVivo();

        loadMatch();

        return contentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the fragment is attached to any other activity.
        ownerActivity = (MainActivity) activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels, with interruption, the requests tied to ownerActivity as their context.
        client.cancelRequests(ownerActivity, true);
    }

    private void getViewsByID(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.fragment_seja_treinador_v2_chamada_tempo_real_progress_bar);
        imageTeamAEscudo = (ImageView) view.findViewById(R.id.fragment_seja_treinador_v2_escudo_a);
        imageTeamBEscudo = (ImageView) view.findViewById(R.id.fragment_seja_treinador_v2_escudo_b);
        teamAName = (TextView) view.findViewById(R.id.fragment_seja_treinador_v2_time_a);
        teamBName = (TextView) view.findViewById(R.id.fragment_seja_treinador_v2_time_b);
        buttonAoVivo = (Button) view.findViewById(R.id.fragment_seja_treinador_v2_button_ver_ao_vivo);

    }

    private void setButtomIrAoVivo() {
        buttonAoVivo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ownerActivity, LanceALanceActivity.class);
                // Match is Serializable, as its use in the arguments bundle requires, so it can
                // travel as an extra.
                i.putExtra(LanceALanceActivity.SELECTED_MATCH, match);
                ownerActivity.startActivity(i);
            }
        });
    }

    public void setupMatchView(Match match) {
        manager = TimTorcedorManager.getInstance(ownerActivity);

        // Both teams must be present; a null team throws here, and the handler's catch treats that
        // as a failure, leaving the button as it was.
        teamAName.setText(match.teamHome.shortName);
        teamBName.setText(match.teamVisitor.shortName);


        imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(match.teamHome.getEscudoUrl(manager.isTimTorcedor()), imageTeamAEscudo);
        imageLoader.displayImage(match.teamVisitor.getEscudoUrl(manager.isTimTorcedor()), imageTeamBEscudo);
    }

    public void loadMatch() {

        String phone = SharedPreferencesHelper.getInstance(ownerActivity).getPhone();
        // With no stored phone, or an empty one, the device's ANDROID_ID is sent in its place.
        if (phone == null || phone.equals("")) {
            phone = Settings.Secure.getString(ownerActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        String token = SharedPreferencesHelper.getInstance(ownerActivity).getToken();
        String pincode = SharedPreferencesHelper.getInstance(ownerActivity).getPincode();

        String url = ConfigHelper.homeUrl(phone, token, pincode, manager.isTimTorcedor());
        client.get(url, new SejaTreinadorAoVivoFragment.LoadMatchResponseHandler());
    }

    class LoadMatchResponseHandler extends JsonHttpResponseHandler {

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            super.onSuccess(statusCode, headers, responseString);
            try {
                Gson gson = new Gson();
                JsonParser parser = new JsonParser();
                // The body must be a single JSON object; an array or malformed text throws and
                // ends in onFailure.
                JsonObject jsonObject = parser.parse(responseString).getAsJsonObject();

                Scenario scenario = gson.fromJson(jsonObject, Scenario.class);
                match = scenario.match();

                setupMatchView(match);
                // The progress bar is hidden and the button enabled only after the views are
                // filled, so an error in setupMatchView skips the enabling.
                progressBar.setVisibility(View.GONE);
                buttonAoVivo.setEnabled(true);

            } catch (Exception e) {
                // Any parse or display error ends like a network failure, where only the progress
                // bar is hidden.
                onFailure(statusCode, headers, responseString, e);
            }

        }
    }

}
