/*
 * Two-tab pager for coaching a match, with a "Meu Time" tab using the chosen formation and a "Time
 * da Galera" tab. onCreate unpacks the Match, the start page and the formation index from the
 * intent, and the adapter hands them to each fragment it creates. Back steps through the pages
 * before leaving, and the share item posts a screenshot of the window.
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
import br.com.brivoro.timtorcedor.fragments.SejaTreinadorMeuTimeFragment;
import br.com.brivoro.timtorcedor.fragments.SejaTreinadorTimeDaGaleraFragment;
import br.com.brivoro.timtorcedor.helpers.ShareHelper;
import br.com.brivoro.timtorcedor.models.FormacaoEnum;
import br.com.brivoro.timtorcedor.models.Match;

import com.viewpagerindicator.TabPageIndicator;

public class SejaTreinadorFormacoesActivity  extends BaseActivity {
	
	private TabPageIndicator indicator;
	/**
	 * A position of -1 sent under this key is a marker from the formation list, not a page index.
	 */
	public static final String EXTRA_SEJA_TREINADOR_INT_POS = SejaTreinadorFormacoesActivity.class.getName() + "#extra_posicao";
	public static final String EXTRA_SEJA_TREINADOR_MATCH = SejaTreinadorFormacoesActivity.class.getName() + "#extra_match";
	public static final String BUNDLE_SEJA_TREINADOR_MATCH = SejaTreinadorFormacoesActivity.class.getName()+"#bundle_match";      
	
	public static final String EXTRA_SEJA_TREINADOR_PLAYER = SejaTreinadorFormacoesActivity.class.getName() + "JOGADORVIEWINTENTRESULTS"; 
	public static final String EXTRA_SEJA_TREINADOR_FORMACAO = SejaTreinadorFormacoesActivity.class.getName() + "#extra_formacao";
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
        // For example, pos -1 becomes page 0 with isFromFormacaoScreen true, and pos 1 opens the
        // second tab with the flag false. A missing extra gives page 0.
        pos = intent.getIntExtra(EXTRA_SEJA_TREINADOR_INT_POS, 0);
        if(pos == -1)
        {
        	isFromFormacaoScreen = true;
        	pos = 0;
        }
        
        posFormacaoEnum = intent.getIntExtra(EXTRA_SEJA_TREINADOR_FORMACAO, 0);
        // The index must be a valid FormacaoEnum ordinal, or this array access throws; a missing
        // extra gives ordinal 0.
        formacaoEnum = FormacaoEnum.values()[posFormacaoEnum];
         
        this.setContentView(R.layout.activity_seja_treinador_formacoes);
                                                                      
        indicator = (TabPageIndicator) this.findViewById(R.id.activity_escalacoes_indicator);
        viewPager = (ViewPager) this.findViewById(R.id.activity_escalacoes_pager);
                      
        // match, formacaoEnum and isFromFormacaoScreen are read later, when the adapter builds
        // fragments, so they must be set before the adapter is attached.
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mPagerAdapter);
        
        // The indicator takes its tab titles from the pager's adapter, so setAdapter has to come
        // before this call.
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
		
	    // This is not an else branch, but the two ids differ, so at most one of the actions runs.
	    // Up goes through onBackPressed and so may only move back one page.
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
	        // The page count follows TabsName, so adding a constant adds a page. getItem gives
	        // every page after the first the galera fragment.
	        return TabsName.values().length;
	    }

	    @Override
	    public Fragment getItem(int position) {
	    	// FragmentStatePagerAdapter calls this only when a page needs a new fragment. It may
	    	// destroy that fragment and later build a fresh one, each time from the current field
	    	// values.
	    	return (position == 0) ? new SejaTreinadorMeuTimeFragment(match, formacaoEnum, isFromFormacaoScreen) :  new SejaTreinadorTimeDaGaleraFragment(match);
	    }
	    
	    @Override
	    public CharSequence getPageTitle(int position) {
	    	return TabsName.values()[position].getStringValue();
	    }
	    
	    @Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			// Null observers are dropped instead of being passed to the base class.
			if(observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}
	}
	
	enum TabsName{
		MeuTime("Meu Time"),
		TimeGalera("Time da Galera");
	
		private String tabName;
		

		private TabsName( String value ){
			tabName = value ;
		}
		 public String getStringValue(){
		     return 	tabName ;   
		}
	}
	
	@Override
	public void onBackPressed() {
		// se é a primeira pagina faz o comportamento normal de retornar a activity anterior
		if (viewPager.getCurrentItem() == 0) {
			super.onBackPressed();
		}
		// se não é a primeira pagina navego para a anterior ao invez de chamar o comportamento original do android
		else { 
			// For example, back on page 1 moves to page 0, and a second back then leaves the
			// activity.
			viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
		}
	}
}
