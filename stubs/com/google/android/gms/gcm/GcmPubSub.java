// Stand-in for Google Cloud Messaging (a push service, not rebuilt): there is no push server
// here, so a topic subscription is accepted and goes nowhere.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class GcmPubSub {

    public static GcmPubSub getInstance(Context context) {
        return new GcmPubSub();
    }

    public void subscribe(String token, String topic, Bundle extras) throws IOException {
    }
}
