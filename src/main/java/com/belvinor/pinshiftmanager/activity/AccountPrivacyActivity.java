/*
 * Shows the app's privacy policy page in a WebView with JavaScript on, and closes when the back
 * button is pressed. Both WebView error callbacks end in the four-argument overload, so a failed
 * page load always shows one fail dialog built from the platform's description text.
 */
package com.belvinor.pinshiftmanager.activity;

import android.os.Bundle;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belvinor.pinshiftmanager.R;
import com.belvinor.pinshiftmanager.helper.Utils;

public class AccountPrivacyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_privacy);

        WebView wv_account_privacy = findViewById(R.id.wv_account_privacy);
        // The client must be set before loadUrl so that failures of the first request already
        // reach the handlers below.
        wv_account_privacy.getSettings().setJavaScriptEnabled(true);
        wv_account_privacy.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only the description string goes to the dialog; the error code and failing URL
                // are ignored.
                Utils.showFailDialog(AccountPrivacyActivity.this, description, 1500);
            }

            // Forwards the page's own failure to the older overload, so both platform paths show
            // the same fail dialog; failed subresources show none.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame()) {
                    onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
                }
            }
        });
        // Loading starts only after the client is in place, so an early failure of this request is
        // still reported.
        wv_account_privacy.loadUrl("https://app.example/en/privacy-policy");

        // Back only finishes this screen and returns nothing to the screen that opened it.
        findViewById(R.id.btn_account_privacy_back).setOnClickListener(v -> finish());
    }
}
