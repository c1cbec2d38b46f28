/*
 * Lists championships by name, one freshly inflated row each, with a top divider on the first row
 * only. Tapping a row opens JogosActivity with that row's Campeonato attached as an extra, so the
 * next screen knows which championship to show.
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
import br.com.brivoro.timtorcedor.activitys.JogosActivity;
import br.com.brivoro.timtorcedor.models.Campeonato;

import java.util.List;

public class CampeonatosAdapter extends ArrayAdapter<Campeonato> {
	
	private LayoutInflater 		inflater;
	private Activity    		ownerActivity;
	private List<Campeonato> 	datasource;

	public CampeonatosAdapter(Context context, List<Campeonato> campeonatos) {
	    super(context, 0, campeonatos);
	    
	    inflater = LayoutInflater.from(context);
	    // The cast throws unless the context is an Activity, and that Activity is also what starts
	    // JogosActivity.
	    ownerActivity = (Activity) context;
	    datasource = campeonatos;
	}
	
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		
		// Declared final so the click listener below captures this row's item instead of reading
		// the position later.
		final Campeonato campeonato = datasource.get(position);
		
		View itemView = inflater.inflate(R.layout.adapter_campeonato, parent, false);
        
        TextView name = (TextView) itemView.findViewById(R.id.adapter_campeonato_name);
        
        if (position == 0) {
        	TextView dividerTop = (TextView) itemView.findViewById(R.id.adapter_campeonato_divider_top);
        	dividerTop.setVisibility(View.VISIBLE);
        }
        
        name.setText(campeonato.name);
        
        itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ownerActivity, JogosActivity.class);
				intent.putExtra(JogosActivity.EXTRA_SELECTED_CAMPEONATO, campeonato);
        	    ownerActivity.startActivity(intent);
			}
		});
        
        return itemView;
	}

	@Override
	public int getCount() {
		// datasource is the same list handed to the superclass, so the count and the items stay in
		// step.
		return datasource.size();
	}
	
	public Campeonato getCampeonato(int position) {
		return datasource.get(position);
	}
}
