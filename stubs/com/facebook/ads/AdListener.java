// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): ad callbacks.
package com.facebook.ads;

public interface AdListener {
    void onAdLoaded(Ad ad);

    void onError(Ad ad, AdError error);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
