/*
 * Fetches a user's coach-history entries over HTTP and lists them with a home-versus-visitor label
 * and two point totals. onAttach stores the hosting activity, which onCreateView then uses to get
 * the manager and preferences, build the loading and retry views and start the first load.
 * HistoricoResponseHandler swaps the loading view for the retry view on failure, or parses the
 * JSON array into the shared historicoLista and sets a fresh HistoricoAdapter on the ListView. The
 * retry view calls tryAgain, which repeats the load, and onDestroy cancels the requests made under
 * the activity.
 */
package br.com.brivoro.timtorcedor.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.TimTorcedorManager;
import br.com.brivoro.timtorcedor.activitys.SejaTreinadorHistoricoActivity;
import br.com.brivoro.timtorcedor.helpers.ConfigHelper;
import br.com.brivoro.timtorcedor.helpers.LoadingHelper;
import br.com.brivoro.timtorcedor.helpers.ShareHelper;
import br.com.brivoro.timtorcedor.helpers.SharedPreferencesHelper;
import br.com.brivoro.timtorcedor.helpers.TryAgainHelper;
import br.com.brivoro.timtorcedor.models.HistoricoSejaTreinador;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;

public class SejaTreinadorHistoricoFragment extends Fragment implements TryAgainHelper.OnClickToTryAgain {

    private ListView listView;
    private ImageView imageHeader;
    private ViewStub loadingViewStub;
    private ViewStub internetFailureViewStub;

    private Activity ownerActivity;
    private TimTorcedorManager manager;
    private SharedPreferencesHelper preferences;

    /**
     * The one client for every load; each request is made with ownerActivity as its context, which
     * is the key onDestroy cancels by.
     */
    AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Shared across loads. Each response's rows replace those of an earlier load.
     */
    private List<HistoricoSejaTreinador> historicoLista = new ArrayList<HistoricoSejaTreinador>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Without this the fragment gets no share or home clicks in onOptionsItemSelected.
        setHasOptionsMenu(true);
        View contentView = inflater.inflate(R.layout.fragment_seja_treinador_historico, container, false);
        // ownerActivity is already set here because onAttach runs before onCreateView.
        manager = TimTorcedorManager.getInstance(ownerActivity);
        imageHeader = (ImageView) contentView.findViewById(R.id.activity_seja_treinador_historico_tampao);
        this.listView = (ListView) contentView.findViewById(R.id.activity_seja_treinador_historico_listview);
        this.loadingViewStub = LoadingHelper.loadBallAnimation(contentView, R.id.activity_seja_treinador_historico_loading, ownerActivity);
        this.internetFailureViewStub = (ViewStub) contentView.findViewById(R.id.activity_seja_treinador_historico_internet_failure);

        this.internetFailureViewStub.setLayoutResource(R.layout.internet_failure);
        // The cast needs internet_failure to have a TryAgainHelper root. After inflation,
        // setVisibility calls on the stub act on the inflated retry view, which is how the handler
        // shows and hides it.
        final TryAgainHelper tryAgainView = (TryAgainHelper) internetFailureViewStub.inflate();
        tryAgainView.setOnClickToTryAgain(this);

        this.preferences = SharedPreferencesHelper.getInstance(ownerActivity);

        // Compares exact classes, so a subclass of SejaTreinadorHistoricoActivity would leave the
        // header hidden.
        if (ownerActivity.getClass().equals(SejaTreinadorHistoricoActivity.class)) {
            imageHeader.setVisibility(View.VISIBLE);
        }

        // Runs on every view creation, so re-creating the view also re-fetches.
        loadHistorico();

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
        // Shares a capture of the whole window's root view, not only this fragment's list.
        if (itemID == R.id.action_share)
            new ShareHelper(ownerActivity).sharePrintScreenFromView(ownerActivity.getWindow().getDecorView().getRootView());
        if (itemID == android.R.id.home)
            ownerActivity.onBackPressed();

        // Returns true even for items it does not handle, so every menu item counts as consumed
        // here.
        return true;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // The true flag allows requests already running to be interrupted.
        client.cancelRequests(ownerActivity, true);
    }

    private void loadHistorico() {

        String phone = this.preferences.getPhone();
        // Null and empty stored phones both fall back to the device's ANDROID_ID.
        if (phone == null || phone.equals(""))
            phone = Settings.Secure.getString(ownerActivity.getContentResolver(), Settings.Secure.ANDROID_ID);

        String token = this.preferences.getToken();
        String url = ConfigHelper.historicoUrl(manager.isTimTorcedor(), phone, token);
        // Asynchronous; the handler's onStart runs first, then onSuccess or onFailure.
        client.get(ownerActivity, url, new HistoricoResponseHandler());
    }

    @Override
    public void tryAgain() {

        // Starts a fresh request; its rows replace those in historicoLista.
        loadHistorico();
    }

    public class HistoricoAdapter extends ArrayAdapter<HistoricoSejaTreinador> {

        /**
         * The fragment's own historicoLista instance, so a later clear and refill in onSuccess
         * changes what this adapter reports.
         */
        private List<HistoricoSejaTreinador> historicoLista;

        public HistoricoAdapter(Context context, List<HistoricoSejaTreinador> historico) {

            super(context, 0, historico);
            this.historicoLista = historico;
        }

        @Override
        public int getCount() {

            return this.historicoLista.size();
        }

        @Override
        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;
            HistoricoSejaTreinador historicoObj = this.historicoLista.get(position);
            CompleteListViewHolder viewHolder;

            // A row view and its holder are built only when there is no recycled view; a recycled
            // view brings its holder in its tag.
            if (convertView == null) {
                LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent, so the row's root layout parameters are not applied
                // from the list.
                v = li.inflate(R.layout.adapter_historico, null);
                viewHolder = new CompleteListViewHolder(v);
                v.setTag(viewHolder);
            } else
                viewHolder = (CompleteListViewHolder) v.getTag();

            // Home team first: short names AAA and BBB give "AAA X BBB".
            String time = historicoObj.timeAssinante.match.teamHome.shortName;
            String timeAdversário = historicoObj.timeAssinante.match.teamVisitor.shortName;

            int meusPontos = historicoObj.timeAssinante.pontos;
            // A value of -1 is shown as 0; any other value, negative included, is shown as it is.
            if (meusPontos == -1)
                meusPontos = 0;

            // Same rule for the crowd's points: -1 becomes "0", 7 stays "7".
            int pontosGalera = historicoObj.timeVotacao.pontos;
            if (pontosGalera == -1)
                pontosGalera = 0;

            viewHolder.jogo.setText(String.format("%s X %s", time, timeAdversário));
            viewHolder.meusPontos.setText(Integer.toString(meusPontos));
            viewHolder.pontosGalera.setText(Integer.toString(pontosGalera));

            return v;
        }

        class CompleteListViewHolder {
            public TextView jogo;
            public TextView meusPontos;
            public TextView pontosGalera;

            public CompleteListViewHolder(View base) {
                this.jogo = (TextView) base.findViewById(R.id.adapter_historico_jogo);
                this.meusPontos = (TextView) base.findViewById(R.id.adapter_historico_meus_pontos);
                this.pontosGalera = (TextView) base.findViewById(R.id.adapter_historico_pontos_galera);
            }
        }
    }

    /**
     * Its callbacks update the fragment's views directly.
     */
    class HistoricoResponseHandler extends JsonHttpResponseHandler {

        @Override
        public void onStart() {

            super.onStart();
            // Hides a retry view left by an earlier failure before each attempt.
            internetFailureViewStub.setVisibility(View.GONE);
            loadingViewStub.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {

            super.onFailure(statusCode, headers, responseBody, e);
            // The retry view shown here is what leads back to tryAgain.
            loadingViewStub.setVisibility(View.GONE);
            internetFailureViewStub.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseBody) {

            super.onSuccess(statusCode, headers, responseBody);

            try {
                Gson gson = new Gson();
                // Throws when the body is not a JSON array; the catch below turns that into a
                // failure. This happens before the clear, so such a body leaves the earlier rows
                // in place.
                JsonArray content = new JsonParser().parse(responseBody).getAsJsonArray();
                Iterator<JsonElement> it = content.iterator();
                historicoLista.clear();
                while (it.hasNext()) {
                    JsonElement element = it.next();
                    HistoricoSejaTreinador historicoObj = gson.fromJson(element, HistoricoSejaTreinador.class);
                    // If one element fails to map, the loop stops; the next load clears the
                    // elements already appended.
                    historicoLista.add(historicoObj);
                }

                // A new adapter is set on each success rather than notifying the old one.
                HistoricoAdapter adapter = new HistoricoAdapter(ownerActivity, historicoLista);
                listView.setAdapter(adapter);
                internetFailureViewStub.setVisibility(View.GONE);
                loadingViewStub.setVisibility(View.GONE);

            } catch (Exception e) {
                // Parse and mapping errors get the same retry view as network failures.
                onFailure(statusCode, headers, responseBody, e);
            }
        }
    }
}
