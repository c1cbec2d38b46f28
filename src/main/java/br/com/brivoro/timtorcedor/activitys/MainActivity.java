/*
 * Hosts the app's main screen: a navigation drawer whose rows swap fragments into content_frame or
 * launch other activities. onCreate builds the menu rows from a string array paired by index with
 * the menuImages icons, sets a team-specific drawer icon, and shows the home fragment on first
 * creation. Every row click and several outside callers go through switchContentByPosition, which
 * also highlights the drawer row and closes the drawer. onBackPressed finds the home and
 * live-coach fragments by tag, so those tags must match the ones used when the fragments are
 * added.
 */
package br.com.brivoro.timtorcedor.activitys;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.TimTorcedorApplication;
import br.com.brivoro.timtorcedor.TimTorcedorManager;
import br.com.brivoro.timtorcedor.fragments.AjustesFragment;
import br.com.brivoro.timtorcedor.fragments.CampeonatosFragment;
import br.com.brivoro.timtorcedor.fragments.HomeFragment;
import br.com.brivoro.timtorcedor.fragments.NewsFragment;
import br.com.brivoro.timtorcedor.fragments.SejaTreinadorAoVivoFragment;
import br.com.brivoro.timtorcedor.fragments.SejaTreinadorV2Fragment;
import br.com.brivoro.timtorcedor.fragments.VideosFragment;
import br.com.brivoro.timtorcedor.helpers.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends ActionBarActivity {

	private String nomeDoTime;
	public String token;
	/**
	 * Tag given to the home fragment in switchContentByPosition and looked up again in
	 * onBackPressed.
	 */
	private static final String KEY_HOME_FRAGMENT      ="HOME_FRAGMENT";

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;	
	private RelativeLayout mDrawerContent;
	private SharedPreferencesHelper preferences;

	private String[] menuNames;
	private List<SlideMenuItem> menuItems;
	/**
	 * Menu entry text that, compared ignoring case, gets the team's article and nickname appended
	 * in getMenuItemList.
	 */
	private static final String KEY_JOGOS_PERSONALIZADO = "Jogos d";
	
	/**
	 * Icons follow the order of the menu string array: entry i of that array gets menuImages[i].
	 */
	private int[] menuImages = new int[]{
			R.drawable.lateral_item_inicio,
			R.drawable.lateral_item_noticias,
			R.drawable.lateral_item_campeonatos,
			R.drawable.lateral_item_temporada,
			R.drawable.lateral_item_videos,
			R.drawable.lateral_item_sejatreinador,
			R.drawable.lateral_item_ajustes,
			R.drawable.lateral_item_tutorial,
			R.drawable.lateral_item_desafios,
			R.drawable.lateral_item_ranking,
			R.drawable.lateral_item_premios,
			R.drawable.lateral_item_whatsport,
			R.drawable.lateral_item_recarga,
			R.drawable.lateral_item_socio,
			R.drawable.lateral_item_movimento
	};

	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		preferences = SharedPreferencesHelper.getInstance(this);

		// The team name picks the drawer icon below.
		TimTorcedorApplication application = (TimTorcedorApplication)TimTorcedorApplication.globalApplicationContext();

		Log.d("NOME DO TIME >>>> ", application.teamName());
		nomeDoTime = application.teamName();

		menuNames = this.getResources().getStringArray(R.array.array_menu_primeira_entrega);
		mDrawerContent = (RelativeLayout) findViewById(R.id.drawer_content);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layoutt);		
		mDrawerList = (ListView) findViewById(R.id.left_drawer);

		// Must run after menuNames is loaded, since it loops over that array.
		this.getMenuItemList();

		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,     GravityCompat.START);
		MenuRowAdapter adapter = new MenuRowAdapter(this);
		for(SlideMenuItem item : menuItems){
			adapter.add(item);
		}

		mDrawerList.setAdapter(adapter);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		// A team name of "abc" gives "ic_menu_abc"; getIdentifier returns 0 when no drawable has
		// that name.
		String menuIcon = String.format("ic_menu_%s", nomeDoTime);
		int menuIconResId = getResources().getIdentifier(menuIcon, "drawable", getPackageName());
		
		mDrawerToggle = new ActionBarDrawerToggle(
				this,                  /* host Activity */
				mDrawerLayout,         /* DrawerLayout object */
				menuIconResId,  /* nav drawer image to replace 'Up' caret */
				R.string.drawer_open,  /* "open drawer" description for accessibility */
				R.string.drawer_close  /* "close drawer" description for accessibility */
		);

		mDrawerLayout.setDrawerListener(mDrawerToggle);		

		// On recreation the fragment manager restores the shown fragments, so home is added only
		// on a fresh start.
		if (savedInstanceState == null){		
			switchContentByPosition(0);
		}


	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerContent);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Lets the toggle consume taps on the app icon to open or close the drawer before normal
		// menu handling.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Back from home asks before closing the app, back from the live-coach screen returns to home,
	 * and any other case uses the default back handling.
	 */
	public void onBackPressed() {
		HomeFragment home = (HomeFragment) getSupportFragmentManager
				().findFragmentByTag(KEY_HOME_FRAGMENT);		
		
		final SejaTreinadorAoVivoFragment treinadorAoVivo = (SejaTreinadorAoVivoFragment) getSupportFragmentManager
				().findFragmentByTag("key_seja_treinador_ao_vivo");
		
		if (home.isVisible()) {
			// Fecha o aplicativo
			showDialogToFinish();
		} else if (treinadorAoVivo != null && treinadorAoVivo.isVisible()) {
			// Position 0 replaces the content with a new home fragment without adding to the back
			// stack.
			switchContentByPosition(0);
		} else {
			// Volta a activity normalmente
			super.onBackPressed();
		}
	}

	/**
	 * Exit confirmation built from a custom layout; only the positive button finishes the
	 * activity.
	 */
	private void showDialogToFinish() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		LayoutInflater inflater = getLayoutInflater();
		ViewGroup dialogLayout = (ViewGroup) inflater.inflate(R.layout.dialog_ask_to_finish, null);

		Button negativeButton = (Button) dialogLayout.findViewById(R.id.dialog_negative_button);
		Button positiveButton = (Button) dialogLayout.findViewById(R.id.dialog_positive_button);

		builder.setView(dialogLayout);
		final AlertDialog dialog = builder.create();

		negativeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		positiveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();	
			}
		});

		dialog.show();
	}

	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}	

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Passes the new configuration to the toggle so the drawer indicator can update.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {			
			switchContentByPosition(position);
		}		
	}

	/**
	 * Adds the live-coach fragment under the tag that onBackPressed checks, with a back-stack
	 * entry, and highlights drawer row 6.
	 */
	public void replaceToSejaTreinadorAoVivo() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.addToBackStack(null);
		Fragment fragment = new SejaTreinadorAoVivoFragment();
		fragmentTransaction.replace(R.id.content_frame, fragment,
				"key_seja_treinador_ao_vivo").commit();
		mDrawerList.setItemChecked(6, true);
		mDrawerLayout.closeDrawer(mDrawerContent);		
	}
	
	/**
	 * Maps a drawer row index to a screen: 0 home, 1 news, 2 championships, 3 season activity, 4
	 * videos, 5 coach, 6 settings, 7 tutorial.
	 */
	public void switchContentByPosition(int position) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		
		
		if(position == 0){
			Fragment fragment = new HomeFragment();
			// Home is added with its tag and no back-stack entry, so it becomes the bottom screen
			// back navigation returns to.
			fragmentTransaction.replace(R.id.content_frame, fragment, KEY_HOME_FRAGMENT).commit();
		}

		if(position == 1) {
			// Positions 1, 2 and 6 add a back-stack entry, so back returns to the previous
			// content.
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.replace(R.id.content_frame, new NewsFragment()).commit();
		}

		if(position == 2) {
			
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.replace(R.id.content_frame, new CampeonatosFragment()).commit();
						
		}

		if(position == 3) {			
			fragmentTransaction.addToBackStack(null);
			// Position 3 opens a separate activity, and the early return skips the highlight and
			// drawer close below.
			Intent i = new Intent(this, TemporadaActivity.class);
			startActivity(i);
			// the drawer selection is left unchanged for this item
			return;
		}
		
		if(position == 4) {
			// Videos and coach are shown only to torcedor users; others get RestrictAreaActivity
			// while the drawer row is still highlighted.
			TimTorcedorManager manager = TimTorcedorManager.getInstance(this);
			if (manager.isTimTorcedor()) {
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.replace(R.id.content_frame, new VideosFragment()).commit();
			} else {
				startRestrictAreaActivity();
			}
		} 
		
		if(position == 5) {
			TimTorcedorManager manager = TimTorcedorManager.getInstance(this);
			if (manager.isTimTorcedor()) {
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.replace(R.id.content_frame, new SejaTreinadorV2Fragment()).commit();
				
			} else {
				startRestrictAreaActivity();			
			}
		} 
		
		if(position == 6) {
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.replace(R.id.content_frame, new AjustesFragment()).commit();
		}
		
		if(position == 7) {
			fragmentTransaction.addToBackStack(null);
			
			// intent
			final Intent intent = new Intent(this, TutorialActivity.class);
			// The tutorial opens as its own activity; row 7 still gets highlighted below.
			startActivity(intent);
		}

		// Runs for every position except 3, including values above 7 that match no branch.
		mDrawerList.setItemChecked(position, true);
		mDrawerLayout.closeDrawer(mDrawerContent);
	}	
			
	protected void startRestrictAreaActivity() {
		Intent intent = new Intent(this, RestrictAreaActivity.class);
		startActivity(intent);
	}
	
	protected void startRestrictAreaClienteTimActivity() {
		Intent intent = new Intent(this, NaTraveClienteTimActivity.class);
		startActivity(intent);
	}

	/**
	 * Builds one SlideMenuItem per menu name, in the same order as menuImages.
	 */
	private void getMenuItemList(){
		menuItems = new ArrayList<SlideMenuItem>();		
		for(int i = 0; i < menuNames.length; i++){
			String name = menuNames[i];
			if (name.equalsIgnoreCase(KEY_JOGOS_PERSONALIZADO)) {
				TimTorcedorApplication application = (TimTorcedorApplication)TimTorcedorApplication.globalApplicationContext();
				// The format joins name and article directly, then a space and the nickname: with
				// article "o" and nickname "Leão" the entry reads "Jogos do Leão".
				name = String.format("%s%s %s", name, application.artigo(), application.nickname());
			}
			Drawable indicatorIcon = this.getResources().getDrawable(menuImages[i]);
			menuItems.add(new SlideMenuItem(name, indicatorIcon));
		}		
	}

	private class SlideMenuItem{

		public String name;		
		public Drawable icon;
		
		public SlideMenuItem(String name, Drawable icon){
			this.name = name;		
			this.icon = icon;
		}
	}

	/**
	 * Draws each drawer row from menuItems and routes its clicks to switchContentByPosition.
	 */
	public class MenuRowAdapter extends ArrayAdapter<SlideMenuItem> {
		public MenuRowAdapter(Context context) {
			// Resource id 0 is passed because getView inflates item_list_menu itself.
			super(context, 0);
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_list_menu, null);
			}
			
			// Reads the outer menuItems list, which onCreate adds to the adapter in the same
			// order, so positions match.
			SlideMenuItem item = menuItems.get(position);			
			
			TextView tv = (TextView) convertView.findViewById(R.id.item_list_menu_name);
			tv.setText(item.name);
			ImageView imgMenu = (ImageView) convertView.findViewById(R.id.item_list_menu_icon);
			imgMenu.setImageDrawable(item.icon);
			
			// Clicks are handled on each row view; onCreate gives the ListView no
			// OnItemClickListener.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {					
					switchContentByPosition(position);
				}
			});		
			return convertView;
		}
	}	

}
