// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): ad callbacks.
package com.facebook.ads;

public interface AdListener {
    /** onAdLoaded */
    void a(Ad ad);

    void onError(Ad ad, AdError error);

    /** onAdClicked */
    void b(Ad ad);

    /** onLoggingImpression */
    void c(Ad ad);
}
