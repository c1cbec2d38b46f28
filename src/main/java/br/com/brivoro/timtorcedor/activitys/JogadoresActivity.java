/*
 * Shows the squad in four swipeable tabs, one per field section, with each tab listing only the
 * players whose position matches that section. Players come from the shared manager. The selected
 * list and the tab to open come from the launching intent's extras, so both extras must be
 * present. onCreate fills these fields before calling setupViewPagerIndicator, which builds the
 * adapter and then jumps to the requested tab.
 */
package br.com.brivoro.timtorcedor.activitys;

import android.annotation.SuppressLint;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.TimTorcedorManager;
import br.com.brivoro.timtorcedor.fragments.JogadoresFragment;
import br.com.brivoro.timtorcedor.helpers.ShareHelper;
import br.com.brivoro.timtorcedor.models.Player;

import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class JogadoresActivity extends BaseActivity {

	/**
	 * Each constant's order fixes its tab index (0 to 3). Its value is compared case-insensitively
	 * with Player.posicao to pick that tab's players.
	 */
	enum FieldSection {
		GOLEIROS("Goleiro"), ZAGA("Defesa"), MEIAS("Meio-Campo"), ATACANTES(
		"Atacante");

		private String value;

		FieldSection(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	public static final String EXTRA_SELECTED_PLAYERS = JogadoresActivity.class
			.getName() + "#jogadores";

	public static final String EXTRA_PLAYER_TYPE = JogadoresActivity.class
			.getName() + "#playerType";

	private JogadoresPagerAdapter jogadoresPagerAdapter;
	private ViewPager viewPager;
	private TabPageIndicator indicator;
	private List<Player> players = new ArrayList<Player>();
	private List<Player> selectedPlayers = new ArrayList<Player>();
	private String playerType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jogadores);

		TimTorcedorManager manager = TimTorcedorManager.getInstance(this);

		players = manager.getPlayers();
		// This list reference is passed unchanged through the adapter to every tab's fragment.
		selectedPlayers = (List<Player>) getIntent().getExtras().get(
				EXTRA_SELECTED_PLAYERS);

		playerType = getIntent().getExtras().getString(EXTRA_PLAYER_TYPE);

		viewPager = (ViewPager) findViewById(R.id.activity_jogadores_pager);
		indicator = (TabPageIndicator) findViewById(R.id.activity_jogadores_indicator);
		setupViewPagerIndicator();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.share, menu);
		return true;
	}

	private void setupViewPagerIndicator() {
		// The adapter is built once; a later call only asks the existing one to refresh its pages.
		if (jogadoresPagerAdapter == null) {
			jogadoresPagerAdapter = new JogadoresPagerAdapter(
					getSupportFragmentManager(), players, selectedPlayers);
		} else {
			jogadoresPagerAdapter.notifyDataSetChanged();
		}
		viewPager.setAdapter(jogadoresPagerAdapter);
		// A zero delay still queues the jump behind the current work on the UI thread, so it runs
		// after setAdapter and the indicator binding have finished.
		viewPager.postDelayed(new Runnable() {
			@Override
			public void run() {
				viewPager.setCurrentItem(getCurrentItemByPlayerType());
			}
		}, 0);

		indicator.setViewPager(viewPager);
	}

	/**
	 * Maps the extra onto a tab index, checking case-insensitively. For example, "MEIO-CAMPO"
	 * yields 2, while any text matching none of "defesa", "meio-campo" or "ataque" keeps the first
	 * tab (0).
	 */
	private int getCurrentItemByPlayerType() {
		int currentItem = 0;
		if (playerType.equalsIgnoreCase("defesa")) {
			currentItem = 1;
		}
		if (playerType.equalsIgnoreCase("meio-campo")) {
			currentItem = 2;
		}
		if (playerType.equalsIgnoreCase("ataque")) {
			currentItem = 3;
		}
		return currentItem;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any item other than share, such as the home arrow, goes back; returning true marks every
		// item as handled.
		if (item.getItemId() == R.id.action_share) {
			new ShareHelper(this).sharePrintScreenFromView(getWindow().getDecorView().getRootView());
		} else {
			onBackPressed();
		}
		return true;
	}

	@SuppressLint("DefaultLocale")
	public static class JogadoresPagerAdapter extends
			FragmentStatePagerAdapter {
		List<Player> datasource;
		List<Player> selectedPlayers;

		public JogadoresPagerAdapter(FragmentManager fm,
									 List<Player> players, List<Player> selectedPlayers) {
			super(fm);
			datasource = players;
			this.selectedPlayers = selectedPlayers;
		}

		@Override
		public Fragment getItem(int position) {
			// position indexes the enum directly, so it must stay below getCount (4).
			List<Player> playersBySection = getPlayersBySection(FieldSection
					.values()[position].value);
			return new JogadoresFragment(playersBySection, selectedPlayers);
		}

		/**
		 * Rebuilt on each call by a linear scan; a player whose posicao matches no section appears
		 * in no tab.
		 */
		private List<Player> getPlayersBySection(String section) {
			List<Player> playersBySection = new ArrayList<Player>();
			for (Player player : datasource) {
				if (player.posicao.equalsIgnoreCase(section)) {
					playersBySection.add(player);
				}
			}
			return playersBySection;
		}

		@Override
		public int getCount() {
			return FieldSection.values().length;
		}

		@Override
		public String getPageTitle(int position) {
			// Titles use the upper-cased constant name, e.g. "MEIAS", not the constant's value.
			return FieldSection.values()[position].name().toUpperCase();
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			// Skips a null observer instead of forwarding it to the base class.
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}
	}
}
