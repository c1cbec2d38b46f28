/*
 * Stand-in for MoPub's MoPubNativeAdPositioning, which no registry serves here: the
 * server-positioning token MoPubAdAdapter takes; no server is asked where ads go.
 */
package com.mopub.nativeads;

public class MoPubNativeAdPositioning {

	public static class MoPubServerPositioning {
		private MoPubServerPositioning() {
		}
	}

	public static MoPubServerPositioning serverPositioning() {
		return new MoPubServerPositioning();
	}
}
