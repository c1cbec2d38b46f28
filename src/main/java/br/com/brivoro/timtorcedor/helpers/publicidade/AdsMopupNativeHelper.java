/*
 * Wraps an existing list Adapter in a MoPubAdAdapter that mixes native ads into its rows. Each ad
 * is rendered into native_ad_layout, binding only the icon and the title.
 */
package br.com.brivoro.timtorcedor.helpers.publicidade;

import android.content.Context;
import android.widget.Adapter;

import br.com.brivoro.timtorcedor.R;

import com.mopub.nativeads.MoPubAdAdapter;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;

public class AdsMopupNativeHelper {
	public static final String AD_UNIT = "tela_campeonatos";

	public static MoPubAdAdapter get(Context context, Adapter adapter) {

		final ViewBinder viewBinder = new ViewBinder.Builder(R.layout.native_ad_layout).iconImageId(R.id.native_ad_icon_image).titleId(R.id.native_ad_title).build();

		// Server positioning takes ad row positions from the ad unit's server-side settings
		// instead of fixed indices in code.
		MoPubNativeAdPositioning.MoPubServerPositioning adPositioning = MoPubNativeAdPositioning.serverPositioning();
		MoPubNativeAdRenderer adRenderer = new MoPubNativeAdRenderer(viewBinder);
		MoPubAdAdapter mAdAdapter = new MoPubAdAdapter(context, adapter, adPositioning);
		mAdAdapter.registerAdRenderer(adRenderer);

		return mAdAdapter;
	}
}
