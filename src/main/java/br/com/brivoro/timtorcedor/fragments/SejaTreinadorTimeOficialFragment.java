/*
 * Loads a match's official lineup from the server and shows it either on a pitch layout or as a
 * plain list. onCreateView binds the views, hooks the retry view to tryAgain and starts
 * loadTimeDaGalera, whose GET request reports to TimeOficialResponseHandler; its callbacks switch
 * which of the loading, failure, list and pitch views is visible. On success the formation string
 * (such as "4-4-2") and the player list are stored in fields. The pitch path then splits the
 * formation, inflates one row per line, and fills the goalkeeper-first jogadoresView list in order
 * with players sorted by position. Any exception while parsing or building is routed to onFailure,
 * which shows the retry view.
 */
package br.com.brivoro.timtorcedor.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.TimTorcedorManager;
import br.com.brivoro.timtorcedor.activitys.MinhaEscalacaoActivity;
import br.com.brivoro.timtorcedor.helpers.ConfigHelper;
import br.com.brivoro.timtorcedor.helpers.LoadingHelper;
import br.com.brivoro.timtorcedor.helpers.ShareHelper;
import br.com.brivoro.timtorcedor.helpers.SharedPreferencesHelper;
import br.com.brivoro.timtorcedor.helpers.TryAgainHelper;
import br.com.brivoro.timtorcedor.models.Formacao;
import br.com.brivoro.timtorcedor.models.FormacaoEnum;
import br.com.brivoro.timtorcedor.models.Match;
import br.com.brivoro.timtorcedor.models.Player;
import br.com.brivoro.timtorcedor.views.JogadorView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;

/**
 * Lint is silenced because the fragment has a non-default constructor; match lives only in a
 * field, not in arguments, so a fragment rebuilt through the empty constructor has a null match.
 */
@SuppressLint("ValidFragment")
public class SejaTreinadorTimeOficialFragment extends Fragment implements TryAgainHelper.OnClickToTryAgain {
    private LinearLayout linearLayoutContentView;
    private ScrollView scrollViewtContainer;
    private ViewStub loadingViewStub;
    private ViewStub internetFailureViewStub;
    private TimTorcedorManager manager;
    private TextView textWaitContent;
    private ListView listView;
    private TextView textFormacaoTimeOficial;
    private LinearLayout viewFormacao;
    private TextView titleTextView;
    private TextView formacaoTextView;
    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateView, and used as the
     * context for inflation, preferences and requests.
     */
    private Activity ownerActivity;
    /**
     * Formation text such as "4-4-2", written by onSuccess; it becomes "" when the response holds
     * a JSON null and is left unchanged when the key is absent.
     */
    private String formacao;
    /**
     * Per-line counts filled by splitFormacaoBySection; for "4-4-2" defenders is "4", midfielders
     * "4" and forwards "2".
     */
    private String forwards;
    private String midfielders;
    private String defenders;
    private View viewDefenders;
    private View viewMidfielders;
    private View viewForwards;
    private SharedPreferencesHelper preferences;
    /**
     * One client for every load, so onDestroy can cancel whatever is still pending for
     * ownerActivity.
     */
    AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Players from the last successful response; reorderPlayers swaps in a new list sorted by
     * position.
     */
    private List<Player> players = new ArrayList<Player>();
    /**
     * Pitch slots in display order: goalkeeper first, then defenders, midfielders and forwards, as
     * built by loadFormacacao.
     */
    private List<JogadorView> jogadoresView = new ArrayList<JogadorView>();
    private Match match;

    public SejaTreinadorTimeOficialFragment() {
    }

    public SejaTreinadorTimeOficialFragment(Match match) {
        this.match = match;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Needed for onOptionsItemSelected to receive the share and home items.
        this.setHasOptionsMenu(true);

        View contentView = inflater.inflate(R.layout.fragment_time_da_galera,
                container, false);

        manager = TimTorcedorManager.getInstance(ownerActivity);

        linearLayoutContentView = (LinearLayout) contentView
                .findViewById(R.id.fragment_time_da_galera_contentview);

        this.scrollViewtContainer = (ScrollView) contentView.findViewById(R.id.fragment_time_da_galera_container_scrollview);

        this.listView = (ListView) contentView.findViewById(R.id.fragment_time_da_galera_listview);

        textWaitContent = (TextView) contentView.findViewById(R.id.wait_content);

        this.textFormacaoTimeOficial = (TextView) contentView.findViewById(R.id.fragment_time_da_galera_formacao_time_oficial);

        this.viewFormacao = (LinearLayout) contentView.findViewById(R.id.activity_time_da_galera_formacao);

        titleTextView = (TextView) contentView
                .findViewById(R.id.fragment_time_da_galera_title);

        formacaoTextView = (TextView) contentView
                .findViewById(R.id.fragment_time_da_galera_formacao);

        loadingViewStub = LoadingHelper.loadBallAnimation(contentView, R.id.fragment_time_da_galera_loading, ownerActivity);

        internetFailureViewStub = (ViewStub) contentView
                .findViewById(R.id.fragment_time_da_galera_internet_failure);

        // The failure stub is inflated right away so later setVisibility calls only toggle it; its
        // retry click calls tryAgain on this fragment.
        internetFailureViewStub.setLayoutResource(R.layout.internet_failure);
        TryAgainHelper tryAgainView = ((TryAgainHelper) internetFailureViewStub
                .inflate());
        tryAgainView.setOnClickToTryAgain(this);

        preferences = SharedPreferencesHelper.getInstance(ownerActivity);

        // Preset only; the text is made visible by onSuccess when there is no lineup to draw.
        this.textWaitContent.setText(getString(R.string.sem_escalacao));

        // Started last, after every view field is assigned, because the handler callbacks touch
        // all of them.
        loadTimeDaGalera();

        return contentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ownerActivity = activity;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemID = item.getItemId();

        if (itemID == R.id.action_share) {
            // Shares a screenshot of the whole window root, not just this fragment's view.
            new ShareHelper(ownerActivity).sharePrintScreenFromView(ownerActivity.getWindow().getDecorView().getRootView());
        }

        if (itemID == android.R.id.home)
            ownerActivity.onBackPressed();
        // Returns true for every item, so it is reported as handled even when neither branch
        // matched.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending requests started with this context, interrupting them, so a late
        // response is not delivered after the fragment is gone.
        this.client.cancelRequests(this.ownerActivity, true);
    }

    /**
     * Carrega as informações da escalação oficial e do time da galera.
     */
    private void loadTimeDaGalera() {
        // A null match throws here and the catch leaves -1 as the id sent to the server.
        int idMatch = -1;
        try {
            idMatch = this.match.identifier;
        } catch (Exception e) {
        }

        String phone = preferences.getPhone();

        // Falls back to the device ANDROID_ID when no phone is stored or it is empty.
        if (phone == null || phone.equals(""))
            phone = Settings.Secure.getString(
                    ownerActivity.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

        String token = preferences.getToken();

        String url = ConfigHelper.timeDaGaleraUrl(idMatch, manager.isTimTorcedor(), phone, token);
        this.client.get(this.ownerActivity, url, new TimeOficialResponseHandler());
    }

    /**
     * Pitch mode: hides the list, loading and failure views and shows the scroll container with
     * the content.
     */
    private void showGramado() {
        this.listView.setVisibility(View.GONE);
        scrollViewtContainer.setVisibility(View.VISIBLE);
        linearLayoutContentView.setVisibility(View.VISIBLE);
        loadingViewStub.setVisibility(View.GONE);
        this.internetFailureViewStub.setVisibility(View.GONE);
        linearLayoutContentView.setVisibility(View.VISIBLE);
    }

    private void showPlayers() {
        loadFormacacao();
    }

    /**
     * Builds the pitch: goalkeeper slot first, then one inflated row per line. For "4-4-2" that
     * gives 1+4+4+2 = 11 JogadorView slots before any player is assigned; rows are appended to
     * viewFormacao in defence, midfield, attack order.
     */
    private void loadFormacacao() {
        final ImageView imageGoleiro = (ImageView) linearLayoutContentView.findViewById(R.id.activity_time_da_galera_goleiro_image);
        imageGoleiro.setVisibility(View.VISIBLE);
        final TextView textGoleiro = (TextView) linearLayoutContentView.findViewById(R.id.activity_time_da_galera_goleiro_text);
        JogadorView jogadorGoleiroView = new JogadorView(imageGoleiro, textGoleiro);
        jogadorGoleiroView.type = MinhaEscalacaoActivity.TYPE_GOLEIRO;

        // Clearing makes a repeated call start slot indices from the goalkeeper again.
        this.jogadoresView.clear();
        this.jogadoresView.add(jogadorGoleiroView);

        // Must run before getViewByFormacao reads the three count fields; a formation with fewer
        // than three parts throws here, and inside onSuccess that ends in onFailure.
        splitFormacaoBySection();
        viewDefenders = getViewByFormacao(this.defenders, "defesa");
        viewMidfielders = getViewByFormacao(this.midfielders, "meio-campo");
        viewForwards = getViewByFormacao(this.forwards, "ataque");

        // Runs after every row is built, since it indexes into the finished slot list.
        setupPlayersInJogadoresView();

        viewFormacao.addView(viewDefenders);
        viewFormacao.addView(viewMidfielders);
        viewFormacao.addView(viewForwards);
    }

    /**
     * Pairs players with slots by index after reordering: player i goes to slot i. There must be
     * no more players than slots or jogadoresView.get(i) throws; with fewer players the trailing
     * slots stay as buildFormacaoView left them.
     */
    private void setupPlayersInJogadoresView() {
        reorderPlayers();
        for (int i = 0; i < players.size(); i++) {
            Player player = players.get(i);
            JogadorView jogadorView = jogadoresView.get(i);
            jogadorView.player = player;
            jogadorView.updateView();
        }
    }

    /**
     * Sorts players by the dash-separated position list FormacaoEnum gives for formacao. The outer
     * loop walks positions so output follows that order; a player is added once per matching entry
     * and dropped if its posicaoIndividual matches none.
     */
    private void reorderPlayers() {
        List<Player> playersTemp = new ArrayList<Player>();
        FormacaoEnum formacaoEnum = FormacaoEnum.FORMACAO.getFormacao(formacao);
        String posicoes[] = formacaoEnum.getPosicaoJogadores().split("-");

        for (int i = 0; i < posicoes.length; i++) {
            for (int x = 0; x < players.size(); x++) {
                Player player = players.get(x);
                if (posicoes[i].equals(player.posicaoIndividual)) {
                    playersTemp.add(player);
                }
            }
        }

        players.clear();
        players = playersTemp;
    }

    /**
     * Picks the row layout from the line count: "1" to "4" choose the matching layout, and any
     * other number (0, 6, negative) falls back to the five-player layout with five slots;
     * non-numeric text throws NumberFormatException.
     */
    private View getViewByFormacao(String formacao, String type) {
        int playersNumber = Integer.parseInt(formacao);
        View formacaoView;

        switch (playersNumber) {
            case 1:
                formacaoView = LayoutInflater.from(ownerActivity).inflate(R.layout.treinador_1_jogador, null);
                buildFormacaoView(formacaoView, 1, type);
                break;
            case 2:
                formacaoView = LayoutInflater.from(ownerActivity).inflate(R.layout.treinador_2_jogadores, null);
                buildFormacaoView(formacaoView, 2, type);
                break;
            case 3:
                formacaoView = LayoutInflater.from(ownerActivity).inflate(R.layout.treinador_3_jogadores, null);
                buildFormacaoView(formacaoView, 3, type);
                break;
            case 4:
                formacaoView = LayoutInflater.from(ownerActivity).inflate(R.layout.treinador_4_jogadores, null);
                buildFormacaoView(formacaoView, 4, type);
                break;
            default:
                formacaoView = LayoutInflater.from(ownerActivity).inflate(R.layout.treinador_5_jogadores, null);
                buildFormacaoView(formacaoView, 5, type);
                break;
        }

        return formacaoView;
    }

    /**
     * Creates one slot per position in the row, tagged with the line type, and appends it to
     * jogadoresView, so slot order follows the order rows are built. j runs 1..numPlayers and maps
     * to ids suffixed 0..numPlayers-1.
     */
    private void buildFormacaoView(View formacaoView, int numPlayers, String type) {
        for (int j = 1; j <= numPlayers; j++) {
            TextView textView = (TextView) formacaoView.findViewById(getFormacaoTextViewID(j));
            ImageView imageView = (ImageView) formacaoView.findViewById(getFormacaoImageViewID(j));
            JogadorView jogadorView = new JogadorView(imageView, textView);
            jogadorView.type = type;
            // Drawn once here before any player is set; setupPlayersInJogadoresView redraws each
            // slot that gets a player.
            jogadorView.updateView();

            this.jogadoresView.add(jogadorView);
        }
    }

    /**
     * Maps the 1-based position j to the 0-based id; j of 5 or more falls to treinador_jogador_4.
     */
    private int getFormacaoTextViewID(int j) {
        int textViewId;
        switch (j) {
            case 1:
                textViewId = R.id.treinador_jogador_0;
                break;
            case 2:
                textViewId = R.id.treinador_jogador_1;
                break;
            case 3:
                textViewId = R.id.treinador_jogador_2;
                break;
            case 4:
                textViewId = R.id.treinador_jogador_3;
                break;
            default:
                textViewId = R.id.treinador_jogador_4;
                break;
        }

        return textViewId;
    }

    /**
     * Same mapping as getFormacaoTextViewID, for the image ids.
     */
    private int getFormacaoImageViewID(int j) {
        int imageViewId;
        switch (j) {
            case 1:
                imageViewId = R.id.treinador_jogador_0_image;
                break;
            case 2:
                imageViewId = R.id.treinador_jogador_1_image;
                break;
            case 3:
                imageViewId = R.id.treinador_jogador_2_image;
                break;
            case 4:
                imageViewId = R.id.treinador_jogador_3_image;
                break;
            default:
                imageViewId = R.id.treinador_jogador_4_image;
                break;
        }

        return imageViewId;
    }

    /**
     * Splits formacao on "-": "4-2-3-1" gives defenders "4", midfielders "2", forwards "3", and
     * the fourth part is ignored; fewer than three parts throw ArrayIndexOutOfBoundsException.
     */
    private void splitFormacaoBySection() {
        String formacaoSplited[];
        formacaoSplited = formacao.split("-");

        this.defenders = formacaoSplited[0];
        this.midfielders = formacaoSplited[1];
        this.forwards = formacaoSplited[2];
    }

    /**
     * List-mode adapter showing one row per player with name and styled position. Resource id 0
     * goes to super because getView inflates its own layout.
     */
    public class JogadoresAdapter extends ArrayAdapter<Player> {
        private List<Player> jogadores;

        public JogadoresAdapter(Context context, List<Player> jogadores) {
            super(context, 0, jogadores);
            this.jogadores = jogadores;
        }

        @Override
        public int getCount() {
            return jogadores.size();
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            Player jogador = jogadores.get(position);

            CompleteListViewHolder viewHolder;
            // A recycled row already carries its holder in the tag, so findViewById runs only once
            // per row view.
            if (convertView == null) {
                LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = li.inflate(R.layout.adapter_escalacao_oficial, null);
                viewHolder = new CompleteListViewHolder(v);
                v.setTag(viewHolder);
            } else {
                viewHolder = (CompleteListViewHolder) v.getTag();
            }

            viewHolder.nome.setText(jogador.name);
            viewHolder.posicao.setText(jogador.posicaoStyled());
            return v;
        }

        class CompleteListViewHolder {
            public TextView posicao;
            public TextView nome;

            public CompleteListViewHolder(View base) {
                this.posicao = (TextView) base.findViewById(R.id.adapter_escalacao_oficial_posicao_jogador);
                this.nome = (TextView) base.findViewById(R.id.adapter_escalacao_oficial_nome_jogador);
            }
        }
    }

    /**
     * The retry view's click reruns the whole load from the start.
     */
    @Override
    public void tryAgain() {
        loadTimeDaGalera();
    }

    /**
     * Assincrona responsável por carregar informações da escalação
     * oficial e do time da galera
     */
    class TimeOficialResponseHandler extends JsonHttpResponseHandler {

        /**
         * Shows the loading animation while the request runs and hides the content and failure
         * views.
         */
        @Override
        public void onStart() {
            super.onStart();
            internetFailureViewStub.setVisibility(View.GONE);
            loadingViewStub.setVisibility(View.VISIBLE);
            linearLayoutContentView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

        /**
         * Also reached from onSuccess when parsing or building throws.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {
            super.onFailure(statusCode, headers, responseBody, e);
            linearLayoutContentView.setVisibility(View.GONE);
            loadingViewStub.setVisibility(View.GONE);
            internetFailureViewStub.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              String responseBody) {
            super.onSuccess(statusCode, headers, responseBody);

            try {
                boolean isToShowFormacaoGramado = true;
                Gson gson = new Gson();

                // A body that is not a JSON object throws here and is handled by the catch below.
                JsonObject content = new JsonParser().parse(responseBody).getAsJsonObject();

                // get returns null for an absent key, so the instanceof test is false and formacao
                // keeps its previous value.
                if (content.get("formacaoEscalacao") instanceof JsonElement) {
                    if (!content.get("formacaoEscalacao").isJsonNull())
                        formacao = content.get("formacaoEscalacao").getAsString();
                    else
                        formacao = "";
                }

                if (content.get("escalacao") instanceof JsonArray) {
                    JsonArray escalacaoJsonArray = content.getAsJsonArray("escalacao");
                    // Only a single-entry escalacao array is rendered. Any other size shows the
                    // waiting text, as when there is no lineup.
                    if (escalacaoJsonArray.size() == 1) {
                        // The pitch container is hidden up front; only showGramado makes it
                        // visible again.
                        scrollViewtContainer.setVisibility(View.GONE);
                        JsonObject escalacaoJson = (JsonObject) escalacaoJsonArray.get(0);
                        if (escalacaoJson.get("formacoes") instanceof JsonArray) {
                            JsonArray playersContent = escalacaoJson.getAsJsonArray("formacoes");
                            // Each response starts a fresh list, so players from an earlier load
                            // are not mixed in.
                            players = new ArrayList<Player>();
                            for (Iterator<JsonElement> it = playersContent.iterator(); it.hasNext(); ) {
                                JsonElement element = it.next();
                                // This local Formacao shadows the field formacao inside the loop;
                                // after the loop formacao again means the formation string, as on
                                // the newFormacao line and in setText.
                                Formacao formacao = gson.fromJson(element, Formacao.class);
                                JsonObject obj = element.getAsJsonObject();
                                if (obj.get("posicao") != null) {
                                    // Uses the raw JSON text with quotes stripped, so a JSON
                                    // string "x" becomes x.
                                    String posicao = obj.get("posicao").toString().replaceAll("\"", "");
                                    Log.d(">>>>>>>>>>>>>>", posicao);
                                    // One empty position switches the whole response to list mode
                                    // and clears that player's position.
                                    if (posicao.equals("") || posicao == null) {
                                        isToShowFormacaoGramado = false;
                                        formacao.player.posicaoIndividual = null;
                                    } else {
                                        formacao.player.posicaoIndividual = posicao;
                                    }
                                }
                                // Every element's player is added, including those without a
                                // posicao key.
                                players.add(formacao.player);
                            }

                            String newFormacao = formacao;
                            // List mode when the formation is null or empty or any player lacked a
                            // position; otherwise the pitch is drawn.
                            if (players.size() > 0) {
                                if (newFormacao == null || newFormacao.equals("") || !isToShowFormacaoGramado) {
                                    textFormacaoTimeOficial.setVisibility(View.VISIBLE);
                                    textFormacaoTimeOficial.setText(formacao);
                                    JogadoresAdapter adapter = new JogadoresAdapter(ownerActivity, players);
                                    listView.setAdapter(adapter);

                                    loadingViewStub.setVisibility(View.GONE);
                                    internetFailureViewStub.setVisibility(View.GONE);
                                    linearLayoutContentView.setVisibility(View.VISIBLE);
                                    listView.setVisibility(View.VISIBLE);
                                } else {
                                    showGramado();
                                    showPlayers();
                                }
                            } else {
                                // No players: the waiting text is shown over an empty pitch.
                                textWaitContent.setVisibility(View.VISIBLE);
                                showGramado();
                            }
                        }
                    } else {
                        textWaitContent.setVisibility(View.VISIBLE);
                        showGramado();
                    }
                } else {
                    textWaitContent.setVisibility(View.VISIBLE);
                    showGramado();
                }
            } catch (Exception ex) {
                // Any exception, including those thrown while building the pitch in showPlayers,
                // goes to onFailure, so the retry view appears instead of a crash.
                this.onFailure(statusCode, headers, responseBody, ex);
            }
        }
    }
}
