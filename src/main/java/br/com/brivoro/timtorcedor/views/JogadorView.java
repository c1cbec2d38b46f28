/*
 * Binds one slot on a lineup screen to its ImageView, its TextView and an optional Player.
 * updateView shows the player's piece image and name, or a placeholder image with the label hidden
 * when no player is set. Callers assign the public type and player fields before calling
 * updateView, which fetches drawables through the application-wide context.
 */
package br.com.brivoro.timtorcedor.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.TimTorcedorApplication;
import br.com.brivoro.timtorcedor.models.Player;

import java.io.Serializable;

public class JogadorView implements Serializable {	
	 
	private static final long serialVersionUID = -1655934138020554742L;

	/**
	 * Compared ignoring case against type to tell goalkeeper slots from outfield slots.
	 */
	private static final String KEY_GOLEIRO = "goleiro";	
	
	public String type;
	public ImageView imageView;
	public ImageView imageViewCraque;
	public TextView textView;	
	public Player player;	
	public String posicao;	
	
	
	public JogadorView(ImageView imageView, TextView textView, Player player) {
		super();
		this.imageView = imageView;
		this.textView = textView;
		this.player = player;
	}

	public JogadorView(ImageView imageView, TextView textView) {
		super();
		this.imageView = imageView;
		this.textView = textView;
	}
		
	public JogadorView(ImageView imageView, TextView textView, String posicao) {
		super();
		this.imageView = imageView;
		this.textView = textView;
		this.posicao = posicao;
	}

	/**
	 * With no player, the name label is set to GONE, so it takes no layout space until a player is
	 * assigned.
	 */
	public void updateView() {	
		Context context = TimTorcedorApplication.globalApplicationContext();
				
		if (player != null) {
			imageView.setImageDrawable(context.getResources().getDrawable(getDrawableByPlayerType()));
			textView.setText(player.name);
			textView.setVisibility(View.VISIBLE);
		} else {
			imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.treinador_escolhe_jogador));
			textView.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * type must be non-null when player is set. The image is picked from two flags: goalkeeper and
	 * craque give the craque goalkeeper piece, outfield and not craque give the plain player
	 * piece.
	 */
	private int getDrawableByPlayerType() {
		
		if (type.equalsIgnoreCase(KEY_GOLEIRO))
			return player.isCraque ? R.drawable.treinador_pecas_goleiro_craque : R.drawable.treinador_pecas_goleiro;
		else
			return player.isCraque ? R.drawable.treinador_pecas_jogador_craque : R.drawable.treinador_pecas_jogador;		
	}
}
