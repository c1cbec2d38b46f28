/*
 * Shows the push notification categories as rows, each with a name, an icon looked up by drawable
 * name, and a checkbox. The constructor seeds selectedCategories from the configurations already
 * on. After that, each tick, on the box or anywhere on the row, goes through checkCategory, which
 * updates both the configuration's selected flag and that list. getSelectedCategories joins the
 * list into the comma-separated text the caller sends.
 */
package br.com.brivoro.timtorcedor.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.models.PushConfiguration;

import java.util.ArrayList;
import java.util.List;

public class ConfigNotificacaoAdapter extends ArrayAdapter<PushConfiguration> {

	private Context						context;
	private LayoutInflater 				inflater;
	private List<PushConfiguration>		datasource 			= new ArrayList<PushConfiguration>();
	private List<String>				selectedCategories 	= new ArrayList<String>();

	public ConfigNotificacaoAdapter(Context context, List<PushConfiguration> configs) {
		super(context, R.layout.adapter_ajustes, configs);
		
		this.datasource = configs;
		// The categories already on stay in what is sent, whether or not their rows are drawn.
		for (PushConfiguration configuration : configs) {
			if (configuration.selected) {
				selectedCategories.add(configuration.category);
			}
		}

		inflater = LayoutInflater.from(context);
		
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.adapter_config_notificacoes, parent, false);
		
		final PushConfiguration configuration = getConfiguration(position);
		
		TextView textView = (TextView) view.findViewById(R.id.adapter_config_name);
		textView.setText(configuration.name);
		
		ImageView imageView = (ImageView) view.findViewById(R.id.adapter_config_image);
		
		// getIdentifier returns 0 when no drawable has that name, and getDrawable then throws
		// Resources.NotFoundException, so every imageName must match a drawable in the app
		// package.
		int imageID = context.getResources().getIdentifier(configuration.imageName, "drawable", context.getPackageName());
		imageView.setImageDrawable(context.getResources().getDrawable(imageID));
		
		final CheckBox checkbox = (CheckBox) view.findViewById(R.id.adapter_config_checkbox);
		// checkCategory keeps configuration.selected in step with each tick, so a redrawn row
		// shows the user's last tick.
		checkbox.setChecked(configuration.selected);
		
		if (position == 0) {
    		TextView dividerTop = (TextView) view.findViewById(R.id.adapter_config_divider_top);
    		dividerTop.setVisibility(View.VISIBLE);
    	}
		
		checkbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkCategory(configuration, checkbox);
			}
		});
		
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the row flips the box first, so checkCategory reads the new state, just
				// as when the box itself is tapped.
				checkbox.setChecked(!checkbox.isChecked());
				checkCategory(configuration, checkbox);
			}
		});

		return view;
	}

	protected void checkCategory(PushConfiguration configuration, CheckBox checkbox) {
		configuration.selected = checkbox.isChecked();
		if (checkbox.isChecked()) {
			selectedCategories.add(configuration.category);
		}
		else {
			// remove drops only the first equal entry.
			selectedCategories.remove(configuration.category);
		}
	}

	@Override
	public int getCount() {
		return datasource.size();
	}

	public PushConfiguration getConfiguration(int position) {
		return datasource.get(position);
	}
	
	public String getSelectedCategories() {
		String allSelectedCategories = "";
		
		for (String selectedCategory : selectedCategories) {
			// The first category starts the string, so no leading comma appears. For example, "a"
			// then "b" gives "a,b", and no selection gives an empty string.
			if (allSelectedCategories.isEmpty()) {
				allSelectedCategories = selectedCategory;
			}
			else {
				allSelectedCategories = String.format("%s,%s", allSelectedCategories, selectedCategory);
			}
		}
		
		Log.d("SELECTED CATEGORIES >>> ", allSelectedCategories);
		
		return allSelectedCategories;
	}
}
