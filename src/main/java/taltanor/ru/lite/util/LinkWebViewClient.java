/*
 * A WebViewClient that lets the WebView load http and https links itself and sends every other URL
 * to an outside app through an ACTION_VIEW intent.
 */
package taltanor.ru.lite.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps http(s) links in the WebView and hands every other scheme to an app that shows it.
 */
public class LinkWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        try {
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        // True even when no app was found, so the WebView never tries to load a scheme it cannot
        // handle.
        return true;
    }
}
