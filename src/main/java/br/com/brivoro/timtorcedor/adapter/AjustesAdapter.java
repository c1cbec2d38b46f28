/*
 * Builds the settings list from two parallel lists, NAMES of string resources and CLASSES of
 * screens, which are matched by index. The constructor resolves each name once into datasource,
 * and that list alone sets the row count and the row titles. getView gives each row a click
 * handler. The row whose text matches KEY_VIREI_TIM_TORCEDOR asks the shared TimTorcedorManager
 * whether the user already signed up before it opens login. Any other row goes through ItemOnClick
 * to the screen at its index.
 */
package br.com.brivoro.timtorcedor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.TimTorcedorManager;
import br.com.brivoro.timtorcedor.activitys.ConfigurarNotificacaoActivity;
import br.com.brivoro.timtorcedor.activitys.LoginActivity;
import br.com.brivoro.timtorcedor.helpers.DialogHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AjustesAdapter extends ArrayAdapter<String> {

	/**
	 * Indexes here line up with CLASSES, so a new entry needs its screen at the same index there.
	 */
	public static final List<Integer> 					NAMES 				= Arrays.asList(R.string.configurar_notificacoes,
																							R.string.virei_tim_torcedor);

	public static final List<Class>						CLASSES	 			= Arrays.asList(ConfigurarNotificacaoActivity.class,
																							LoginActivity.class);

	private static final String 						KEY_VIREI_TIM_TORCEDOR 	= "Virei Tim Torcedor!";

	private Activity 									ownerActivity;
	private TimTorcedorManager 							manager;
	private LayoutInflater 								inflater;
	private List<String>								datasource 			= new ArrayList<String>();

	public AjustesAdapter(final Context context, int textViewResourceId) {
		super(context, textViewResourceId);

		// The context must be an Activity: the cast throws otherwise, and clicks start screens
		// from it.
		ownerActivity = (Activity) context;
		manager = TimTorcedorManager.getInstance(context);
		inflater = LayoutInflater.from(context);

		buildListNameInDataSource();
	}

	private void buildListNameInDataSource() {
		
		for (Integer nameInRFile : NAMES) {
			String name = ownerActivity.getResources().getString(nameInRFile);

			datasource.add(name);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused, so the divider shown
		// for position 0 never carries over to another row.
		View rowView = inflater.inflate(R.layout.adapter_ajustes, parent, false);
		
		String settingsName = getSettingsName(position);

		TextView settingsTitle = (TextView) rowView.findViewById(R.id.adapter_ajustes_name);
		settingsTitle.setText(settingsName);
		
		if (position == 0) {
			TextView dividerTop = (TextView) rowView.findViewById(R.id.adapter_ajustes_divider_top);
			dividerTop.setVisibility(View.VISIBLE);
		}

		// Itens
		if (settingsName.equalsIgnoreCase(KEY_VIREI_TIM_TORCEDOR)) {
			rowView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Se já é tim torcedor não cria novo cadastro
					if (manager.isTimTorcedor()) {
						DialogHelpers.showGenericDialog(ownerActivity,
														ownerActivity.getString(R.string.ja_e_tim_torcedor));
					}
					else {
						ownerActivity.startActivity(new Intent(ownerActivity, LoginActivity.class));
					}
				}
			});
		}
		else {
			rowView.setOnClickListener(new ItemOnClick(position));
		}

		return rowView;
	}
	
	@Override
	public int getCount() {
		return datasource.size();
	}
	
	public String getSettingsName(int position) {
		return datasource.get(position);
	}

	// Clicks
	class ItemOnClick implements View.OnClickListener {

		int position;

		public ItemOnClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The bound check keeps a row past the end of CLASSES from indexing it, and such a row
			// does nothing on click.
			if (position < CLASSES.size()) {
				if (CLASSES.get(position) == null) {
					startDynamicActivity(v);
				}
				else {
					Intent intent = new Intent(ownerActivity, CLASSES.get(position));
					ownerActivity.startActivity(intent);
				}
			}
		}

		private void startDynamicActivity(View v) {}
	}

}
