/*
 * Stand-in for MoPub's MoPubNativeAdRenderer, which no registry serves here: keeps the ViewBinder
 * it is given; with no ads served it never renders one.
 */
package com.mopub.nativeads;

public class MoPubNativeAdRenderer {

	final ViewBinder viewBinder;

	public MoPubNativeAdRenderer(ViewBinder viewBinder) {
		this.viewBinder = viewBinder;
	}
}
