/*
 * Builds a screen in code with a resource image on top and a WebView below it, taking all three
 * settings from intent extras. getCallingIntent writes the page address, image resource and
 * JavaScript switch under the EXTRA_ keys, and onCreate reads the same keys back, so the two
 * methods must stay in step. No layout file is used.
 */
package com.galdevan.squareloyalty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Shows an image above a WebView that loads a page.
 */
public class WebViewImageActivity extends Activity {

    private static final String EXTRA_URL = "url";
    private static final String EXTRA_IMAGE_RES = "image_res";
    private static final String EXTRA_JAVASCRIPT = "javascript";

    /**
     * @param javaScriptEnabled turns the page's JavaScript on
     */
    public static Intent getCallingIntent(Context context, String url, int imageRes, boolean javaScriptEnabled) {
        return new Intent(context, WebViewImageActivity.class)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_IMAGE_RES, imageRes)
                .putExtra(EXTRA_JAVASCRIPT, javaScriptEnabled);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        ImageView imageView = new ImageView(this);
        // An intent without this extra passes 0 as the resource id.
        imageView.setImageResource(intent.getIntExtra(EXTRA_IMAGE_RES, 0));
        WebView webView = new WebView(this);
        // JavaScript stays off unless the intent asks for it.
        webView.getSettings().setJavaScriptEnabled(intent.getBooleanExtra(EXTRA_JAVASCRIPT, false));
        webView.loadUrl(intent.getStringExtra(EXTRA_URL));

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(imageView);
        // Height 0 with weight 1 gives the WebView all the height the image leaves, whatever the
        // page's size.
        layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
    }
}
