/*
 * Live variant of the coaching pager, with four tabs: the user's live team, the crowd's team, the
 * official team and a history page. onCreate reads the Match, the start page and the formation
 * index from the intent under this class's own keys. It then wires the pager to a tab indicator
 * and opens the requested page. The share item posts a screenshot of the window, and up and back
 * leave the activity from any page.
 */
package br.com.brivoro.timtorcedor.activitys;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.fragments.SejaTreinadorHistoricoFragment;
import br.com.brivoro.timtorcedor.fragments.SejaTreinadorMeuTimeAoVivoFragment;
import br.com.brivoro.timtorcedor.fragments.SejaTreinadorTimeDaGaleraFragment;
import br.com.brivoro.timtorcedor.fragments.SejaTreinadorTimeOficialFragment;
import br.com.brivoro.timtorcedor.helpers.ShareHelper;
import br.com.brivoro.timtorcedor.models.FormacaoEnum;
import br.com.brivoro.timtorcedor.models.Match;

import com.viewpagerindicator.TabPageIndicator;

public class SejaTreinadorFormacoesTempoRealActivity extends BaseActivity {
	
	private TabPageIndicator indicator;
	/**
	 * These keys are built from this class's name, so they differ from the pre-match pager's keys,
	 * and callers must use these.
	 */
	public static final String EXTRA_SEJA_TREINADOR_INT_POS = SejaTreinadorFormacoesTempoRealActivity.class.getName() + "#extra_posicao";
	public static final String EXTRA_SEJA_TREINADOR_MATCH = SejaTreinadorFormacoesTempoRealActivity.class.getName() + "#extra_match";
	public static final String BUNDLE_SEJA_TREINADOR_MATCH = SejaTreinadorFormacoesTempoRealActivity.class.getName()+"#bundle_match";      
	
	public static final String EXTRA_SEJA_TREINADOR_PLAYER = SejaTreinadorFormacoesTempoRealActivity.class.getName() + "JOGADORVIEWINTENTRESULTS"; 
	public static final String EXTRA_SEJA_TREINADOR_FORMACAO = SejaTreinadorFormacoesTempoRealActivity.class.getName() + "#extra_formacao";
	FormacaoEnum formacaoEnum;
	private ViewPager viewPager;
    private PagerAdapter mPagerAdapter;
    private Match match;
    private int pos;
    int posFormacaoEnum;
    boolean isFromFormacaoScreen = false;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra(EXTRA_SEJA_TREINADOR_MATCH);
        match = (Match) bundle.getSerializable(BUNDLE_SEJA_TREINADOR_MATCH);       
        
        Intent intent = getIntent();
        pos = intent.getIntExtra(EXTRA_SEJA_TREINADOR_INT_POS, 0);
        // The value -1 marks arrival from the formation list and maps to page 0.
        if(pos == -1)
        {
        	isFromFormacaoScreen = true;
        	pos = 0;
        }
        
        posFormacaoEnum = intent.getIntExtra(EXTRA_SEJA_TREINADOR_FORMACAO, 0);
        // The index must be a valid FormacaoEnum ordinal, or this access throws; a missing extra
        // gives ordinal 0.
        formacaoEnum = FormacaoEnum.values()[posFormacaoEnum];
         
        // Reuses the pre-match pager's layout, so the same indicator and pager ids are looked up
        // below.
        this.setContentView(R.layout.activity_seja_treinador_formacoes);
                                                                      
        indicator = (TabPageIndicator) this.findViewById(R.id.activity_escalacoes_indicator);
        viewPager = (ViewPager) this.findViewById(R.id.activity_escalacoes_pager);
                      
        // The adapter reads match when it creates fragments, so match is set above before the
        // adapter is attached.
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mPagerAdapter);
        
        // The indicator takes its titles from the pager's adapter, so it must be connected after
        // setAdapter.
        indicator.setViewPager(viewPager);

        viewPager.setCurrentItem(pos);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.share, menu);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		int itemID = menuItem.getItemId();
		
	    if (itemID == R.id.action_share) {
	    	ShareHelper helper = new ShareHelper(this);
	    	helper.sharePrintScreenFromView(this.getWindow().getDecorView().getRootView());
	    }
		
	    if (itemID == android.R.id.home){
	    	this.onBackPressed();
	    }
	    
	    return true;
	}
	
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
	    public ScreenSlidePagerAdapter(FragmentManager fm) {
	        super(fm);
	    }

	    @Override
	    public int getCount() {
	        // The four pages follow TabsNameAoVivo order, and getItem maps positions to fragments
	        // in that same order.
	        return TabsNameAoVivo.values().length;
	    }

	    @Override
	    public Fragment getItem(int position) {
	    	// For example, position 2 gives the official-team fragment, and position 3 gives the
	    	// history fragment, which takes no Match. Any other position falls back to the galera
	    	// fragment.
	    	return (position == 0) ? new SejaTreinadorMeuTimeAoVivoFragment(match) :  (position == 1) ? new SejaTreinadorTimeDaGaleraFragment(match) :  (position == 2) ? new SejaTreinadorTimeOficialFragment(match) : (position == 3) ? new SejaTreinadorHistoricoFragment() : new SejaTreinadorTimeDaGaleraFragment(match);
	    }
	    
	    @Override
	    public CharSequence getPageTitle(int position) {
	    	return TabsNameAoVivo.values()[position].getStringValue();
	    }
	    
	    @Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			// Null observers are dropped instead of being passed to the base class.
			if(observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}
	}
	
	enum TabsNameAoVivo{
		/**
		 * The padding spaces in these titles are shown as they are on the tabs.
		 */
		MeuTime(" Meu Time"),
		TimeGalera(" Galera  "),
		TimeOficial("Oficial "),
		Historico("Histórico ");
		
		private String tabName;
		

		private TabsNameAoVivo( String value ){
			tabName = value ;
		}
		 public String getStringValue(){
		     return 	tabName ;   
		}
	}
	
	@Override
	public void onBackPressed() {
		// Unlike the two-tab pager, back leaves directly from any page without stepping through
		// the earlier pages.
		super.onBackPressed();
	}
}
