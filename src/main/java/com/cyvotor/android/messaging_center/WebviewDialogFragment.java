package com.cyvotor.android.messaging_center;

import android.app.DialogFragment;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvotor.android.api.QualeVioApi;
import com.cyvotor.android.helper.Logger;
import com.cyvotor.android.library.R;

import java.net.HttpCookie;

/**
 * Shows a message attachment in a web view inside a dialog. Arguments: "webviewUrl" and the file
 * "type".
 */
public class WebviewDialogFragment extends DialogFragment {

    private static final String TAG = "WebviewDialogFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_webview, container, false);

        String url = getArguments().getString("webviewUrl");
        Logger.Companion.i(TAG, "url: " + url + ", type: " + getArguments().getString("type"));
        setupCookie(url);

        WebView webView = (WebView) view.findViewById(R.id.dialog_webview);
        // Links open inside the dialog instead of another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        return view;
    }

    /**
     * The attachment lives on the API host, so the web view gets the session cookie for it.
     */
    private void setupCookie(String url) {
        Uri uri = Uri.parse(url);
        String hostUrl = uri.getScheme() + "://" + uri.getHost();
        CookieManager cookieManager = CookieManager.getInstance();
        for (HttpCookie cookie : QualeVioApi.Companion.getCookiesStore().getCookies()) {
            if (cookie.getName().contains("JSESSION")) {
                cookieManager.setCookie(hostUrl, cookie.getName() + "=" + cookie.getValue());
            }
        }
        cookieManager.setAcceptCookie(true);
    }
}
