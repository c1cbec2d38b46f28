/*
 * Inflates the settings layout, logs the settings screen view and fills the list with an
 * AjustesAdapter built on the row layout.
 */
package br.com.brivoro.timtorcedor.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.adapter.AjustesAdapter;
import br.com.brivoro.timtorcedor.helpers.AnalyticsHelper;

/**
 * Settings list; the adapter builds the rows and handles their taps.
 */
public class AjustesFragment extends Fragment {

	private Activity ownerActivity;
	private ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_ajustes, container, false);

		// ownerActivity is set in onAttach, which the fragment lifecycle runs before onCreateView,
		// so it is not null here.
		AnalyticsHelper.sendTracker(ownerActivity, AnalyticsHelper.AJUSTES);

		listView = (ListView) root.findViewById(R.id.fragment_ajustes_listview);
		// getActivity() is the same activity that onAttach stored; the adapter is given the row
		// layout id to inflate.
		listView.setAdapter(new AjustesAdapter(getActivity(), R.layout.adapter_ajustes));

		return root;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		ownerActivity = activity;
	}
}
