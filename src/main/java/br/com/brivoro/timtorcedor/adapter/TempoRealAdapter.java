/*
 * Renders a live match feed in which each play becomes a row with its minute, stoppage time,
 * commentary text and an optional icon. getView inflates a fresh row on each call and
 * setContentView fills it, and a long press only logs the play's text.
 */
package br.com.brivoro.timtorcedor.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.models.Lance;

import java.util.List;

public class TempoRealAdapter extends ArrayAdapter<Lance> {

	private LayoutInflater inflater;
	private List<Lance> datasource;
	private Context context;

	public TempoRealAdapter(Context context, List<Lance> lances) {
		super(context, 0, lances);
		this.inflater = LayoutInflater.from(context);
		this.datasource = lances;
		this.context = context;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		final Lance tempoReal = datasource.get(position);
		View itemView = inflater.inflate(R.layout.adapter_tempo_real, parent, false);
		setContentView(itemView, tempoReal, position);
		return itemView;
	}
	
	private void setContentView(View itemView, final Lance tempoReal, int position) {
		
		//Time
		TextView time = (TextView) itemView.findViewById(R.id.adapter_tempo_real_tempo);
		
		//Comment
		TextView comentario = (TextView) itemView.findViewById(R.id.adapter_tempo_real_comentario);
		
		//Extra Time
		ImageView extraTimeImage = (ImageView) itemView.findViewById(R.id.adapter_tempo_real_extra_time_image);
		TextView extraTimeText = (TextView) itemView.findViewById(R.id.adapter_tempo_real_extra_time_text);
		
		
		// The emptiness test uses the formatted time, but the label shows the raw time field.
		if (tempoReal.getFormartedTime().isEmpty()){
			time.setVisibility(View.GONE);
		}
		else{
			time.setText(String.valueOf(tempoReal.time));
		}
		
		// Positive stoppage time shows the icon and a plus-prefixed number, so an extraTime of 3
		// becomes "+3"; zero or a negative value hides both.
		if (tempoReal.extraTime > 0){
			extraTimeImage.setVisibility(View.VISIBLE);
			extraTimeText.setVisibility(View.VISIBLE);
			String extraTime = String.valueOf(tempoReal.extraTime);
			extraTimeText.setText(String.format("+%s", extraTime));
		}
		else{
			extraTimeImage.setVisibility(View.GONE);
			extraTimeText.setVisibility(View.GONE);
		}
		
		comentario.setText(tempoReal.text);
		
		// A resource id of 0 is never valid on Android, so a play that reports a drawable but
		// returns 0 gets no icon.
		if (tempoReal.hasDrawable() && tempoReal.getDrawableID() != 0){
			ImageView imageView = (ImageView) itemView.findViewById(R.id.adapter_tempo_real_image);
			imageView.setImageDrawable(context.getResources().getDrawable(tempoReal.getDrawableID()));
			imageView.setVisibility(View.VISIBLE);
		}

		itemView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				Log.d("COMPARTILHAR >>> ", tempoReal.text);
				return false;
			}
		});

	}

	@Override
	public int getCount() {
		return datasource.size();
	}

	/**
	 * Same lookup as getView; the position must be below getCount.
	 */
	public Lance getTempoReal(int position) {
		return datasource.get(position);
	}
}
