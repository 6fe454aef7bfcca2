/*
 * Shows a payment page in a WebView laid over the activity and turns how it ends into PayCallBack
 * results. A close button reports a cancel; weixin: and alipay links are handed to outside apps
 * through an intent; loading a page whose address before the query is exactly endUrl reports the
 * query string as success. In each of these ending cases the overlay is hidden and reported
 * through the callback, except that a successful hand-off to another app reports nothing and
 * leaves the overlay up. A failed SSL check cancels the load and reports nothing.
 */
package com.melsaro.game.apiLib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.net.URISyntaxException;

public class WebViewUtil {
    /**
     * Lays a full-screen payment page, with a close button above it, over the activity's content.
     * Results come back through payCallBack, which may be null.
     */
    public static void payInside(Activity activity, String url, String endUrl, PayCallBack payCallBack) {
        // Vertical white column holding the close button on top and the WebView below it.
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setBackgroundColor(Color.WHITE);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        WebView webview = new WebView(activity);
        Button button = new Button(activity);
        button.setText("关闭");
        button.setTextColor(Color.BLACK);
        button.setBackgroundColor(Color.WHITE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button always reports a cancel, even when the payment already finished
                // in an outside app.
                if (payCallBack != null) {
                    payCallBack.failed("{\"code\": \"-1\",\"data\": \"支付取消\"}");
                }
                if (webview != null){
                    webview.destroy();
                }
                // The overlay is only hidden, not removed, so each call to payInside adds another
                // view to the activity.
                linearLayout.setVisibility(View.GONE);
            }
        });
        // Button size is given in dp and turned into pixels, 100 by 40.
        linearLayout.addView(button, new ViewGroup.LayoutParams(UIUtils.dip2px(activity, 100), UIUtils.dip2px(activity, 40)));
        WebSettings settings = webview.getSettings();
        // JavaScript and DOM storage are turned on for the payment page.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                return super.shouldOverrideKeyEvent(view, event);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // WebViewClient's default for this overload passes the request's URL to the String
                // version below, so both paths reach the scheme check.
                return super.shouldOverrideUrlLoading(view, request);
            }

            /*
             * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Payment-app links go to an outside app, and returning true stops the WebView
                // from loading them itself.
                if ((url.startsWith("weixin:") || url.startsWith("alipay"))) {
                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        // Clearing the component and adding BROWSABLE makes the intent resolve
                        // like a link opened from a browser, not as a call to a named component.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        if (payCallBack != null) {
                            payCallBack.failed("{\"code\": \"-1\",\"data\": \"支付失败\"}");
                        }
                        linearLayout.setVisibility(View.GONE);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                        if (payCallBack != null) {
                            payCallBack.failed("{\"code\": \"-1\",\"data\": \"支付失败\"}");
                        }
                        linearLayout.setVisibility(View.GONE);
                    }
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            // Reaching endUrl ends the payment; its query string is the result
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A URL without a query string can never end the payment and is ignored.
                if (!url.contains("?")) {
                    return;
                }
                String[] split = url.split("\\?");
                // With a null or empty endUrl no page ever ends the payment here.
                if (!TextUtils.isEmpty(endUrl) && endUrl.equals(split[0])) {
                    // A URL ending in a bare "?" splits into one element, because split drops
                    // trailing empty strings, so it reports failure.
                    if (split.length >= 2) {
                        if (payCallBack != null) {
                            payCallBack.success(split[1]);
                        }
                    } else {
                        if (payCallBack != null) {
                            payCallBack.failed("{\"code\": \"-1\",\"data\": \"支付失败\"}");
                        }
                    }
                    webview.destroy();
                    linearLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The load is cancelled on any SSL error; the page stays blank and no result is
                // reported.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        webview.loadUrl(url);
        linearLayout.addView(webview, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Added over the activity's existing content, filling the screen.
        activity.addContentView(linearLayout, layoutParams);
    }
}
