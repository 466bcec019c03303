// Stand-in for SafetyNetClient (com.google.android.gms:play-services-safetynet 17.0.0): the real
// client needs Google Play services and its Task never completes under Robolectric. Here
// verifyWithRecaptcha returns an already successful Task (play-services-tasks) carrying a
// non-empty token made from the site key; only the members this app calls.
package com.google.android.gms.safetynet;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class SafetyNetClient {

    SafetyNetClient() { }

    /**
     * Completed successful Task whose response's getTokenResult() is
     * "standin-recaptcha-&lt;uuid from site key&gt;-&lt;random uuid&gt;" (fresh on every call).
     * Listeners added without an executor run on the main thread, as for any completed Task.
     */
    public Task<SafetyNetApi.RecaptchaTokenResponse> verifyWithRecaptcha(String siteKey) {
        String key = siteKey == null ? "" : siteKey;
        String token = "standin-recaptcha-"
                + UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8))
                + "-" + UUID.randomUUID();
        return Tasks.forResult(new SafetyNetApi.RecaptchaTokenResponse(token));
    }
}
