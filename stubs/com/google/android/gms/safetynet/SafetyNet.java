/* Stand-in for Play services' SafetyNet attestation, which only Google Play services on a device can do. */
package com.google.android.gms.safetynet;

import android.app.Activity;

public final class SafetyNet {
    public static SafetyNetClient getClient(Activity activity) {
        return new SafetyNetClient(activity);
    }
}
