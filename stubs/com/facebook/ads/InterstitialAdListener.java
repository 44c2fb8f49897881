// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): interstitial
// callbacks.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    /** onInterstitialDisplayed */
    void d(Ad ad);

    /** onInterstitialDismissed */
    void e(Ad ad);
}
