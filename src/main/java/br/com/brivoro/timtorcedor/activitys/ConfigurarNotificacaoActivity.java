/*
 * Shows the push notification categories the user can turn on and saves the choice when the screen
 * is left. On create it requests the subscriber's status from a URL built from the stored token
 * and the manager's flag. On success it builds the category list from a bundled raw JSON resource,
 * marks as selected the categories named in the response's comma-separated pushCategory, and hands
 * the list to the adapter. The firtTime flag stays true until a load succeeds, and back press only
 * sends the adapter's selection once it is false. A failed load shows a try-again view whose
 * callback reruns the same load.
 */
package br.com.brivoro.timtorcedor.activitys;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.ListView;

import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.TimTorcedorManager;
import br.com.brivoro.timtorcedor.adapter.ConfigNotificacaoAdapter;
import br.com.brivoro.timtorcedor.helpers.AnalyticsHelper;
import br.com.brivoro.timtorcedor.helpers.ConfigHelper;
import br.com.brivoro.timtorcedor.helpers.LoadingHelper;
import br.com.brivoro.timtorcedor.helpers.SharedPreferencesHelper;
import br.com.brivoro.timtorcedor.helpers.TryAgainHelper;
import br.com.brivoro.timtorcedor.models.PushConfiguration;
import br.com.brivoro.timtorcedor.models.TimUser;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;

/**
 * Implements the try-again callback so the failure view inflated in onCreate can trigger a reload.
 */
public class ConfigurarNotificacaoActivity extends BaseActivity implements TryAgainHelper.OnClickToTryAgain {

    /**
     * One client serves both the status request and the request that saves the selected
     * categories.
     */
    AsyncHttpClient client = new AsyncHttpClient();
    private SharedPreferencesHelper preferences;
    private List<PushConfiguration> configurations = new ArrayList<PushConfiguration>();
    private LinearLayout contentView;
    private ListView listView;
    private TimUser user;
    public static final List<Integer> CONFIG_IMAGES = Arrays.asList(R.drawable.aovivo_escalacao_g, R.drawable.ic_geral_apito,
            R.drawable.lateral_item_noticias, R.drawable.lateral_item_videos, R.drawable.aovivo_escalacao_yc,
            R.drawable.aovivo_escalacao_rc, R.drawable.aovivo_escalacao_si);
    private ViewStub internetFailureViewStub;
    private ViewStub loadingViewStub;
    /**
     * True until a status load succeeds and is set back to true on failure; back press reads it to
     * decide whether there is a selection worth sending.
     */
    private boolean firtTime;
    private TimTorcedorManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configurar_notificacao);
        AnalyticsHelper.sendTracker(this, AnalyticsHelper.AJUSTES_NOTIFICACAO);

        manager = TimTorcedorManager.getInstance(this);

        preferences = SharedPreferencesHelper.getInstance(this);
        // The loading stub comes from the helper ready to toggle; later calls only change its
        // visibility.
        loadingViewStub = LoadingHelper.loadBallAnimation(findViewById(android.R.id.content), R.id.view_loading, this);
        internetFailureViewStub = (ViewStub) findViewById(R.id.view_internet_failure);
        internetFailureViewStub.setLayoutResource(R.layout.internet_failure);
        // Inflating now gives the try-again view its listener up front, and later setVisibility
        // calls on the stub act on the inflated view.
        TryAgainHelper tryAgainView = (TryAgainHelper) internetFailureViewStub.inflate();
        tryAgainView.setOnClickToTryAgain(this);
        contentView = (LinearLayout) findViewById(R.id.content_view);
        listView = (ListView) findViewById(R.id.activity_notificacoes_listview);

        firtTime = true;

        // The content stays hidden until this request finishes.
        loadStatus();
    }

    /**
     * Every menu item, such as the up arrow, goes through onBackPressed, so leaving this way also
     * saves the selection.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    private void loadStatus() {
        String token = preferences.getToken();
        String url = ConfigHelper.statusNotificationUrl(token, manager.isTimTorcedor());

        client.get(url, new StatusResponseHandler());

    }

    /**
     * Parses the status reply and fills the list; any exception in onSuccess is sent to onFailure,
     * so every bad reply ends in the try-again view.
     */
    class StatusResponseHandler extends JsonHttpResponseHandler {

        @Override
        public void onStart() {
            super.onStart();
            // Only the loading view shows while the request runs, including after a tap on try
            // again.
            internetFailureViewStub.setVisibility(View.GONE);
            loadingViewStub.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
            super.onFailure(statusCode, headers, res, t);
            // With the flag back at true, a back press after a failed reload closes the screen
            // without sending a selection.
            firtTime = true;
            contentView.setVisibility(View.GONE);
            loadingViewStub.setVisibility(View.GONE);
            internetFailureViewStub.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String res) {
            super.onSuccess(statusCode, headers, res);

            try {
                Gson gson = new Gson();

                // The bundled resource holds every category; the server reply only says which of
                // them are on.
                InputStream inputStream = getResources().openRawResource(R.raw.configuracoes);
                JsonReader reader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
                // Parser
                JsonArray array = new JsonParser().parse(reader).getAsJsonArray();
                reader.close();

                Iterator<JsonElement> iterator = array.iterator();
                // Each load refills the field, so a load after tryAgain lists every category once.
                configurations.clear();
                while (iterator.hasNext()) {
                    JsonElement jsonElement = iterator.next();
                    PushConfiguration configuration = gson.fromJson(jsonElement, PushConfiguration.class);
                    configurations.add(configuration);
                }

                JsonObject obj = new JsonParser().parse(res).getAsJsonObject();
                // The subscriber object is read from the reply's "assinante" member.
                user = gson.fromJson(obj.get("assinante"), TimUser.class);

                // A null pushCategory throws here and is reported as a failure; an empty one
                // leaves every category unselected.
                if (!user.pushCategory.isEmpty()) {
                    Log.d("PUSH >>> ", user.pushCategory);
                    loadSelectedConfig();
                }

                ConfigNotificacaoAdapter adapter = new ConfigNotificacaoAdapter(ConfigurarNotificacaoActivity.this, configurations);
                listView.setAdapter(adapter);

                loadingViewStub.setVisibility(View.GONE);
                internetFailureViewStub.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);

                // From here on, back press sends the adapter's selection to the server.
                firtTime = false;

            } catch (Exception e) {
                onFailure(statusCode, headers, res, e);
            }
        }
    }

    /**
     * Marks each category named in pushCategory; for "a,b" it calls selectCategory("a") and then
     * selectCategory("b"). Names are not trimmed, so in "a, b" the second name " b" matches
     * nothing.
     */
    public void loadSelectedConfig() {

        if (user.pushCategory.contains(",")) {
            String[] categories = user.pushCategory.split(",");
            for(String category : categories) {
                selectCategory(category);
            }
        }
        else {
            selectCategory(user.pushCategory);
        }
    }

    /**
     * Compares names ignoring case and marks only the first matching configuration; an unknown
     * name changes nothing.
     */
    private void selectCategory(String category) {
        for (PushConfiguration configuration : configurations) {
            if (configuration.category.equalsIgnoreCase(category)) {
                configuration.selected = true;
                break;
            }
        }
    }

    /**
     * Before any successful load there is no adapter selection, so the screen just closes.
     */
    @Override
    public void onBackPressed() {
        if (firtTime)
            super.onBackPressed();
        else
            onBackPressedCustom();
    }

    /**
     * Closes the screen first, then sends the adapter's selection; any exception while reading it
     * is only logged, so nothing is sent.
     */
    public void onBackPressedCustom() {
        super.onBackPressed();

        try {
            ConfigNotificacaoAdapter a = (ConfigNotificacaoAdapter) listView.getAdapter();
            // The format of this string is set by the adapter and is passed into the URL as it is.
            String categories = a.getSelectedCategories();

            sendSelectedCategories(categories);

        } catch (Exception e) {
            Log.e("Erro ao recuperar as categorias selecionadas >>> ", e.getMessage());
        }
    }

    private void sendSelectedCategories(String categories) {
        String token = preferences.getToken();
        String url = ConfigHelper.activeNotificationUrl(token, categories, manager.isTimTorcedor());

        client.get(url, new ActiveNotificationResponseHandler());
    }

    /**
     * Called from the failure view; the reload hides that view again through
     * StatusResponseHandler.onStart.
     */
    @Override
    public void tryAgain() {
        loadStatus();
    }

    /**
     * Only logs success; a failed save is neither shown to the user nor retried.
     */
    class ActiveNotificationResponseHandler extends JsonHttpResponseHandler {

        @Override
        public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
            super.onFailure(statusCode, headers, res, t);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String res) {
            super.onSuccess(statusCode, headers, res);

            Log.d("Configurações ativas com sucesso >>> ", "ok");

        }
    }

}
