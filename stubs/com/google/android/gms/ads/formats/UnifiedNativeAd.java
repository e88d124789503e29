/*
 * Stand-in for the ads SDK's native ad (the SDK is not served here); no ad is ever made.
 */
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {
}
