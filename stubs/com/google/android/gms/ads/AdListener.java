// Stand-in for Google Mobile Ads (an ad service, not rebuilt): ad callbacks, all empty.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void a() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    /** onAdLeftApplication */
    public void b() {
    }

    /** onAdClosed */
    public void c() {
    }

    /** onAdOpened */
    public void d() {
    }

    /** onAdLoaded */
    public void e() {
    }

    /** onAdClicked */
    public void f() {
    }
}
