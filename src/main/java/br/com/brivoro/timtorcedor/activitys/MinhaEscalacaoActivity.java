/*
 * Lets the user fill eleven slots for a formation string such as "4-3-3" from the launching
 * intent, then send the lineup and a chosen star player for the next match. onCreate wires the
 * buttons. It then either downloads players through PlayersResponseHandler or, when the manager
 * already holds players, builds the pitch at once with loadSelectedFormacacao. The pitch is a
 * fixed goalkeeper slot plus one inflated row per section, each slot a JogadorView in
 * jogadoresView. Tapping a slot stores it in jogadorViewSelected and opens JogadoresActivity, and
 * onActivityResult fills it. With eleven filled, CraqueActivity picks the star, which enables the
 * submitting confirmation dialog.
 */
package br.com.brivoro.timtorcedor.activitys;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.TimTorcedorManager;
import br.com.brivoro.timtorcedor.helpers.ConfigHelper;
import br.com.brivoro.timtorcedor.helpers.DialogHelpers;
import br.com.brivoro.timtorcedor.helpers.LoadingHelper;
import br.com.brivoro.timtorcedor.helpers.ShareHelper;
import br.com.brivoro.timtorcedor.helpers.SharedPreferencesHelper;
import br.com.brivoro.timtorcedor.helpers.TryAgainHelper;
import br.com.brivoro.timtorcedor.models.FormacaoEnum;
import br.com.brivoro.timtorcedor.models.Match;
import br.com.brivoro.timtorcedor.models.Player;
import br.com.brivoro.timtorcedor.views.JogadorView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;

public class MinhaEscalacaoActivity extends BaseActivity implements TryAgainHelper.OnClickToTryAgain {

    /**
     * Request codes passed to startActivityForResult; onActivityResult never reads requestCode, so
     * it tells slot results from star results only by Player.isCraque.
     */
    private static final int JOGADORVIEW_INTENT_RESULT = 0;
    private static final int CRAQUE_INTENT_RESULT = 1;
    /**
     * Extra key onActivityResult reads the returned Player from, for both JogadoresActivity and
     * CraqueActivity results; it is the same key SejaTreinadorFormacoesActivity declares.
     */
    public static final String DEFAULT_INTENT_RESULT_EXTRA_KEY = SejaTreinadorFormacoesActivity.EXTRA_SEJA_TREINADOR_PLAYER;
    public static final String KEY_SHOW_TUTORIAL = "SHOWTUTORIAL";
    public static final String TYPE_GOLEIRO = "goleiro";

    /**
     * Both extras are read in onCreate through getExtras(), so the launching intent must carry
     * extras, and the formation must be a dash-separated string with at least three numeric parts.
     */
    public static final String EXTRA_SELECTED_FORMACAO = MinhaEscalacaoActivity.class.getName() + "#selectedFormacao";
    public static final String EXTRA_NEXT_MATCH = MinhaEscalacaoActivity.class.getName() + "#nextMatch";

    private TimTorcedorManager manager;
    private ViewStub loadingViewStub;
    private ViewStub internetFailureViewStub;
    private LinearLayout contentView;
    private LinearLayout viewFormacao;
    private View viewDefenders;
    private View viewMidfielders;
    private View viewForwards;
    /**
     * Slot holding the current star player; null until a star is chosen, and set back to null when
     * that slot's player is replaced.
     */
    private JogadorView craqueDoJogoView;
    private String formacao;
    /**
     * Player counts per section kept as strings, filled by splitFormacaoBySection and parsed in
     * getViewByFormacao.
     */
    private String defenders;
    private String midfielders;
    private String forwards;
    private Match nextMatch;
    /**
     * Slot being edited, set by a slot's click listener before JogadoresActivity opens and written
     * to in onActivityResult.
     */
    public JogadorView jogadorViewSelected;

    /**
     * One client serves both the player download and the lineup submission.
     */
    AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Filled only by PlayersResponseHandler and then handed to the manager.
     */
    private List<Player> players = new ArrayList<Player>();

    /**
     * Todas as views dos jogadores ná montagem da formacao baseada na string de formacao
     */
    private List<JogadorView> jogadoresView = new ArrayList<JogadorView>();
    /**
     * Shown when a star is chosen and hidden again when the star's slot is replaced; the
     * confirmation dialog reads craqueDoJogoView without a null check.
     */
    private RelativeLayout buttonConfirmarEscalacao;
    /**
     * Its visibility is recomputed after every result from wasSelectedAllPlayers.
     */
    private RelativeLayout buttonEscolherCraqueDoTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_minha_escalacao);
        // Has to run before the button lookups below, which search inside contentView.
        this.getViewsByID();
        this.manager = TimTorcedorManager.getInstance(this);

        this.loadingViewStub = LoadingHelper.loadBallAnimation(findViewById(android.R.id.content), R.id.activity_minha_escalacao_loading, this);
        this.internetFailureViewStub = (ViewStub) findViewById(R.id.activity_minha_escalacao_internet_failure);
        // The layout must be set before the inflate call below; after inflation, setVisibility on
        // the stub is forwarded by ViewStub to the inflated view, which the response handler
        // relies on.
        this.internetFailureViewStub.setLayoutResource(R.layout.internet_failure);
        this.viewFormacao = (LinearLayout) findViewById(R.id.activity_minha_escalacao_formacao);

        // The root of the internet_failure layout is cast to TryAgainHelper, whose retry click
        // calls tryAgain.
        TryAgainHelper tryAgainHelper = ((TryAgainHelper) this.internetFailureViewStub.inflate());
        tryAgainHelper.setOnClickToTryAgain(this);

        this.formacao = this.getIntent().getExtras().getString(EXTRA_SELECTED_FORMACAO);
        this.nextMatch = (Match) this.getIntent().getExtras().get(EXTRA_NEXT_MATCH);

        this.buttonEscolherCraqueDoTime = (RelativeLayout) contentView.findViewById(R.id.activity_minha_escalacao_craque_do_jogo);
        this.buttonEscolherCraqueDoTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Does nothing until all eleven slots are filled.
                if (wasSelectedAllPlayers()) {
                    Intent intent = new Intent(MinhaEscalacaoActivity.this, CraqueActivity.class);
                    // The cast holds because generateSelectedPlayers always builds an ArrayList.
                    intent.putExtra(CraqueActivity.EXTRA_SELECTED_PLAYERS, (ArrayList<Player>) generateSelectedPlayers());
                    startActivityForResult(intent, JOGADORVIEW_INTENT_RESULT);
                }
            }
        });

        this.buttonConfirmarEscalacao = (RelativeLayout) this.contentView.findViewById(R.id.activity_minha_escalacao_confirmar_escalacao);
        this.buttonConfirmarEscalacao.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                createConfirmationDialog();
            }
        });

        // Players are downloaded only when the manager has none cached. Otherwise the formation is
        // built straight away. After a download, PlayersResponseHandler builds it on success.
        if (manager.getPlayers().isEmpty()) {
            this.loadPlayers();
        } else {
            this.loadSelectedFormacacao();
        }

        SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(this);
        // The tutorial dialog appears until the preferences record it as shown.
        if (!helper.wasTutorialMinhaEscalacaoShown()) {
            DialogHelpers.createTutorialMinhaEscalacaoDialog(this);
        }
    }

    /**
     * Collects the players of filled slots in jogadoresView order, goalkeeper first, then defence,
     * midfield and attack; empty slots are skipped, so the list has eleven entries only when the
     * lineup is complete.
     */
    protected List<Player> generateSelectedPlayers() {
        List<Player> players = new ArrayList<Player>();
        for (JogadorView jogadorView : this.jogadoresView) {
            if (jogadorView.player != null) {
                players.add(jogadorView.player);
            }
        }
        return players;
    }

    /**
     * Adiciona o goleiro que ficará fixo e exibe a formação escolhida
     */
    private void loadSelectedFormacacao() {
        ImageView imageGoleiro = (ImageView) findViewById(R.id.activity_minha_escalacao_goleiro_image);
        TextView textGoleiro = (TextView) findViewById(R.id.activity_minha_escalacao_goleiro_text);
        // The goalkeeper slot reuses views already in the activity layout instead of an inflated
        // row, and it is the first entry added to jogadoresView.
        final JogadorView goleiroView = new JogadorView(imageGoleiro, textGoleiro);
        goleiroView.type = TYPE_GOLEIRO;

        imageGoleiro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jogadorViewSelected = goleiroView;
                Intent intent = new Intent(MinhaEscalacaoActivity.this, JogadoresActivity.class);
                intent.putExtra(JogadoresActivity.EXTRA_SELECTED_PLAYERS, (ArrayList<Player>) generateSelectedPlayers());
                intent.putExtra(JogadoresActivity.EXTRA_PLAYER_TYPE, goleiroView.type);
                startActivityForResult(intent, CRAQUE_INTENT_RESULT);
            }
        });

        this.jogadoresView.add(goleiroView);
        // The formation string must be split before the three rows are built; the rows are then
        // added to viewFormacao in the order defence, midfield, attack.
        this.splitFormacaoBySection();
        this.viewDefenders = this.getViewByFormacao(this.defenders, "defesa");
        this.viewMidfielders = this.getViewByFormacao(this.midfielders, "meio-campo");
        this.viewForwards = this.getViewByFormacao(this.forwards, "ataque");

        viewFormacao.addView(this.viewDefenders);
        viewFormacao.addView(this.viewMidfielders);
        viewFormacao.addView(this.viewForwards);
    }

    private View getViewByFormacao(String formacao, String type) {
        // A non-numeric part throws NumberFormatException. Counts 1 to 4 pick the matching row
        // layout; any other value, such as 0 or 6, falls to the five-slot layout, so "6" yields
        // five slots and the lineup can then never reach eleven.
        int numberOfPlayers = Integer.parseInt(formacao);
        View viewFormacao;
        switch (numberOfPlayers) {
            case 1:
                viewFormacao = LayoutInflater.from(this).inflate(R.layout.treinador_1_jogador, null);
                this.buildFormacaoView(viewFormacao, 1, type);
                break;

            case 2:
                viewFormacao = LayoutInflater.from(this).inflate(R.layout.treinador_2_jogadores, null);
                this.buildFormacaoView(viewFormacao, 2, type);
                break;

            case 3:
                viewFormacao = LayoutInflater.from(this).inflate(R.layout.treinador_3_jogadores, null);
                this.buildFormacaoView(viewFormacao, 3, type);
                break;

            case 4:
                viewFormacao = LayoutInflater.from(this).inflate(R.layout.treinador_4_jogadores, null);
                this.buildFormacaoView(viewFormacao, 4, type);
                break;

            default:
                viewFormacao = LayoutInflater.from(this).inflate(R.layout.treinador_5_jogadores, null);
                this.buildFormacaoView(viewFormacao, 5, type);
                break;
        }
        return viewFormacao;
    }

    /**
     * Pega todos os textViews e imageViews da formação e transforma-os num JogadorView tocável
     */
    private void buildFormacaoView(View viewFormacao, int numberOfPlayers, String type) {
        // Indexes run from 1, and the two id helpers map index i to the ids ending in i - 1, e.g.
        // i = 3 gives treinador_jogador_2 and treinador_jogador_2_image.
        for (int i = 1; i <= numberOfPlayers; i++) {

            TextView textJogador = (TextView) viewFormacao.findViewById(this.getFormacaoTextViewID(i));
            ImageView imageJogador = (ImageView) viewFormacao.findViewById(this.getFormacaoImageViewID(i));
            final JogadorView jogadorView = new JogadorView(imageJogador, textJogador);
            // The section type is sent to JogadoresActivity as EXTRA_PLAYER_TYPE when the slot is
            // tapped.
            jogadorView.type = type;
            // Draws the slot empty, before any player is assigned.
            jogadorView.updateView();

            this.jogadoresView.add(jogadorView);

            imageJogador.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jogadorViewSelected = jogadorView;
                    Intent intent = new Intent(MinhaEscalacaoActivity.this, JogadoresActivity.class);
                    intent.putExtra(JogadoresActivity.EXTRA_SELECTED_PLAYERS, (ArrayList<Player>) generateSelectedPlayers());
                    intent.putExtra(JogadoresActivity.EXTRA_PLAYER_TYPE, jogadorView.type);
                    startActivityForResult(intent, JOGADORVIEW_INTENT_RESULT);
                }
            });
        }
    }

    /**
     * Indexes above 4 fall to the default and map to the fifth slot's id.
     */
    private int getFormacaoTextViewID(int index) {
        int textViewID = 0;
        switch (index) {
            case 1:
                textViewID = R.id.treinador_jogador_0;
                break;

            case 2:
                textViewID = R.id.treinador_jogador_1;
                break;

            case 3:
                textViewID = R.id.treinador_jogador_2;
                break;

            case 4:
                textViewID = R.id.treinador_jogador_3;
                break;

            default:
                textViewID = R.id.treinador_jogador_4;
                break;
        }
        return textViewID;
    }

    /**
     * Same mapping as getFormacaoTextViewID, for the slot images.
     */
    private int getFormacaoImageViewID(int index) {
        int imageViewID = 0;
        switch (index) {
            case 1:
                imageViewID = R.id.treinador_jogador_0_image;
                break;

            case 2:
                imageViewID = R.id.treinador_jogador_1_image;
                break;

            case 3:
                imageViewID = R.id.treinador_jogador_2_image;
                break;

            case 4:
                imageViewID = R.id.treinador_jogador_3_image;
                break;

            default:
                imageViewID = R.id.treinador_jogador_4_image;
                break;
        }
        return imageViewID;
    }

    /**
     * Divide a string de formacao ex: 4-3-3 em segmentos defenders: 4, midfielders: 3, forwards: 3
     */
    private void splitFormacaoBySection() {
        // For "4-4-2" this gives defenders "4", midfielders "4", forwards "2"; fewer than three
        // parts throws ArrayIndexOutOfBoundsException, and parts after the third are ignored.
        String[] formacaoSplited = this.formacao.split("-");
        this.defenders = formacaoSplited[0];
        this.midfielders = formacaoSplited[1];
        this.forwards = formacaoSplited[2];
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_share) {
            ShareHelper helper = new ShareHelper(this);
            // Passes the window's root view to ShareHelper.
            helper.sharePrintScreenFromView(this.getWindow().getDecorView().getRootView());
        }
        if (id == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so no item falls through to default handling.
        return true;
    }

    private void getViewsByID() {
        this.contentView = (LinearLayout) findViewById(R.id.activity_minha_escalacao_contentview);
    }

    private void loadPlayers() {
        // The URL is chosen by the manager's isTimTorcedor flag.
        String url = ConfigHelper.playersUrl(this.manager.isTimTorcedor());
        this.client.get(url, new PlayersResponseHandler());
    }

    /**
     * Callback from the retry panel; repeats the download, whose onStart swaps the panel for the
     * loading view.
     */
    public void tryAgain() {
        this.loadPlayers();
    }

    /**
     * Realiza ações de acordo com o resultado do JogadoresActivity ou CraqueActivity
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored; an OK result must carry a Player under
        // DEFAULT_INTENT_RESULT_EXTRA_KEY, since data and player are dereferenced without checks.
        if (resultCode == RESULT_OK) {
            Player player = (Player) data.getSerializableExtra(MinhaEscalacaoActivity.DEFAULT_INTENT_RESULT_EXTRA_KEY);

            // A star result is matched to a slot by name; any other result fills the slot held in
            // jogadorViewSelected.
            if (player.isCraque) {
                this.setCraqueView(player);
                this.buttonConfirmarEscalacao.setVisibility(View.VISIBLE);
                Log.d("CRAQUE SELECIONADO >>> ", player.name);
            } else {
                // Replacing the star's player leaves no star, so confirm waits for a new one.
                if (this.jogadorViewSelected == this.craqueDoJogoView) {
                    this.craqueDoJogoView = null;
                    this.buttonConfirmarEscalacao.setVisibility(View.GONE);
                }
                this.jogadorViewSelected.player = player;
                this.jogadorViewSelected.updateView();
            }

            // Recomputed after every result, so the star button appears with the eleventh pick.
            if (this.wasSelectedAllPlayers()) {
                this.buttonEscolherCraqueDoTime.setVisibility(View.VISIBLE);
            } else {
                this.buttonEscolherCraqueDoTime.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Marks the first slot whose player name matches, ignoring case; if none matches nothing
     * changes. Slots are dereferenced unchecked, which relies on CraqueActivity opening only once
     * all eleven are filled.
     */
    private void setCraqueView(Player player) {
        for (JogadorView jogadorView : this.jogadoresView) {
            if (player.name.equalsIgnoreCase(jogadorView.player.name)) {
                this.addCraquePlayer(jogadorView, player);
                break;
            }
        }
    }

    private void addCraquePlayer(JogadorView jogadorView, Player player) {
        // Clears the flag on the previous star's player and redraws that slot, so only one slot
        // carries the star.
        if (this.craqueDoJogoView != null) {
            this.craqueDoJogoView.player.isCraque = false;
            this.craqueDoJogoView.updateView();
        }
        // The slot's player is replaced by the returned object, which has isCraque set.
        jogadorView.player = player;
        this.craqueDoJogoView = jogadorView;
        this.craqueDoJogoView.updateView();
    }

    /**
     * Counts filled slots and is true only at exactly eleven; e.g. 4-3-3 gives 1 + 4 + 3 + 3 = 11
     * slots, while a formation whose slots total another number never reaches it.
     */
    private boolean wasSelectedAllPlayers() {
        boolean wasSelectedAllPlayers = false;
        int jogadoresSelecionados = 0;
        for (JogadorView jogadorView : this.jogadoresView) {
            jogadoresSelecionados = (jogadorView.player != null) ? jogadoresSelecionados + 1 : jogadoresSelecionados;
        }

        if (jogadoresSelecionados == 11) {
            Log.d("TODOS OS JOGADORES SELECIONADOS >>> ", jogadoresSelecionados + "");
            wasSelectedAllPlayers = true;
        } else {
            Log.d("TOTAL DE JOGADORES SELECIONADOS >>> ", jogadoresSelecionados + "");
        }
        return wasSelectedAllPlayers;
    }

    void createConfirmationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Get the layout inflater
        LayoutInflater inflater = this.getLayoutInflater();
        ViewGroup dialogLayout = (ViewGroup) inflater.inflate(R.layout.dialog_confirmar_escalacao, null);

        Button negativeButton = (Button) dialogLayout.findViewById(R.id.dialog_confirmar_escalacao_negative_button);
        Button positiveButton = (Button) dialogLayout.findViewById(R.id.dialog_confirmar_escalacao_positive_button);

        builder.setView(dialogLayout);
        final AlertDialog dialog = builder.create();

        negativeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        positiveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Everything sent is read at click time: the star's identifier, the match from the
                // intent, the formation, its positions from FormacaoEnum and the filled slots'
                // players.
                String posicaoJogadores = FormacaoEnum.FORMACAO.getFormacao(MinhaEscalacaoActivity.this.formacao).getPosicaoJogadores();
                String url = ConfigHelper.enviarMinhaEscalacaoUrl(MinhaEscalacaoActivity.this.craqueDoJogoView.player.identifier, MinhaEscalacaoActivity.this.nextMatch.identifier,
                        MinhaEscalacaoActivity.this.formacao, posicaoJogadores, MinhaEscalacaoActivity.this.generateSelectedPlayers(),
                        MinhaEscalacaoActivity.this.manager.isTimTorcedor(), "", null);

                MinhaEscalacaoActivity.this.client.get(url, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String response) {
                        // A body of "false", in any case, keeps the screen open with a refusal
                        // toast; any other body counts as accepted, returning RESULT_OK with
                        // ESCALACAOINTENTRESULTS set to true and closing the screen.
                        if (response.equalsIgnoreCase("false")) {
                            MinhaEscalacaoActivity.this.showNegativeToast();
                        } else {
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("ESCALACAOINTENTRESULTS", true);
                            MinhaEscalacaoActivity.this.setResult(RESULT_OK, returnIntent);
                            MinhaEscalacaoActivity.this.finish();
                        }

                        Log.d("RESPONSE >>> ", response);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        // The dialog stays open, so the user can send again.
                        Toast.makeText(MinhaEscalacaoActivity.this, R.string.internet_failure_mensagem, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });

        dialog.show();

    }

    /**
     * Shows the refusal message as a custom layout in a long toast, centred vertically.
     */
    private void showNegativeToast() {
        LayoutInflater inflater = this.getLayoutInflater();

        // Inflate the Layout
        View layout = inflater.inflate(R.layout.toast_escalacao_negative, (ViewGroup) findViewById(R.id.toast_escalacao_positive_root));

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Drives the loading, content and retry views around the player download and builds the
     * formation once the list arrives.
     */
    class PlayersResponseHandler extends JsonHttpResponseHandler {

        @Override
        public void onStart() {
            super.onStart();
            // Before the request goes out only the loading view is shown.
            internetFailureViewStub.setVisibility(View.GONE);
            loadingViewStub.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            // Hides everything but the retry panel, whose button leads back through tryAgain.
            contentView.setVisibility(View.GONE);
            loadingViewStub.setVisibility(View.GONE);
            internetFailureViewStub.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String res) {
            super.onSuccess(statusCode, headers, res);

            try {
                Gson gson = new Gson();
                // The body must be a JSON array; each element is mapped to a Player and appended
                // to players.
                JsonArray content = new JsonParser().parse(res).getAsJsonArray();
                Iterator<JsonElement> iterator = content.iterator();
                while (iterator.hasNext()) {
                    JsonElement elementPlayer = iterator.next();
                    Player player = gson.fromJson(elementPlayer, Player.class);
                    players.add(player);
                }

                loadingViewStub.setVisibility(View.GONE);
                internetFailureViewStub.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                // The manager is updated before the formation is built, so later openings of the
                // screen skip the download.
                manager.setPlayers(players);
                loadSelectedFormacacao();
            } catch (Exception e) {
                // Any exception while parsing or building the formation is handled as a failed
                // download, showing the retry panel.
                this.onFailure(statusCode, headers, res, e);
            }
        }
    }
}
