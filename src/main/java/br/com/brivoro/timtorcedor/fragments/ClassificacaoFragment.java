/*
 * Flattens the rows of all given groups into one list and hands both to a ClassificacaoAdapter, or
 * shows the no-standings text when there are no rows. The screen view is logged only inside
 * LanceALanceActivity. The share item captures the whole window, and up acts as Back.
 */
package br.com.brivoro.timtorcedor.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.activitys.LanceALanceActivity;
import br.com.brivoro.timtorcedor.adapter.ClassificacaoAdapter;
import br.com.brivoro.timtorcedor.helpers.AnalyticsHelper;
import br.com.brivoro.timtorcedor.helpers.ShareHelper;
import br.com.brivoro.timtorcedor.models.Classificacao;
import br.com.brivoro.timtorcedor.models.Grupo;

import java.util.ArrayList;
import java.util.List;

/**
 * Standings of every group in one list (ClassificacaoActivity and the live match's page 3).
 * Suppressed because of the groups constructor; a fragment rebuilt by the system has no groups
 * and shows the "sem classificação" text.
 */
@SuppressLint("ValidFragment")
public class ClassificacaoFragment extends Fragment {

	private Activity ownerActivity;

	private List<Grupo> grupos;

	public ClassificacaoFragment() {
	}

	public ClassificacaoFragment(List<Grupo> grupos) {
		this.grupos = grupos;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		View v = inflater.inflate(R.layout.fragment_classificacao, container, false);

		// Inside LanceALanceActivity this fragment is a page, so the live-match standings screen
		// is logged; elsewhere nothing is logged here.
		if (ownerActivity instanceof LanceALanceActivity) {
			AnalyticsHelper.sendTracker(ownerActivity, AnalyticsHelper.AOVIVO_CLASSIFICACAO);
		}

		ListView listView = (ListView) v.findViewById(R.id.fragment_classificacao_listview);
		View contentView = v.findViewById(R.id.fragment_classificacao_contentview);
		TextView semClassificacao = (TextView) v.findViewById(R.id.fragment_classificacao_sem_classificacao);

		// The rows of every group, in order; the adapter shows a group header every
		// timeNumberPerGroup rows.
		List<Classificacao> classificacoes = new ArrayList<Classificacao>();
		// Both a null grupos and groups whose rows are all empty leave the list empty.
		if (grupos != null) {
			for (Grupo grupo : grupos) {
				classificacoes.addAll(grupo.classificacao);
			}
		}

		if (classificacoes.isEmpty()) {
			contentView.setVisibility(View.GONE);
			semClassificacao.setVisibility(View.VISIBLE);
		} else {
			// The row count per group comes from the first group alone: with two groups of 4 rows,
			// classificacoes holds 8 and the adapter gets 4.
			int timeNumberPerGroup = grupos.get(0).classificacao.size();
			listView.setAdapter(new ClassificacaoAdapter(ownerActivity, grupos, classificacoes, timeNumberPerGroup, false));
		}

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
		if (id == R.id.action_share) {
			// Shares a screenshot of the activity's full decor view, not only this fragment's
			// list.
			new ShareHelper(ownerActivity)
					.sharePrintScreenFromView(ownerActivity.getWindow()
							.getDecorView().getRootView());
		}

		if (id == android.R.id.home) {
			ownerActivity.onBackPressed();
		}

		// true is returned for every item, handled or not, so the item counts as consumed here.
		return true;
	}
}
