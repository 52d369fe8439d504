/*
 * Opens the web dashboard for one phone and device. It reads three string extras from the starting
 * intent, URL-encodes each one into the dashboard.php query string, and loads the result into the
 * layout's WebView. A failure of the main page opens the offline activity, while failures of other
 * resources on the page are ignored.
 */
package com.obratec.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class dashboard extends AppCompatActivity {

    private WebView web_viwe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard);

        Intent intent = getIntent();
        // Uri.encode escapes the plus sign and the space, so a phone of "+94 771" is sent as
        // "%2B94%20771".
        String url = "https://api.teabook.example/app-v2/dashboard.php?"
                + "hexa_auth_TP=" + Uri.encode(intent.getStringExtra("hexa_auth_TP"))
                + "&Hexadata_tp=" + Uri.encode(intent.getStringExtra("Hexadata_tp"))
                + "&Hexadata_MAC=" + Uri.encode(intent.getStringExtra("Hexadata_MAC"));

        web_viwe = findViewById(R.id.Webviwe_main);
        // The page's links stay inside the WebView; a main page that can't be loaded opens the offline screen
        web_viwe.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // A failed image or script leaves the page on screen. Only a failed top-level
                // document counts as offline.
                if (request.isForMainFrame()) {
                    // finish is not called, so the dashboard stays below the offline screen, and
                    // each main-frame error starts one more offline activity.
                    startActivity(new Intent(dashboard.this, offline.class));
                }
            }
        });
        web_viwe.loadUrl(url);
    }
}
