/*
 * Lets the user build an eleven-player lineup for a match on a pitch layout, pick a craque among
 * those players and send the lineup to the server. Opened from the formation screen, it starts
 * from an empty formation, and first fetches the selectable players when the manager holds none.
 * Otherwise it fetches the user's saved team, takes the formation from that reply and fills the
 * slots with the saved players. Slots are JogadorView objects kept in jogadoresView, goalkeeper
 * first; tapping one opens a picker, and onActivityResult writes the returned player into the
 * tapped slot or marks the craque. Network failures show a try-again view, and tryAgain repeats
 * whichever load the screen started with.
 */
package br.com.brivoro.timtorcedor.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.TimTorcedorManager;
import br.com.brivoro.timtorcedor.activitys.CraqueActivity;
import br.com.brivoro.timtorcedor.activitys.JogadoresActivity;
import br.com.brivoro.timtorcedor.activitys.MinhaEscalacaoActivity;
import br.com.brivoro.timtorcedor.activitys.SejaTreinadorFormacaoActivity;
import br.com.brivoro.timtorcedor.activitys.SejaTreinadorFormacoesActivity;
import br.com.brivoro.timtorcedor.helpers.ConfigHelper;
import br.com.brivoro.timtorcedor.helpers.DialogHelpers;
import br.com.brivoro.timtorcedor.helpers.LoadingHelper;
import br.com.brivoro.timtorcedor.helpers.RoundedCustomButton;
import br.com.brivoro.timtorcedor.helpers.SharedPreferencesHelper;
import br.com.brivoro.timtorcedor.helpers.TryAgainHelper;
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
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;

/**
 * The match and formation come in through a non-default constructor that stores them in the
 * arguments, so the lint check that rejects such fragment constructors is suppressed.
 */
@SuppressLint("ValidFragment")
public class SejaTreinadorMeuTimeFragment extends Fragment
        implements TryAgainHelper.OnClickToTryAgain {

    /**
     * Request code used when an outfield slot opens JogadoresActivity and when the craque button
     * opens CraqueActivity. onActivityResult never reads request codes; it tells the two results
     * apart by the returned player's isCraque flag.
     */
    private static final int JOGADORVIEW_INTENT_RESULT = 0;

    /**
     * Request code used when the goalkeeper slot opens JogadoresActivity; onActivityResult does
     * not read it either.
     */
    private static final int CRAQUE_INTENT_RESULT = 1;

    /**
     * The slot tapped last; setSelectPlayer writes the next non-craque result from a picker into
     * it.
     */
    public JogadorView jogadorViewSelected;

    /**
     * The slot holding the current craque, or null when none is placed; confirming sends this
     * slot's player identifier as the craque.
     */
    private JogadorView craqueDoJogoView;

    private ImageView imageGoleiro;

    /**
     * Every slot on the pitch in build order: goalkeeper, then defenders, midfielders and
     * forwards. The eleven-player count, the selected-player list and the placement of the saved
     * team all walk this list.
     */
    private List<JogadorView> jogadoresView = new ArrayList<JogadorView>();

    /**
     * Set in onAttach and used as the context for every inflate, intent, dialog and toast here.
     */
    private Activity ownerActivity;

    private View contentView;

    /**
     * Loading animation, shown at start and while a request runs, and hidden once the formation or
     * an error is shown.
     */
    private ViewStub loadingViewStub;

    /**
     * Inflated once in onCreateView, after which setVisibility on the stub shows or hides the
     * try-again view that replaced it.
     */
    private ViewStub internetFailureViewStub;

    /**
     * Message shown when the saved-team reply holds neither team shape.
     */
    private LinearLayout containerSemEscalacaoGravada;

    /**
     * Opens CraqueActivity. setSelectPlayer shows it only when eleven slots hold a player, and
     * showButtonsWasSelectedAllPlayers shows it after a saved team loads.
     */
    private RelativeLayout buttonEscolherCraqueDoTime;

    /**
     * Opens the confirmation dialog. It is shown only when a craque is placed and hidden when the
     * craque's slot gets another player.
     */
    private RelativeLayout buttonConfirmarEscalacao;

    /**
     * A single client serves the player-list, saved-team and send requests.
     */
    AsyncHttpClient client = new AsyncHttpClient();

    private TimTorcedorManager manager;

    /**
     * Filled from the players reply and handed to the manager, whose non-empty list later lets the
     * fetch be skipped.
     */
    private List<Player> players = new ArrayList<Player>();

    private ScrollView scrollContainer;

    /**
     * Rows for the three lines, each inflated by getViewByFormacao and added to the formation
     * container from top to bottom: defenders, midfielders, forwards.
     */
    private View viewDefenders;

    private View viewMidfielders;

    private View viewForwards;

    private SharedPreferencesHelper preferences;

    /**
     * Players of the saved team, each carrying the posicaoIndividual from the reply, with isCraque
     * set on the player whose id matches the craque. The list stays empty on the new-lineup path.
     */
    private List<Player> savedPlayers = new ArrayList<Player>();

    private Match match;

    /**
     * Formation name from the saved-team reply, converted into formacaoEnum.
     */
    private String formacao;

    /**
     * Chooses the start: true builds a new lineup and false loads the saved team; tryAgain
     * branches on it the same way.
     */
    private boolean isFromFormacaoScreen;

    /**
     * Formation from the arguments, replaced by the saved team's formation when that reply
     * arrives. It gives the size of each line and is sent on confirm.
     */
    FormacaoEnum formacaoEnum;

    /**
     * Button that leaves this screen to choose another formation.
     */
    private RoundedCustomButton customButtonTempoReal;

    /**
     * Argument keys shared by the constructor and onCreateView.
     */
    private static final String KEY_MATCH = "match";

    private static final String KEY_FORMACAO = "formacao";

    private static final String KEY_FROM_FORMACAO_SCREEN = "fromFormacaoScreen";

    /** The system recreates the fragment through this constructor, with the arguments it had. */
    public SejaTreinadorMeuTimeFragment() {
    }

    /**
     * Match and formation travel in the arguments, so they are kept when the system recreates the
     * fragment; onCreateView reads them back.
     */
    public SejaTreinadorMeuTimeFragment(Match match, FormacaoEnum formEnun, boolean isFromFormacaoScreen) {
        super();
        Bundle args = new Bundle();
        args.putSerializable(KEY_MATCH, match);
        args.putSerializable(KEY_FORMACAO, formEnun);
        args.putBoolean(KEY_FROM_FORMACAO_SCREEN, isFromFormacaoScreen);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(true);

        match = (Match) getArguments().getSerializable(KEY_MATCH);
        formacaoEnum = (FormacaoEnum) getArguments().getSerializable(KEY_FORMACAO);
        isFromFormacaoScreen = getArguments().getBoolean(KEY_FROM_FORMACAO_SCREEN);

        contentView = inflater.inflate(R.layout.fragment_seja_treinador_escalacoes, container, false);

        scrollContainer = (ScrollView) contentView.findViewById(R.id.scroll_seja_treinador_escalacoes_meu_time);
        // Supplies the tutorial flag, the phone and the token for requests.
        preferences = SharedPreferencesHelper.getInstance(ownerActivity);

        // The loading animation shows at once, before any request starts; loadFormacacao or a
        // failure handler hides it.
        loadingViewStub = LoadingHelper.loadBallAnimation(contentView, R.id.activity_seja_treinador_escalacoes_loading, ownerActivity);
        loadingViewStub.setVisibility(ViewStub.VISIBLE);

        internetFailureViewStub = (ViewStub) contentView.findViewById(R.id.activity_seja_treinador_escalacoes_internet_failure);
        internetFailureViewStub.setLayoutResource(R.layout.internet_failure);
        // The failure stub is inflated here so its try-again button can be wired to this fragment;
        // later toggles go through the stub reference.
        TryAgainHelper tryAgainView = (TryAgainHelper) internetFailureViewStub.inflate();
        tryAgainView.setOnClickToTryAgain(this);

        imageGoleiro = (ImageView) contentView.findViewById(R.id.activity_seja_treinador_escalacoes_goleiro_image);

        customButtonTempoReal = RoundedCustomButton.initWithStub(contentView, R.id.viewStub_seja_treinador_botao_ir_tempo_real);
        customButtonTempoReal.setLabel("Escolha sua formação!", getResources().getColor(R.color.verde_gramado));
        customButtonTempoReal.setIcon(getResources().getDrawable(R.drawable.treinador_bt_meio));
        customButtonTempoReal.setCustomBackGround(getResources().getDrawable(R.drawable.border_around_white));
        // Passes the match in a nested bundle under the formation activity's keys, then finishes
        // the host activity so that back does not return to this lineup.
        customButtonTempoReal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ownerActivity, SejaTreinadorFormacaoActivity.class);
                Bundle extra = new Bundle();
                extra.putSerializable(SejaTreinadorFormacaoActivity.BUNDLE_SEJA_TREINADOR_MATCH, match);
                intent.putExtra(SejaTreinadorFormacaoActivity.EXTRA_SEJA_TREINADOR_MATCH, extra);
                startActivity(intent);
                ownerActivity.finish();
            }
        });

        containerSemEscalacaoGravada = (LinearLayout) contentView.findViewById(R.id.activity_seja_treinador_escalacoes_meu_time_msg_sem_time_gravado);

        manager = TimTorcedorManager.getInstance(ownerActivity);

        // A new lineup shows the tutorial dialog until the preferences record it as seen, then
        // builds the formation once the player list is known.
        if (isFromFormacaoScreen) {
            if (!preferences.wasTutorialMinhaEscalacaoShown()) {
                DialogHelpers.createTutorialMinhaEscalacaoDialog(ownerActivity);
            }
            // The manager keeps the list that PlayersResponseHandler stored, so a second visit
            // builds the formation at once without a fetch.
            if (manager.getPlayers().isEmpty()) {
                loadSelectionPlayers();
            } else {
                loadFormacacao();
            }
        } else {
            loadMeuTime();
        }

        // The button fields are set here, after the load has started. Replies reach them only
        // after this method returns, and the direct loadFormacacao call places no saved players,
        // so it never touches them.
        setButtomCraqueDoTime();

        setButtomConfirmarEscalacao();

        return contentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored before onCreateView runs, for onCreateView and for the click and network
        // callbacks.
        ownerActivity = activity;
    }

    private void setButtomCraqueDoTime() {
        buttonEscolherCraqueDoTime = (RelativeLayout) contentView.findViewById(R.id.activity_seja_treinador_escalacoes_craque_do_jogo);
        buttonEscolherCraqueDoTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps with fewer than eleven filled slots do nothing.
                if (wasSelectedAllPlayers()) {
                    Intent intent = new Intent(ownerActivity, CraqueActivity.class);
                    // generateSelectedPlayers builds an ArrayList, so the cast holds and the list
                    // travels as a Serializable extra.
                    intent.putExtra(CraqueActivity.EXTRA_SELECTED_PLAYERS, (ArrayList<Player>) generateSelectedPlayers());
                    SejaTreinadorMeuTimeFragment.this.startActivityForResult(intent, JOGADORVIEW_INTENT_RESULT);
                }
            }
        });
    }

    private void setButtomConfirmarEscalacao() {
        buttonConfirmarEscalacao = (RelativeLayout) contentView.findViewById(R.id.activity_seja_treinador_escalacoes_confirmar_escalacao);
        buttonConfirmarEscalacao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createConfirmationDialog();
            }
        });
    }

    /**
     * A custom-layout dialog: cancel only closes it, while send builds the lineup URL and issues a
     * GET. The dialog stays open until the server accepts, so a rejected or failed send can be
     * tried again from the same dialog.
     */
    private void createConfirmationDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(ownerActivity);
        LayoutInflater inflater = ownerActivity.getLayoutInflater();
        final ViewGroup dialogLayout = (ViewGroup) inflater.inflate(R.layout.dialog_confirmar_escalacao, null);
        final Button negativeButton = (Button) dialogLayout.findViewById(R.id.dialog_confirmar_escalacao_negative_button);
        final Button positiveButton = (Button) dialogLayout.findViewById(R.id.dialog_confirmar_escalacao_positive_button);

        builder.setView(dialogLayout);
        final AlertDialog dialog = builder.create();

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or missing stored phone is replaced by the device's ANDROID_ID, so the
                // request always carries an identifier.
                String phone = preferences.getPhone();
                if (phone == null || phone.equals("")) {
                    phone = Settings.Secure.getString(ownerActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
                }
                String token = preferences.getToken();
                int idMatch = match.identifier;
                // craqueDoJogoView is set: the confirm button is visible only while a craque is on
                // the pitch, chosen or placed from a saved team.
                String url = ConfigHelper.enviarMinhaEscalacaoUrl(craqueDoJogoView.player.identifier, idMatch, formacaoEnum.getFormacao(), formacaoEnum.getPosicaoJogadores(), generateSelectedPlayers(), manager.isTimTorcedor(), phone, token);
                client.get(url, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        // A reply of false in any letter case means the lineup was rejected, and
                        // the dialog stays open. Any other text counts as accepted, closes the
                        // dialog and finishes the host activity.
                        if(response.equalsIgnoreCase("false")){
                            showNegativeToast();
                        }else{
                            dialog.dismiss();
                            ownerActivity.finish();
                        }
                        Log.d("RESPONSE >>> ", response);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        // The dialog stays open, so the user can send again.
                        Toast.makeText(ownerActivity, R.string.internet_failure_mensagem, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });

        dialog.show();
    }

    /**
     * Shows the rejection as a custom toast view, centred vertically and shown for the long
     * duration.
     */
    private void showNegativeToast(){
        LayoutInflater inflater = ownerActivity.getLayoutInflater();
        View view = inflater.inflate(R.layout.toast_escalacao_negative, (ViewGroup) ownerActivity.findViewById(R.id.toast_escalacao_positive_root));
        Toast toast = new Toast(ownerActivity.getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        toast.show();
    }

    /**
     * Fetches the selectable players; PlayersResponseHandler stores them and then builds the
     * formation.
     */
    private void loadSelectionPlayers() {
        String url = ConfigHelper.playersUrl(manager.isTimTorcedor());
        client.get(url, new PlayersResponseHandler());
    }

    /**
     * Shows the pitch, then creates the goalkeeper slot before the outfield lines. Because it goes
     * first, the goalkeeper leads jogadoresView and every selected-player list.
     */
    private void loadFormacacao() {

        scrollContainer.setVisibility(View.VISIBLE);
        loadingViewStub.setVisibility(ViewStub.GONE);

        imageGoleiro.setVisibility(View.VISIBLE);

        final TextView textGoleiro = (TextView) contentView.findViewById(R.id.activity_seja_treinador_escalacoes_goleiro_text);
        // The goalkeeper gets its own view from the fixed goalkeeper image and text instead of a
        // row layout. Its posicao is G, so a saved player whose posicaoIndividual is G, in either
        // case, lands here.
        final JogadorView goleiroView = new JogadorView(imageGoleiro, textGoleiro, "G");
        imageGoleiro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jogadorViewSelected = goleiroView;
                Intent intent = new Intent(ownerActivity, JogadoresActivity.class);
                intent.putExtra(JogadoresActivity.EXTRA_SELECTED_PLAYERS, (ArrayList<Player>) generateSelectedPlayers());
                intent.putExtra(JogadoresActivity.EXTRA_PLAYER_TYPE, goleiroView.type);
                // The listener reads goleiroView.type at click time, so setting the type below,
                // after the listener, still takes effect.
                SejaTreinadorMeuTimeFragment.this.startActivityForResult(intent, CRAQUE_INTENT_RESULT);
            }
        });
        goleiroView.type = MinhaEscalacaoActivity.TYPE_GOLEIRO;
        goleiroView.posicao = "G";
        jogadoresView.add(goleiroView);

        builFormacao(formacaoEnum);
    }

    /**
     * Adds one row for each line in the order defence, midfield, attack, which fixes the slot
     * order in jogadoresView, then places any saved players.
     */
    private void builFormacao(FormacaoEnum formacaoEnum) {

        LinearLayout viewFormacao = (LinearLayout) contentView.findViewById(R.id.activity_seja_treinador_escalacoes_formacao);

        // For example, a defence of 4 gives the four-player row with slots LD, Z1, Z2 and LE,
        // provided the line's posicao string matches a Posicao type.
        viewDefenders = getViewByFormacao(formacaoEnum.getDefesa().qtd, formacaoEnum.getDefesa().posicao);
        viewFormacao.addView(viewDefenders);

        viewMidfielders = getViewByFormacao(formacaoEnum.getMeio().qtd, formacaoEnum.getMeio().posicao);
        viewFormacao.addView(viewMidfielders);

        viewForwards = getViewByFormacao(formacaoEnum.getAtaque().qtd, formacaoEnum.getAtaque().posicao);
        viewFormacao.addView(viewForwards);

        // savedPlayers starts empty and is only cleared or added to, so on the new-lineup path
        // this places nothing.
        if (savedPlayers != null) {
            buildMySavedTeam(savedPlayers);
        }

    }

    /**
     * Picks the row layout matching the line size and builds that many slots. Sizes 1 to 4 use
     * their own layouts; any other value, 0 or 6 included, uses the five-player layout with five
     * slots.
     */
    private View getViewByFormacao(int playersNumber, String type) {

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
     * Returns the position code for slot pos, counted from 1, in a line of numPlayers. It returns
     * G for the goalkeeper type; otherwise it uses the Posicao entry with the same type and count.
     * With no matching entry, or on any exception such as a null type or a pos beyond the entry's
     * array, it returns "?".
     */
    private String getPosicaoFormacao(int numPlayers, int pos, String type) {

        String posicao = "?";

        try {

            if (type.equals(MinhaEscalacaoActivity.TYPE_GOLEIRO)) {
                posicao = "G";
            } else {
                for (int i = 0; i < Posicao.values().length; i++) {
                    if (Posicao.values()[i].type.equals(type) && Posicao.values()[i].qtd == numPlayers) {
                        // Example: type meio-campo, numPlayers 4 and pos 3 match M4, so index 2
                        // gives M3.
                        posicao = Posicao.values()[i].posicoes[pos - 1];
                        return posicao;
                    }
                }
            }
        } catch (Exception e) {
            // FALHA
        }

        return posicao;
    }

    /**
     * Creates one slot for each position 1..numPlayers in the row, gives it the line type and
     * position code, and adds it to jogadoresView in that order. Each slot's listener remembers it
     * as the target of the picker result.
     */
    private void buildFormacaoView(View formacaoView, int numPlayers, String type) {

        for (int j = 1; j <= numPlayers; j++) {

            TextView textView = (TextView) formacaoView.findViewById(getFormacaoTextViewID(j));
            ImageView imageView = (ImageView) formacaoView.findViewById(getFormacaoImageViewID(j));

            final JogadorView jogadorView = new JogadorView(imageView, textView);
            jogadorView.type = type;
            jogadorView.posicao = getPosicaoFormacao(numPlayers, j, type);
            // Draws the slot once while it still has no player.
            jogadorView.updateView();
            jogadoresView.add(jogadorView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jogadorViewSelected = jogadorView;
                    Intent intent = new Intent(ownerActivity, JogadoresActivity.class);
                    // The picker receives the players already chosen and the slot's type, so it
                    // can offer only players who fit that line.
                    intent.putExtra(JogadoresActivity.EXTRA_SELECTED_PLAYERS, (ArrayList<Player>) generateSelectedPlayers());
                    intent.putExtra(JogadoresActivity.EXTRA_PLAYER_TYPE, jogadorView.type);
                    SejaTreinadorMeuTimeFragment.this.startActivityForResult(intent, JOGADORVIEW_INTENT_RESULT);
                }
            });
        }

    }

    /**
     * Maps the 1-based slot number to the 0-based view ids in the row layouts; slot 1 maps to
     * treinador_jogador_0. Values of 5 or more, and 0 or less, fall to treinador_jogador_4.
     */
    private int getFormacaoTextViewID(int j) {
        int id = 0;
        switch (j) {
            case 1:
                id = R.id.treinador_jogador_0;
                break;
            case 2:
                id = R.id.treinador_jogador_1;
                break;
            case 3:
                id = R.id.treinador_jogador_2;
                break;
            case 4:
                id = R.id.treinador_jogador_3;
                break;
            default:
                id = R.id.treinador_jogador_4;
                break;
        }
        return id;
    }

    private int getFormacaoImageViewID(int j) {
        int id = 0;
        switch (j) {
            case 1:
                id = R.id.treinador_jogador_0_image;
                break;
            case 2:
                id = R.id.treinador_jogador_1_image;
                break;
            case 3:
                id = R.id.treinador_jogador_2_image;
                break;
            case 4:
                id = R.id.treinador_jogador_3_image;
                break;
            default:
                id = R.id.treinador_jogador_4_image;
                break;
        }
        return id;
    }

    /**
     * Collects the player of each filled slot in jogadoresView order and skips empty slots, so the
     * result can be shorter than the number of slots. Each call builds a new list.
     */
    protected List<Player> generateSelectedPlayers() {
        List<Player> selectedPlayers = new ArrayList<Player>();
        for (JogadorView jogadorView : jogadoresView) {
            if (jogadorView.player != null) {
                selectedPlayers.add(jogadorView.player);
            }
        }
        return selectedPlayers;
    }

    /**
     * Ignores the request code and cancelled results, and reads the player under the key of
     * SejaTreinadorFormacoesActivity for both pickers.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Player player = (Player) data.getSerializableExtra(SejaTreinadorFormacoesActivity.EXTRA_SEJA_TREINADOR_PLAYER);
            setSelectPlayer(player);
        }
    }

    /**
     * A craque result marks the matching slot and shows confirm. Any other player goes into the
     * tapped slot. Afterwards the craque button follows the eleven-player count.
     */
    private void setSelectPlayer(Player player) {

        if (player.isCraque) {
            setCraqueView(player);
            buttonConfirmarEscalacao.setVisibility(View.VISIBLE);
            Log.d("CRAQUE SELECIONADO >>> ", player.name);

        } else {
            // Replacing the craque's player leaves no craque, so confirm waits for a new one.
            if (jogadorViewSelected == craqueDoJogoView) {
                craqueDoJogoView = null;
                buttonConfirmarEscalacao.setVisibility(View.GONE);
            }
            // The new player replaces the old one in the slot, which is how a player is swapped
            // out.
            jogadorViewSelected.player = player;
            jogadorViewSelected.updateView();
        }

        if (wasSelectedAllPlayers()) {
            buttonEscolherCraqueDoTime.setVisibility(View.VISIBLE);
        }else{
            buttonEscolherCraqueDoTime.setVisibility(View.GONE);
        }
    }

    /**
     * Finds the first slot whose player has the same name, ignoring case, and makes it the craque
     * slot; if no name matches, nothing changes.
     */
    private void setCraqueView(Player player) {

        for (JogadorView jogadorView : jogadoresView) {
            if (player.name.equalsIgnoreCase(jogadorView.player.name)) {
                addCraquePlayer(jogadorView, player);
                break;
            }
        }
    }

    /**
     * Clears the flag on the previous craque and redraws its slot, so at most one slot shows as
     * craque. The returned player object then replaces the slot's own.
     */
    private void addCraquePlayer(JogadorView jogadorView, Player player) {
        if (craqueDoJogoView != null) {
            craqueDoJogoView.player.isCraque = false;
            craqueDoJogoView.updateView();
        }
        jogadorView.player = player;
        craqueDoJogoView = jogadorView;
        craqueDoJogoView.updateView();
    }

    /**
     * Counts the filled slots and is true only at exactly eleven; a 4-4-2, for example, gives 1 +
     * 4 + 4 + 2 = 11 slots.
     */
    private boolean wasSelectedAllPlayers() {
        int countPlayers = 0;
        boolean allPlayersSelected = false;
        for (JogadorView jogadorView : jogadoresView) {
            if (jogadorView.player != null) {
                countPlayers++;
            }
        }
        if (countPlayers == 11) {
            Log.d("TODOS OS JOGADORES SELECIONADOS >>> ", countPlayers + "");
            allPlayersSelected = true;
        } else {
            Log.d("TOTAL DE JOGADORES SELECIONADOS >>> ", countPlayers + "");
        }
        return allPlayersSelected;
    }

    /**
     * Requests the user's saved team for this match, identified by the phone (or ANDROID_ID) and
     * the token. MeuTimeResponseHandler builds the screen from the reply.
     */
    private void loadMeuTime() {
        int idMatch = match.identifier;
        // preferences is normally set in onCreateView, but a tryAgain call reaches here too, so
        // the helper is fetched again if it is missing.
        if (preferences == null) {
            preferences = SharedPreferencesHelper.getInstance(ownerActivity);
        }
        String phone = preferences.getPhone();
        if (phone == null || phone.equals("")) {
            phone = Settings.Secure.getString(ownerActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        String token = preferences.getToken();
        String url = ConfigHelper.timeDaGaleraUrl(idMatch, manager.isTimTorcedor(), phone, token);
        client.get(url, new MeuTimeResponseHandler());
    }

    /**
     * Called after a saved team loads, showing the craque button without counting the filled
     * slots.
     */
    private void showButtonsWasSelectedAllPlayers() {
        buttonEscolherCraqueDoTime.setVisibility(View.VISIBLE);
        // Confirm needs a craque on the pitch. When the players are still loading, buildMySavedTeam
        // shows it once it places the craque.
        buttonConfirmarEscalacao.setVisibility(craqueDoJogoView != null ? View.VISIBLE : View.GONE);
    }

    // Fills the formation slots with the saved players, matching by position
    private void buildMySavedTeam(List<Player> players) {
        for (Player player : players) {
            for (JogadorView jogadorView : jogadoresView) {
                // Each saved player is written into every slot with the same position code,
                // ignoring case. A player whose code matches no slot, for example when a slot was
                // built as "?", is not placed.
                if (player.posicaoIndividual.equalsIgnoreCase(jogadorView.posicao)) {
                    jogadorView.player = player;
                    // The craque slot is recorded and confirm becomes available as soon as the
                    // saved craque is placed.
                    if (player.isCraque) {
                        craqueDoJogoView = jogadorView;
                        craqueDoJogoView.updateView();
                        buttonConfirmarEscalacao.setVisibility(View.VISIBLE);
                    } else {
                        jogadorView.updateView();
                    }
                }
            }
        }
    }

    /**
     * Handles the saved-team reply. It hides the pitch while loading, fills savedPlayers and
     * formacaoEnum from the reply, then builds the formation directly or after fetching the
     * players.
     */
    class MeuTimeResponseHandler extends JsonHttpResponseHandler {

        @Override
        public void onStart() {
            super.onStart();
            internetFailureViewStub.setVisibility(ViewStub.GONE);
            loadingViewStub.setVisibility(ViewStub.VISIBLE);
            scrollContainer.setVisibility(View.GONE);
        }

        /**
         * Shows the try-again view in place of the pitch; parse errors in onSuccess are routed
         * here as well.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseBody,
                              Throwable e) {
            super.onFailure(statusCode, headers, responseBody, e);
            loadingViewStub.setVisibility(ViewStub.GONE);
            scrollContainer.setVisibility(View.GONE);
            internetFailureViewStub.setVisibility(ViewStub.VISIBLE);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
            super.onSuccess(statusCode, headers, responseBody);
            try {
                final Gson gson = new Gson();
                JsonObject content = new JsonParser().parse(responseBody).getAsJsonObject();

                // Two team shapes are accepted: the one with ultimo-prefixed keys is checked
                // first, then the plain one. A missing key or a JSON null fails the instanceof
                // test, so the next shape is tried.
                if (content.get("ultimoTimeAssinante") instanceof JsonObject) {
                    formacao = content.getAsJsonObject("ultimoTimeAssinante").get("formacao").getAsString();
                    formacaoEnum = FormacaoEnum.FORMACAO.getFormacao(formacao);
                    // The craque is given by id. Each player entry wraps the player under jogador
                    // with its position string under posicao; a player whose identifier equals the
                    // craque id, for example 7, gets isCraque.
                    int craqueID = content.getAsJsonObject("ultimoCraqueAssinante").get("id").getAsInt();
                    JsonArray playersContent = content.getAsJsonArray("ultimoJogadoresAssinante");
                    Iterator<JsonElement> it = playersContent.iterator();
                    savedPlayers.clear();
                    while (it.hasNext()) {
                        JsonElement element = it.next();
                        Player player = gson.fromJson(element.getAsJsonObject().get("jogador"), Player.class);
                        player.posicaoIndividual = element.getAsJsonObject().get("posicao").getAsString();
                        // Only id equality marks the craque, so if no saved player carries the
                        // craque id, no slot becomes the craque and confirm stays hidden.
                        if (player.identifier == craqueID) {
                            player.isCraque = true;
                        }
                        savedPlayers.add(player);
                    }
                    // The formation can only be built after the selectable player list is known.
                    // When the manager has no players yet, PlayersResponseHandler fetches them and calls
                    // loadFormacacao itself once they arrive.
                    if (manager.getPlayers().isEmpty()) {
                        loadSelectionPlayers();
                    } else {
                        loadFormacacao();
                    }
                    // Called right after the formation starts loading; when the players still have
                    // to be fetched, the craque is not yet placed, so confirm stays hidden here.
                    showButtonsWasSelectedAllPlayers();
                    loadingViewStub.setVisibility(ViewStub.GONE);
                    internetFailureViewStub.setVisibility(ViewStub.GONE);
                    scrollContainer.setVisibility(View.VISIBLE);

                } else if (content.get("timeAssinante") instanceof JsonObject) {
                    formacao = content.getAsJsonObject("timeAssinante").get("formacao").getAsString();
                    formacaoEnum = FormacaoEnum.FORMACAO.getFormacao(formacao);
                    int craqueID = content.getAsJsonObject("craqueAssinante").get("id").getAsInt();
                    JsonArray playersContent = content.getAsJsonArray("jogadoresAssinante");
                    Iterator<JsonElement> it = playersContent.iterator();
                    savedPlayers.clear();
                    while (it.hasNext()) {
                        JsonElement element = it.next();
                        Player player = gson.fromJson(element.getAsJsonObject().get("jogador"), Player.class);
                        player.posicaoIndividual = element.getAsJsonObject().get("posicao").getAsString();
                        if (player.identifier == craqueID) {
                            player.isCraque = true;
                        }
                        savedPlayers.add(player);
                    }
                    if (manager.getPlayers().isEmpty()) {
                        loadSelectionPlayers();
                    } else {
                        loadFormacacao();
                    }
                    showButtonsWasSelectedAllPlayers();
                    loadingViewStub.setVisibility(ViewStub.GONE);
                    internetFailureViewStub.setVisibility(ViewStub.GONE);
                    scrollContainer.setVisibility(View.VISIBLE);
                } else {
                    // Neither shape is present: the user has no saved team, so the pitch is shown
                    // with the no-team message.
                    scrollContainer.setVisibility(View.VISIBLE);
                    containerSemEscalacaoGravada.setVisibility(View.VISIBLE);
                    loadingViewStub.setVisibility(ViewStub.GONE);
                    internetFailureViewStub.setVisibility(ViewStub.GONE);
                }
            } catch (Exception e) {
                // Any missing field or wrong JSON type in the reply ends here and shows the
                // try-again view.
                onFailure(statusCode, headers, responseBody, e);
            }
        }
    }

    /**
     * Handles the selectable-player list: it parses the players, stores them in the manager and
     * then builds the formation.
     */
    class PlayersResponseHandler extends JsonHttpResponseHandler {

        @Override
        public void onStart() {
            // Unlike the saved-team handler, it leaves the pitch's visibility unchanged while
            // loading.
            super.onStart();
            internetFailureViewStub.setVisibility(ViewStub.GONE);
            loadingViewStub.setVisibility(ViewStub.VISIBLE);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseBody,
                              Throwable e) {
            super.onFailure(statusCode, headers, responseBody, e);
            loadingViewStub.setVisibility(ViewStub.GONE);
            scrollContainer.setVisibility(View.GONE);
            internetFailureViewStub.setVisibility(ViewStub.VISIBLE);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
            super.onSuccess(statusCode, headers, responseBody);
            try {
                final Gson gson = new Gson();
                // The response must be a JSON array of players. Any other shape throws and ends up
                // in onFailure, which offers try-again.
                JsonArray content = new JsonParser().parse(responseBody).getAsJsonArray();
                Iterator<JsonElement> it = content.iterator();
                // Cleared first, so a retry after a reply that failed midway does not keep its
                // players.
                players.clear();
                while (it.hasNext()) {
                    JsonElement element = it.next();
                    // Each array element is a complete player object, unlike the saved-team reply,
                    // which wraps each player under jogador.
                    Player player = gson.fromJson(element, Player.class);
                    players.add(player);
                }
                manager.setPlayers(players);
                // Builds the formation only after the manager holds the list; on the saved-team
                // path this also places savedPlayers.
                loadFormacacao();
            } catch (Exception e) {
                onFailure(statusCode, headers, responseBody, e);
            }
        }
    }

    /**
     * Position codes for each line type and size, read by getPosicaoFormacao and matched against
     * saved players' posicaoIndividual. A type and size with no entry, such as defesa with 2 or
     * ataque with 4, gives "?" for every slot.
     */
    public enum Posicao {
        D3("defesa", 3, new String[]{"Z1", "Z2", "Z3"}),
        D4("defesa", 4, new String[]{"LD", "Z1", "Z2", "LE"}),
        D5("defesa", 5, new String[]{"LD", "Z1", "Z2", "Z3", "LE"}),
        M3("meio-campo", 3, new String[]{"M1", "M2", "M3"}),
        M4("meio-campo", 4, new String[]{"M1", "M2", "M3", "M4"}),
        M5("meio-campo", 5, new String[]{"M1", "M2", "M3", "M4", "M5"}),
        A1("ataque", 1, new String[]{"A1"}),
        A2("ataque", 2, new String[]{"A1", "A2"}),
        A3("ataque", 3, new String[]{"A1", "A2", "A3"});

        /**
         * Compared with the line type passed to getPosicaoFormacao.
         */
        public String type;

        /**
         * Number of players in the line; it must equal the length of posicoes.
         */
        public int qtd;

        /**
         * Codes in slot order, left to right as the row layout numbers its slots.
         */
        public String[] posicoes;

        private Posicao(String type, int qtdJogadores, String[] posicoes) {
            this.type = type;
            this.qtd = qtdJogadores;
            this.posicoes = posicoes;
        }
    }

    /**
     * A retry loads again what this screen started with: the player list for a new lineup, or the
     * saved team.
     */
    @Override
    public void tryAgain() {
        if (isFromFormacaoScreen) {
            loadSelectionPlayers();
        } else {
            loadMeuTime();
        }
    }
}
