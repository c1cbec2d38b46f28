/*
 * Fetches a JSON array of Statistics for one match and fills two columns of text views. The first
 * element fills side A and the second fills side B. Side A's ball possession also shifts a
 * midfield image sideways. onAttach stores the host activity, and onCreateView binds the views and
 * sends the request. EstatiscaResponseHandler switches between the loading, retry and content
 * views. loadContentViewFromStatistics and setPosition turn each element into text and a margin.
 * tryAgain repeats the request, and onDestroy cancels requests tied to the host activity.
 */
package br.com.brivoro.timtorcedor.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.TimTorcedorManager;
import br.com.brivoro.timtorcedor.helpers.AnalyticsHelper;
import br.com.brivoro.timtorcedor.helpers.ConfigHelper;
import br.com.brivoro.timtorcedor.helpers.LoadingHelper;
import br.com.brivoro.timtorcedor.helpers.ShareHelper;
import br.com.brivoro.timtorcedor.helpers.TryAgainHelper;
import br.com.brivoro.timtorcedor.models.Match;
import br.com.brivoro.timtorcedor.models.Statistics;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;

/**
 * Suppressed because of the Match constructor; it keeps the match in the arguments, which a
 * fragment rebuilt by the system gets back.
 */
@SuppressLint("ValidFragment")
public class EstatisticasFragment extends Fragment implements TryAgainHelper.OnClickToTryAgain {

	/**
	 * Requests pass ownerActivity as their context so onDestroy can cancel them together.
	 */
	AsyncHttpClient client = new AsyncHttpClient();

	private TimTorcedorManager manager;

	/**
	 * Set in onAttach before onCreateView reads it for analytics, the manager and the request.
	 */
	private Activity ownerActivity;

    /**
     * Holds every statistic view; it stays hidden while loading or after a failure.
     */
    private ScrollView contentView;
    private ViewStub loadingViewStub;
	private ViewStub internetFailureViewStub;

    /**
     * Its left margin is rewritten by setPosition from side A's possession.
     */
    private ImageView imgMeioCampo;
    private TextView textViewPosseBolaTimeA;
    private TextView textViewPosseBolaTimeB;

    private TextView textViewChutesTimeA;
    private TextView textViewChutesTimeB;

    private TextView textViewEscanteioTimeA;
    private TextView textViewEscanteioTimeB;

    private TextView textViewCartaoVermelhoTimeA;
    private TextView textViewCartaoVermelhoTimeB;

    private TextView textViewImpedimentoTimeA;
    private TextView textViewImpedimentoTimeB;

    private TextView textViewCartaoAmareloTimeA;
    private TextView textViewCartaoAmareloTimeB;

    private TextView textViewFaltasA;
    private TextView textViewFaltasB;

	/**
	 * Read from the arguments in onCreateView so a rebuilt fragment keeps the same match.
	 */
	private Match match;

	public EstatisticasFragment() {
	}

	private static final String KEY_MATCH = "match";

	/**
	 * The match is kept only in the arguments bundle, which the system hands back when it rebuilds
	 * the fragment.
	 */
	public EstatisticasFragment(Match match) {
		Bundle arguments = new Bundle();
		arguments.putSerializable(KEY_MATCH, match);
		setArguments(arguments);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		match = (Match) getArguments().getSerializable(KEY_MATCH);
		View v = inflater.inflate(R.layout.fragment_estatisticas, container,
				false);

		AnalyticsHelper.sendTracker(ownerActivity,
				AnalyticsHelper.ESTATISTICA);
		
		manager = TimTorcedorManager.getInstance(ownerActivity);

        imgMeioCampo = (ImageView) v.findViewById(R.id.fragment_estatisticas_image_view_meio_campo);
        textViewPosseBolaTimeA = (TextView) v.findViewById(R.id.fragment_estatisticas_percent_a);
        textViewPosseBolaTimeB = (TextView) v.findViewById(R.id.fragment_estatisticas_percent_b);

        textViewChutesTimeA = (TextView) v.findViewById(R.id.fragment_estatisticas_chutes_a);
        textViewChutesTimeB = (TextView) v.findViewById(R.id.fragment_estatisticas_chutes_b);

        textViewEscanteioTimeA = (TextView) v.findViewById(R.id.fragment_estatisticas_escanteio_a);
        textViewEscanteioTimeB = (TextView) v.findViewById(R.id.fragment_estatisticas_escanteio_b);

		textViewCartaoVermelhoTimeA = (TextView) v.findViewById(R.id.fragment_estatisticas_cartao_vermelho_a);
		textViewCartaoVermelhoTimeB = (TextView) v.findViewById(R.id.fragment_estatisticas_cartao_vermelho_b);

		textViewImpedimentoTimeA = (TextView) v.findViewById(R.id.fragment_estatisticas_impedimento_a);
		textViewImpedimentoTimeB = (TextView) v.findViewById(R.id.fragment_estatisticas_impedimento_b);

		textViewCartaoAmareloTimeA = (TextView) v.findViewById(R.id.fragment_estatisticas_cartao_amarelo_a);
		textViewCartaoAmareloTimeB = (TextView) v.findViewById(R.id.fragment_estatisticas_cartao_amarelo_b);

        textViewFaltasA = (TextView) v.findViewById(R.id.fragment_estatisticas_faltas_a);
        textViewFaltasB = (TextView) v.findViewById(R.id.fragment_estatisticas_faltas_b);

        loadingViewStub = LoadingHelper.loadBallAnimation(v,
				R.id.fragment_estatisticas_loading, ownerActivity);

		internetFailureViewStub = (ViewStub) v.findViewById(R.id.fragment_estatisticas_internet_failure);
		// The layout resource must be set before the inflate call below, which uses it.
		internetFailureViewStub.setLayoutResource(R.layout.internet_failure);

        contentView = (ScrollView) v.findViewById(R.id.contentview);

		// The stub is inflated immediately; later visibility calls on the stub field are applied
		// to the inflated retry view.
		TryAgainHelper tryAgainView = (TryAgainHelper) internetFailureViewStub.inflate();
		tryAgainView.setOnClickToTryAgain(this);

		// Sent only after every view field is bound, since the handler's callbacks set all of
		// them.
		loadEstatisca();

		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		ownerActivity = activity;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Both id checks run, and every item returns true, so any selection counts as handled.
		if (id == R.id.action_share) {
			new ShareHelper(ownerActivity)
					.sharePrintScreenFromView(ownerActivity.getWindow()
							.getDecorView().getRootView());
		}

		if (id == android.R.id.home) {
			ownerActivity.onBackPressed();
		}

		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels, allowing interruption, the requests started with ownerActivity as their
		// context.
		client.cancelRequests(ownerActivity, true);
	}

	private void loadEstatisca() {
        // A null match or an error while building the URL is swallowed here. No request is sent
        // then, so no handler callback changes which view is visible, and tryAgain behaves the
        // same way.
        try {
			int idMatch = match.identifier;

			String url = ConfigHelper.estatiscasUrl(idMatch,
					manager.isTimTorcedor());
			client.get(ownerActivity, url, new EstatiscaResponseHandler());
		} catch (Exception e) {
		}
	}

	class EstatiscaResponseHandler extends JsonHttpResponseHandler {

		@Override
		public void onStart() {
			super.onStart();
			// Also clears the retry view from a previous failure when a retry starts.
			internetFailureViewStub.setVisibility(View.GONE);
			loadingViewStub.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.GONE);
		}

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
			// Shows the retry view, whose click calls tryAgain.
			loadingViewStub.setVisibility(View.GONE);
			internetFailureViewStub.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.GONE);
        }

        @Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			super.onSuccess(statusCode, headers, responseString);

			try {
				Gson gson = new Gson();
				// A body that is not a JSON array throws here and ends in the catch, which shows
				// the retry view.
				JsonArray content = new JsonParser().parse(responseString)
						.getAsJsonArray();

				Statistics estatisca;
				// The index chooses the side. Element 0 fills the A views, element 1 fills the B
				// views, and any later element is parsed but changes nothing.
				for (int i = 0; i < content.size(); i++) {
					JsonElement element = content.get(i);
					estatisca = gson.fromJson(element, Statistics.class);
					// Errors raised while filling the views, such as a possession value that does
					// not parse, also end in the catch below.
					loadContentViewFromStatistics(estatisca, i);
				}

				// The content is revealed only after every element was processed without an
				// exception.
				loadingViewStub.setVisibility(View.GONE);
				internetFailureViewStub.setVisibility(View.GONE);
				contentView.setVisibility(View.VISIBLE);

			} catch (Exception e) {
				// Parse and fill errors share the failure path with network errors.
				onFailure(statusCode, headers, responseString, e);
			}
		}
	}

    @Override
    public void tryAgain() {
        // Repeats the load; the handler's onStart restores the loading view.
        loadEstatisca();
    }

    /**
     * time 0 writes to the A views and time 1 to the B views; any other value does nothing.
     */
    private void loadContentViewFromStatistics(Statistics estatisca, int time) {
        if (time == 0) {
            // An empty possession shows as "0%", because validaValor maps "" to "0" before the
            // suffix is added.
            textViewPosseBolaTimeA.setText(validaValor(estatisca.estatisca.possession) + "%");
            textViewChutesTimeA.setText(validaValor(estatisca.estatisca.getShots()));
            textViewEscanteioTimeA.setText(validaValor(estatisca.estatisca.corners));
			textViewCartaoVermelhoTimeA.setText(validaValor(estatisca.estatisca.redCards));
			textViewImpedimentoTimeA.setText(validaValor(estatisca.estatisca.offsides));
			textViewCartaoAmareloTimeA.setText(validaValor(estatisca.estatisca.yellowCards));
            textViewFaltasA.setText(validaValor(estatisca.estatisca.fouls));

            // Only side A moves the midfield image. Because an empty value is mapped to "0" first,
            // a missing possession gives x = 0 and the image moves left. A non-integer such as
            // "50.5" throws NumberFormatException, which onSuccess turns into the retry view.
            setPosition(Integer.parseInt(validaValor(estatisca.estatisca.possession)));

        } else if (time == 1) {
            textViewPosseBolaTimeB.setText(validaValor(estatisca.estatisca.possession) + "%");
            textViewChutesTimeB.setText(validaValor(estatisca.estatisca.getShots()));
            textViewEscanteioTimeB.setText(validaValor(estatisca.estatisca.corners));
			textViewCartaoVermelhoTimeB.setText(validaValor(estatisca.estatisca.redCards));
			textViewImpedimentoTimeB.setText(validaValor(estatisca.estatisca.offsides));
			textViewCartaoAmareloTimeB.setText(validaValor(estatisca.estatisca.yellowCards));
            textViewFaltasB.setText(validaValor(estatisca.estatisca.fouls));
        }
    }
    
    /**
     * Returns "0" for the empty string and any other value unchanged. A null valor throws
     * NullPointerException, which ends in onSuccess's catch.
     */
    private String validaValor(String valor) {
		return valor.equals("")?"0":valor;
	}

	/**
	 * x is side A's possession percentage. Values from 46 to 54 return early and leave the image
	 * as laid out.
	 */
	private void setPosition(int x) {
		if (x > 45 && x < 55) {
			return;
		}

		// New params start with zero margins, so the offsets below are measured from the
		// horizontal centre, not added to a previous shift.
		FrameLayout.LayoutParams rel_btn = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER_HORIZONTAL);
        imgMeioCampo.setLayoutParams(rel_btn);

		// The cast holds because FrameLayout.LayoutParams extends MarginLayoutParams, and this is
		// the object just set.
		ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams)imgMeioCampo.getLayoutParams();

		int viewLeftMargin = margins.leftMargin;
		// Example offsets: x = 20 gives -120, x = 30 gives -70, x = 45 gives -30, x = 55 gives
		// +30, x = 70 gives +70 and x = 90 gives +120. Values outside 0 to 100 keep a zero margin,
		// so they stay centred.
		if (x >= 0 && x <= 25) {
			viewLeftMargin = margins.leftMargin - 120;
		} else if (x > 25 && x <= 35) {
			viewLeftMargin = margins.leftMargin - 70;
		} else if (x > 35 && x <= 45) {
			viewLeftMargin = margins.leftMargin - 30;
		} else if (x >= 55 && x <= 65) {
			viewLeftMargin = margins.leftMargin + 30;
		} else if (x > 65 && x <= 75) {
			viewLeftMargin = margins.leftMargin + 70;
		} else if (x > 75 && x <= 100) {
			viewLeftMargin = margins.leftMargin + 120;
		}

		// Margins are in pixels, so the same offset moves the image a different share of the width
		// on different screens.
		margins.setMargins(viewLeftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin);
        // Setting the params again makes the changed margin take effect in the next layout pass.
        imgMeioCampo.setLayoutParams(margins);
    }
}
