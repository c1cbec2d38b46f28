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

/**
 * Notification settings list; it tracks the categories the user ticked so they can be read back as
 * one string.
 */
public class ConfigNotificacaoAdapter extends ArrayAdapter<PushConfiguration> {

	private Context						context;
	private LayoutInflater 				inflater;
	private List<PushConfiguration>		datasource 			= new ArrayList<PushConfiguration>();
	private List<String>				selectedCategories 	= new ArrayList<String>();

	public ConfigNotificacaoAdapter(Context context, List<PushConfiguration> configs) {
		super(context, R.layout.adapter_ajustes, configs);
		
		this.datasource = configs;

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
		
		// The drawable is looked up by name at run time; an unknown name gives 0, and
		// getDrawable(0) throws.
		int imageID = context.getResources().getIdentifier(configuration.imageName, "drawable", context.getPackageName());
		imageView.setImageDrawable(context.getResources().getDrawable(imageID));
		
		final CheckBox checkbox = (CheckBox) view.findViewById(R.id.adapter_config_checkbox);
		// Unchecking an initially selected item removes it, but redrawing the row adds it back
		// while configuration.selected is still true.
		if (configuration.selected) {
			checkbox.setChecked(true);
			// getView pode ser chamado várias vezes para a mesma posição
			if (!selectedCategories.contains(configuration.category)) {
				selectedCategories.add(configuration.category);
			}
		}
		
		if (position == 0) {
    		TextView dividerTop = (TextView) view.findViewById(R.id.adapter_config_divider_top);
    		dividerTop.setVisibility(View.VISIBLE);
    	}
		
		checkbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkCategory(configuration.category, checkbox);
			}
		});
		
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the row toggles the box by hand so that the row and the box update the
				// categories the same way.
				checkbox.setChecked(!checkbox.isChecked());
				checkCategory(configuration.category, checkbox);
			}
		});

		return view;
	}

	protected void checkCategory(String category, CheckBox checkbox) {
		if (checkbox.isChecked()) {
			// Not checked for duplicates; two ticks without an untick in between add the category
			// twice, and remove takes out only one copy.
			selectedCategories.add(category);
		}
		else {
			selectedCategories.remove(category);
		}
	}

	@Override
	public int getCount() {
		return datasource.size();
	}

	public PushConfiguration getConfiguration(int position) {
		return datasource.get(position);
	}
	
	/**
	 * Joins the categories with commas in tick order, e.g. ["a","b"] gives "a,b"; with none ticked
	 * it returns an empty string.
	 */
	public String getSelectedCategories() {
		String allSelectedCategories = "";
		
		for (String selectedCategory : selectedCategories) {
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
