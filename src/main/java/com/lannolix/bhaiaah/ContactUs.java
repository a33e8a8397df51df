/*
 * Shows the contact page in a JavaScript-enabled WebView, with a progress dialog over it. The
 * dialog closes after two seconds, when a link is followed, or when the activity is destroyed,
 * whichever comes first.
 */
package com.lannolix.bhaiaah;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ContactUs extends AppCompatActivity {

    WebView wv1;
    String url;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        new overrideFonts().overrideFonts(this, getWindow().getDecorView());
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        wv1 = findViewById(R.id.webview);
        url = "http://bookings.example/contact";
        wv1.getSettings().setLoadsImagesAutomatically(true);
        wv1.getSettings().setJavaScriptEnabled(true);
        wv1.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        wv1.setWebViewClient(new WebViewController());
        wv1.loadUrl(url);
        progressDialog = new ProgressDialog(this);
        progressDialog.show();
        progressDialog.setMessage("Please Wait...");

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
            }
        }, 2000L); // Dismiss after 2 seconds.
    }

    /**
     * Returns true after loading the URL itself, so every followed link opens inside this WebView
     * instead of another app. It also closes the progress dialog.
     */
    public class WebViewController extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            progressDialog.dismiss();
            return true;
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the dialog in case the activity ends before the two-second timer does.
        progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }
}
