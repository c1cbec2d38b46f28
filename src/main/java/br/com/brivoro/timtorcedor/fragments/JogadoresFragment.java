/*
 * Shows a list of players to pick one from. Players whose name is already in selectedPlayers
 * appear grey and ignore taps. Tapping any other player returns it to the calling screen through
 * setResult and finishes the host activity. Both lists come from the arguments bundle. The host
 * must be a JogadoresActivity, because onAttach and the adapter both cast to it.
 */
package br.com.brivoro.timtorcedor.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.activitys.JogadoresActivity;
import br.com.brivoro.timtorcedor.activitys.SejaTreinadorFormacoesActivity;
import br.com.brivoro.timtorcedor.models.Player;

import java.util.ArrayList;
import java.util.List;

/**
 * Suppressed because of the lists constructor; it keeps them in the arguments, so the system
 * recreates this fragment through the empty one.
 */
@SuppressLint("ValidFragment")
public class JogadoresFragment extends Fragment {

	private JogadoresActivity ownerActivity;

	private ListView listView;

	public List<Player> players;

	/**
	 * Replaced in onCreateView by the list from the arguments; thePlayerHasAlreadyBeenSelected
	 * reads it on every row draw.
	 */
	public List<Player> selectedPlayers = new ArrayList<Player>();

	private static final String KEY_PLAYERS = "players";
	private static final String KEY_SELECTED_PLAYERS = "selected_players";

	public JogadoresFragment() {
	}

	public JogadoresFragment(List<Player> players,	List<Player> selectedPlayers) {
		// The selected list is shared by reference (until the system recreates the fragment), so
		// changes the caller makes show up on the next getView.
		Bundle arguments = new Bundle();
		// Both casts require the caller to pass ArrayList instances; any other List type throws
		// ClassCastException here.
		arguments.putSerializable(KEY_PLAYERS, (ArrayList<Player>) players);
		arguments.putSerializable(KEY_SELECTED_PLAYERS, (ArrayList<Player>) selectedPlayers);
		setArguments(arguments);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		// Both lists are read back from the arguments, which is how a rebuilt fragment gets them
		// again.
		players = (List<Player>) getArguments().getSerializable(KEY_PLAYERS);
		selectedPlayers = (List<Player>) getArguments().getSerializable(KEY_SELECTED_PLAYERS);
		View v = inflater.inflate(R.layout.fragment_jogadores, container,
				false);

		listView = (ListView) v
				.findViewById(R.id.fragment_jogadores_listview);

		// The adapter is built with ownerActivity as its context, and it casts that context to
		// JogadoresActivity.
		JogadoresAdapter adapter = new JogadoresAdapter(ownerActivity, players);
		listView.setAdapter(adapter);

		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the fragment is attached to any other activity.
		ownerActivity = (JogadoresActivity) activity;
	}

	/**
	 * Matches by name ignoring case, so "Silva" and "SILVA" count as the same player.
	 */
	public boolean thePlayerHasAlreadyBeenSelected(Player fastPlayer) {
		if (!selectedPlayers.isEmpty()) {
			for (Player player : selectedPlayers) {
				if (fastPlayer.name.equalsIgnoreCase(player.name))
					return true;
			}
		}

		return false;
	}

	class JogadoresAdapter extends ArrayAdapter<Player> {

		private LayoutInflater inflater;

		/**
		 * Separate from the fragment's field, but cast from the context the fragment passes, so
		 * both point at the same activity.
		 */
		private JogadoresActivity ownerActivity;

		private List<Player> datasource;

		public JogadoresAdapter(Context context, List<Player> datasource) {
			super(context, 0, datasource);
			inflater = LayoutInflater.from(context);
			this.ownerActivity = (JogadoresActivity) context;
			this.datasource = datasource;
		}

		@Override
		public View getView(int position, final View convertView,
				final ViewGroup parent) {
			
			final Player player = datasource.get(position);

			// A new row is inflated on each call and convertView is ignored, so no row keeps a
			// grey colour or a listener from another player.
			View v = inflater.inflate(R.layout.adapter_campeonato, parent,
					false);
			TextView textViewName = (TextView) v.findViewById(R.id.adapter_campeonato_name);
			textViewName.setText(player.name);

			// A selected row gets no click listener, so tapping it does nothing.
			if (thePlayerHasAlreadyBeenSelected(player)) {
				textViewName.setTextColor(Color.LTGRAY);
			} else {
				v.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// The chosen player goes back under the extra key that
						// SejaTreinadorFormacoesActivity defines, with RESULT_OK, and finish
						// returns control to the caller.
						Intent returnIntent = new Intent();
						returnIntent.putExtra(
								SejaTreinadorFormacoesActivity.EXTRA_SEJA_TREINADOR_PLAYER,
								player);
						ownerActivity.setResult(JogadoresActivity.RESULT_OK,
								returnIntent);
						ownerActivity.finish();
					}
				});
			}

			return v;
		}

		@Override
		public int getCount() {
			// The count comes from the same list getView indexes into, so positions stay within
			// range.
			return datasource.size();
		}

		public Player getPlayer(int position) {
			return datasource.get(position);
		}
	}
}
