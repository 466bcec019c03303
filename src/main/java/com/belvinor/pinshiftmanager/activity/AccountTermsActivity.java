/*
 * Shows the terms and conditions page in a WebView with JavaScript on, and closes when the back
 * button is pressed. A failed page load shows a fail dialog: the newer error callback filters to
 * main-frame requests and passes them on to the older one, so both callback paths show the same
 * dialog.
 */
package com.belvinor.pinshiftmanager.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belvinor.pinshiftmanager.R;
import com.belvinor.pinshiftmanager.helper.Utils;

public class AccountTermsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_terms);

        WebView wv_account_terms = findViewById(R.id.wv_account_terms);
        // JavaScript is enabled before loading, so scripts on the page run from the first load.
        wv_account_terms.getSettings().setJavaScriptEnabled(true);
        wv_account_terms.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only the description string reaches the dialog; the error code and failing URL
                // are not shown.
                Utils.showFailDialog(AccountTermsActivity.this, description, 1500);
            }

            // Forwards the page's own failure to the older overload, so every platform path ends
            // in one dialog; failed images or scripts show none.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame()) {
                    onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
                }
            }
        });
        // The page loads only after the client is set, so a failure of this first request is still
        // caught above.
        wv_account_terms.loadUrl("https://app.example/en/terms-and-conditions");

        // The back button only finishes this screen; the caller gets no result.
        findViewById(R.id.btn_account_terms_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
