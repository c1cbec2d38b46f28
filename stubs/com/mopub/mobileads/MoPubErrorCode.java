/*
 * Stand-in for MoPub's MoPubErrorCode, which no registry serves here: the reason MoPubView gives
 * its listener when no banner loads.
 */
package com.mopub.mobileads;

/**
 * Only NO_FILL exists here; the real enum has many more codes.
 */
public enum MoPubErrorCode {
	NO_FILL
}
