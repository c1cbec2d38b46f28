/*
 * Lists the matches of one Fase. If there is no Fase or it has no matches, it shows a message
 * built from a resource string and application values. The Fase is held in a plain field rather
 * than in arguments, so an instance the system rebuilds through the empty constructor has a null
 * fase and shows the message. The adapter also learns whether the host is a TemporadaActivity.
 */
package br.com.brivoro.timtorcedor.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.TimTorcedorApplication;
import br.com.brivoro.timtorcedor.activitys.TemporadaActivity;
import br.com.brivoro.timtorcedor.adapter.JogosAdapter;
import br.com.brivoro.timtorcedor.models.Fase;
import br.com.brivoro.timtorcedor.models.Match;

import java.util.List;

@SuppressLint("ValidFragment")
public class JogosFragment extends Fragment {

	private Activity ownerActivity;

	private TextView titleEmptyContent;
	private RelativeLayout emptyContent;
    private ListView listView;
	
	private List<Match> jogos;
	
	/**
	 * Set only by the constructor; null means the empty-content view is shown.
	 */
	Fase fase;

    public JogosFragment() {
        // The system uses this constructor when it rebuilds the fragment. Because fase is null
        // then, onCreateView takes the empty-content branch.
        Log.w("Entrada pelo contrutor vazio", "erro logado google play");
        fase = null;
    }

    public JogosFragment(Fase fase) {
		this.fase = fase;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		ownerActivity = activity;
	}
	
	 @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        setHasOptionsMenu(true);
	        View v = inflater.inflate(R.layout.fragment_jogos, container, false);
	        
	        listView = (ListView) v.findViewById(R.id.fragment_jogos_listview);
	        emptyContent = (RelativeLayout) v.findViewById(R.id.fragment_jogos_empty_content);
	        titleEmptyContent = (TextView) v.findViewById(R.id.fragment_jogos_empty_content_title);
	        
	        TimTorcedorApplication application = (TimTorcedorApplication)TimTorcedorApplication.globalApplicationContext();
	        // Joins the resource string and the application's artigo directly, then a space and
	        // the nickname. For example, parts "A", "b" and "C" give "Ab C".
	        titleEmptyContent.setText(String.format("%s%s %s", getResources().getString(R.string.sem_jogos_do), application.artigo(), application.nickname()));
	        
	        boolean fromTemporada = false;
	        // Tells the adapter whether the host screen is a TemporadaActivity.
	        if (ownerActivity instanceof TemporadaActivity) {
	        	fromTemporada = true;
			}
	        
	        // A null fase and an empty match list both fall through to the empty-content view.
	        // fase.jogos is read only once fase is known to be non-null.
	        if (fase != null && !fase.jogos.isEmpty()) {	        	
	        	jogos = fase.jogos;
	        	JogosAdapter jogoAdapter = new JogosAdapter(ownerActivity, jogos, fromTemporada);
	        	listView.setAdapter(jogoAdapter);
	        	emptyContent.setVisibility(View.GONE);
			} else {
				listView.setVisibility(View.GONE);
				emptyContent.setVisibility(View.VISIBLE);
			}
	        
	        return v;
	 }
}
