package br.com.brivoro.timtorcedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.models.Escalacao;
import br.com.brivoro.timtorcedor.models.Formacao;
import br.com.brivoro.timtorcedor.models.PlayerInfo;

import java.util.List;

/**
 * Line-up of two teams side by side; row i shows player i of team A and player i of team B.
 */
public class EscalacaoAdapter extends ArrayAdapter<Escalacao> {

	private int[]				infosImageIdA 	= new int[] { R.id.adapter_escalacao_image_a_0,
															  R.id.adapter_escalacao_image_a_1,
															  R.id.adapter_escalacao_image_a_2,
															  R.id.adapter_escalacao_image_a_3,
															  R.id.adapter_escalacao_image_a_4,
															  R.id.adapter_escalacao_image_a_5
														   };

	private int[]				infosImageIdB 	= new int[] { R.id.adapter_escalacao_image_b_0,
															  R.id.adapter_escalacao_image_b_1,
															  R.id.adapter_escalacao_image_b_2,
															  R.id.adapter_escalacao_image_b_3,
															  R.id.adapter_escalacao_image_b_4,
															  R.id.adapter_escalacao_image_b_5
														   };
	
	private Context				context;
	private LayoutInflater 		inflater;
	private List<Formacao> 		formacoesA;
	private List<Formacao> 		formacoesB;

	public EscalacaoAdapter(Context context, List<Escalacao> escalacoes) {
	    super(context, 0, escalacoes);
	    
	    inflater = LayoutInflater.from(context);
	    // Needs at least two Escalacao entries; fewer throws IndexOutOfBoundsException here.
	    formacoesA = escalacoes.get(0).formacoes;
	    formacoesB = escalacoes.get(1).formacoes;
	    
	    this.context = context;
	}
	
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		
		View itemView = inflater.inflate(R.layout.adapter_escalacao, parent, false);
		
		// The shorter team leaves its half of the extra rows empty.
		if (position < formacoesA.size()) {
			Formacao formacaoA = formacoesA.get(position);
			setContentViewPlayerA(itemView, formacaoA);
		}
		
		if (position < formacoesB.size()) {
			Formacao formacaoB = formacoesB.get(position);
			setContentViewPlayerB(itemView, formacaoB);
		}
		
		return itemView;
	}

	private void setContentViewPlayerA(View itemView, Formacao formacaoA) {
		
		TextView playerNameA = (TextView) itemView.findViewById(R.id.adapter_escalacao_player_a);
		TextView playerPositionA = (TextView) itemView.findViewById(R.id.adapter_escalacao_position_player_a);
		LinearLayout bottomImagesView = (LinearLayout) itemView.findViewById(R.id.adapter_escalacao_images_a_bottom);
		
		playerNameA.setText(formacaoA.player.name);
		playerPositionA.setText(formacaoA.player.posicaoStyled());
		
		int countImageView = 0;
		
		if (formacaoA.hasPlayerInfo()) {
			// Each icon takes the next of six image slots; the first three are on the top line, and
			// the bottom line is shown once a fourth is used. Icons past the sixth are not shown.
			for (int i=0; i< formacaoA.infos.size() && countImageView < infosImageIdA.length; i++) {
				PlayerInfo info = formacaoA.infos.get(i);
				
				if (info.hasDrawable()) {
					
					// Verifica se é gol para repetir mais de um
					if (info.name.equalsIgnoreCase("gol")) {
						
						// A goal gets one icon for each time it was scored, e.g. quantidade 2
						// fills two slots, while slots are left.
						for (int j=0; j<info.quantidade && countImageView < infosImageIdA.length; j++) {
							
							int imageViewId = infosImageIdA[countImageView];
							
							ImageView imageView = (ImageView) itemView.findViewById(imageViewId);
							imageView.setImageDrawable(context.getResources().getDrawable(info.getDrawableID()));
							imageView.setVisibility(View.VISIBLE);
							
							// A partir da quarta imagem é usada a view de baixo
							if (++countImageView > 3) { 
								bottomImagesView.setVisibility(View.VISIBLE);
							}
						}
						
					}
					else {
						
						int imageViewId = infosImageIdA[countImageView];
						
						ImageView imageView = (ImageView) itemView.findViewById(imageViewId);
						imageView.setImageDrawable(context.getResources().getDrawable(info.getDrawableID()));
						imageView.setVisibility(View.VISIBLE);
						
						// A partir da quarta imagem é usada a view de baixo
						if (++countImageView > 3) { 
							bottomImagesView.setVisibility(View.VISIBLE);
						}
					}
					
				}
			}
				
		}
	}
	
	private void setContentViewPlayerB(View itemView, Formacao formacaoB) {
		
		TextView playerNameB = (TextView) itemView.findViewById(R.id.adapter_escalacao_player_b);
		TextView playerPositionB = (TextView) itemView.findViewById(R.id.adapter_escalacao_position_player_b);
		LinearLayout bottomImagesView = (LinearLayout) itemView.findViewById(R.id.adapter_escalacao_images_b_bottom);
		
		playerNameB.setText(formacaoB.player.name);
		playerPositionB.setText(formacaoB.player.posicaoStyled());
		
		int countImageView = 0;
		
		if (formacaoB.hasPlayerInfo()) {
			for (int i=0; i<formacaoB.infos.size() && countImageView < infosImageIdB.length; i++) {
				PlayerInfo info = formacaoB.infos.get(i);
				
				if (info.hasDrawable()) {
					
					// As for team A: one icon for each goal scored, one for any other info, in the
					// six slots of infosImageIdB while slots are left.
					for (int j=0; j<(info.name.equalsIgnoreCase("gol") ? info.quantidade : 1) && countImageView < infosImageIdB.length; j++) {
					
						int imageViewId = infosImageIdB[countImageView];
					
						ImageView imageView = (ImageView) itemView.findViewById(imageViewId);
						imageView.setImageDrawable(context.getResources().getDrawable(info.getDrawableID()));
						imageView.setVisibility(View.VISIBLE);
					
						// A partir da quarta imagem é usada a view de baixo
						if (++countImageView > 3) { 
							bottomImagesView.setVisibility(View.VISIBLE);
						}
					}
				}
			}
				
		}
	}

	@Override
	public int getCount() {
		// The longer team sets the row count, e.g. 11 against 13 gives 13 rows.
		return formacoesA.size() > formacoesB.size() ? formacoesA.size() : formacoesB.size();
	}
}
