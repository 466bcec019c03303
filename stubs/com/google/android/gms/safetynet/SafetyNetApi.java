// Stand-in for SafetyNetApi (com.google.android.gms:play-services-safetynet 17.0.0): the real
// library needs Google Play services, which Robolectric lacks. Only the nested reCAPTCHA response
// type, with the member this app calls.
package com.google.android.gms.safetynet;

public interface SafetyNetApi {

    /** Result of SafetyNetClient.verifyWithRecaptcha. */
    class RecaptchaTokenResponse {

        private final String tokenResult;

        RecaptchaTokenResponse(String tokenResult) {
            this.tokenResult = tokenResult;
        }

        /** The reCAPTCHA user response token. */
        public String getTokenResult() {
            return tokenResult;
        }
    }
}
