/*
 * A support Fragment that shows one banner ad in a FrameLayout of the host activity. loadBanner
 * and loadMopub put the container id, a screen name and a banner code into the arguments, then add
 * a new instance into that container. onCreateView reads the code and builds either a WebView
 * banner from a fixed page or a MoPubView loaded with the application's ad unit id. The container
 * is found through the activity saved in onAttach, so onAttach has to run before onCreateView. The
 * close button and the MoPub callbacks show or hide the container, and onDestroy releases
 * whichever ad view was built.
 */
package br.com.brivoro.timtorcedor.helpers.publicidade;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.TimTorcedorApplication;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

public class AdsBannerHelper extends Fragment implements MoPubView.BannerAdListener{
	public static final String ADS_VIEW_KEY = "ads_view_key";
	public static final String ADS_SCREEN_KEY = "ads_screen_key";
	public static final String ADS_CODE_KEY = "ads_code_key";
	public static final String CAMPEONATOS_SCREEN = "tela_campeonatos";
	public static final String NEWS_SCREEN = "tela_noticias";

	/**
	 * Only one of moPubView and webview is set per instance, depending on the banner code.
	 */
	private MoPubView moPubView;
	private WebView webview;
	private Button buttonClose;
	private FrameLayout containerBannerFrameLayout;

	private Activity ownerActivity;
	
	/**
	 * The int codes travel through the arguments Bundle. onCreateView treats any code other than
	 * DRUID's as MoPub.
	 */
	public static enum Banner {
		DRUID(1),
		MOPUB(2);
		
		private int code;
		
		private Banner(int code) {
			this.code = code;
		}
		
		public int getCode() {
			return this.code;
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		ownerActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		Bundle bundle = this.getArguments();
		View view = null;
		// Bundle.getInt returns 0 for a missing key, which takes the MoPub branch.
		final int code = bundle.getInt(ADS_CODE_KEY);
		int idContainerBanner = bundle.getInt(ADS_VIEW_KEY);
		
		if(code == Banner.DRUID.getCode()) {
			view = inflater.inflate(R.layout.ads_banner, container, false);
			
			String tela = bundle.getString(ADS_SCREEN_KEY);
			Log.d("tela >>>>>>> ", tela);
			
			webview = (WebView) view.findViewById(R.id.banner_webview);
			webview.getSettings().setLoadsImagesAutomatically(true);
			webview.getSettings().setJavaScriptEnabled(true);
			webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
			webview.setWebViewClient(new WebViewClient());
			
			webview.loadUrl("https://www.banner-host.example/testes/banner/banner.html");

			// The container is the same id the fragment was added to. The WebView branch makes it
			// visible right away and then sizes it.
			containerBannerFrameLayout = (FrameLayout) ownerActivity.findViewById(idContainerBanner);
			containerBannerFrameLayout.setVisibility(View.VISIBLE);
			
			setSizeBanner();
		} else {
			TimTorcedorApplication application = (TimTorcedorApplication) TimTorcedorApplication.globalApplicationContext();
			view = inflater.inflate(R.layout.ads_banner_mopub, container, false);

			// Bind the MoPubView from the layout and start loading the ad
			moPubView = (MoPubView) view.findViewById(R.id.adview);
			moPubView.setAdUnitId(application.adUnitMopub());
			moPubView.setBannerAdListener(this);
			moPubView.loadAd();
			
			// Here the container's visibility is left to onBannerLoaded and onBannerFailed.
			containerBannerFrameLayout = (FrameLayout) ownerActivity.findViewById(idContainerBanner);
		}
		
		// Both layouts must contain button_close_banner, or this lookup returns null.
		buttonClose = (Button) view.findViewById(R.id.button_close_banner);
		buttonClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the whole host container. The fragment itself stays attached.
				containerBannerFrameLayout.setVisibility(View.GONE);
			}
		});

		return view;
	}


	public static void loadBanner(final int viewIdContainer, ActionBarActivity ownerActivity, String tela) {
		FragmentManager fragmentManager = ownerActivity.getSupportFragmentManager();

		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		Fragment fragment = new AdsBannerHelper();
		Bundle bundle = new Bundle();
		bundle.putInt(AdsBannerHelper.ADS_VIEW_KEY, viewIdContainer);
		bundle.putString(AdsBannerHelper.ADS_SCREEN_KEY, tela);
		bundle.putInt(AdsBannerHelper.ADS_CODE_KEY, Banner.DRUID.getCode());
		fragment.setArguments(bundle);		
		// commit only schedules the transaction, so onCreateView runs later, once the activity
		// executes it.
		fragmentTransaction.add(viewIdContainer, fragment).commit();
	}
	
	public static void loadMopub(final int viewIdContainer, ActionBarActivity ownerActivity) {
		FragmentManager fragmentManager = ownerActivity.getSupportFragmentManager();

		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		Fragment fragment = new AdsBannerHelper();
		Bundle bundle = new Bundle();
		bundle.putInt(AdsBannerHelper.ADS_VIEW_KEY, viewIdContainer);
		// The screen name is only read on the WebView branch, so an empty one is passed here.
		bundle.putString(AdsBannerHelper.ADS_SCREEN_KEY, "");
		bundle.putInt(AdsBannerHelper.ADS_CODE_KEY, Banner.MOPUB.getCode());
		fragment.setArguments(bundle);
		fragmentTransaction.add(viewIdContainer, fragment).commit();
	}
	
	public void setSizeBanner() {
		DisplayMetrics dm = new DisplayMetrics();
		ownerActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The height follows the screen width at a 6:1 ratio plus 5 pixels. For example, a width
		// of 1080 gives 180 + 5 = 185 pixels.
		int widthSize = (dm.widthPixels / 6);

		Log.d("width", dm.widthPixels + "");

		containerBannerFrameLayout.getLayoutParams().height = widthSize + 5;
	}

	@Override
	public void onDestroy() {
		// Each ad view is destroyed only if this instance built it. Nulling the fields drops the
		// references before the fragment is destroyed.
		if (moPubView != null) {
			moPubView.destroy();
			moPubView = null;
		}
		if (webview != null) {
			webview.destroy();
			webview = null;
		}
		super.onDestroy();
	}

	/**
	 * Clicks and collapses need no handling, so these callbacks are empty.
	 */
	@Override
	public void onBannerClicked(final MoPubView moPubView) {
	}

	@Override
	public void onBannerCollapsed(final MoPubView moPubView) {
	}

	@Override
	public void onBannerExpanded(final MoPubView moPubView) {
		containerBannerFrameLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBannerFailed(final MoPubView moPubView, final MoPubErrorCode errorCode) {
		// A failed load hides the container so no empty space is left on screen.
		containerBannerFrameLayout.setVisibility(View.GONE);
	}

	@Override
	public void onBannerLoaded(final MoPubView moPubView) {
		containerBannerFrameLayout.setVisibility(View.VISIBLE);
	}
}
