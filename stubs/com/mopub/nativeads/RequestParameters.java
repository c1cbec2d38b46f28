/*
 * Stand-in for MoPub's native-ad RequestParameters, which no registry serves here: the app only
 * declares fields of this type.
 */
package com.mopub.nativeads;

public class RequestParameters {
}
