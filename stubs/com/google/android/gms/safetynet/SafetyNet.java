// Stand-in for SafetyNet (com.google.android.gms:play-services-safetynet 17.0.0): the real
// reCAPTCHA client needs Google Play services, so under Robolectric its Task never completes.
// This plain sign-in stand-in hands out a client whose verification always succeeds; only the
// members this app calls.
package com.google.android.gms.safetynet;

import android.content.Context;

public final class SafetyNet {

    private SafetyNet() { }

    /** A reCAPTCHA client; the context is not needed by the stand-in. */
    public static SafetyNetClient getClient(Context context) {
        return new SafetyNetClient();
    }
}
