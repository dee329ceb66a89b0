// A small stand-in for AgentWeb (com.just.agentweb), which the registry does not serve.
package com.just.agentweb;

import android.app.Activity;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A WebView placed into a parent view, with a progress line on top, an error view for failed
 * pages, back navigation through the page history and the WebView's pause / resume / destroy.
 * This object also serves as its own web creator (getWebView), life cycle and URL loader.
 */
public class AgentWeb {
    private final Activity activity;
    private final FrameLayout frame;
    private final WebView webView;

    private AgentWeb(AgentBuilder builder) {
        activity = builder.activity;
        frame = new FrameLayout(activity);
        webView = new WebView(activity);
        frame.addView(webView, new FrameLayout.LayoutParams(-1, -1));

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        if (builder.securityType == SecurityType.STRICT_CHECK) {
            settings.setAllowFileAccess(false);
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }

        ProgressBar indicator = null;
        if (builder.indicatorHeightDp > 0) {
            indicator = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            if (builder.indicatorColor != -1) {
                indicator.getProgressDrawable().setTint(builder.indicatorColor);
            }
            int height = (int) (builder.indicatorHeightDp * activity.getResources().getDisplayMetrics().density);
            frame.addView(indicator, new FrameLayout.LayoutParams(-1, height));
        }
        final ProgressBar progressBar = indicator;
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (progressBar != null) {
                    progressBar.setProgress(newProgress);
                    progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
                }
            }
        });

        final View errorView = builder.errorLayout != 0
                ? LayoutInflater.from(activity).inflate(builder.errorLayout, frame, false) : null;
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
            errorView.setBackgroundColor(Color.WHITE);
            View reload = builder.errorClickViewId != -1 ? errorView.findViewById(builder.errorClickViewId) : errorView;
            reload.setOnClickListener(v -> {
                errorView.setVisibility(View.GONE);
                webView.reload();
            });
            frame.addView(errorView);
        }
        final boolean blockOtherApps = builder.interceptUnknownUrl
                || builder.openOtherPageWays == DefaultWebClient.OpenOtherPageWays.DISALLOW;
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean web = url.startsWith("http:") || url.startsWith("https:");
                return !web && blockOtherApps;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (errorView != null && request.isForMainFrame()) {
                    errorView.setVisibility(View.VISIBLE);
                }
            }
        });

        builder.parent.addView(frame, builder.layoutParams);
    }

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    public AgentWeb ready() {
        return this;
    }

    public AgentWeb go(String url) {
        loadUrl(url);
        return this;
    }

    public AgentWeb getWebCreator() {
        return this;
    }

    public WebView getWebView() {
        return webView;
    }

    public AgentWeb getUrlLoader() {
        return this;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void reload() {
        webView.reload();
    }

    public AgentWeb getWebLifeCycle() {
        return this;
    }

    public void onPause() {
        webView.onPause();
    }

    public void onResume() {
        webView.onResume();
    }

    public void onDestroy() {
        ((ViewGroup) frame.getParent()).removeView(frame);
        webView.destroy();
    }

    /** Goes one page back if the history allows; returns whether it did. */
    public boolean back() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /** Back walks the page history; returns whether the key was used. */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK && back();
    }

    /** STRICT_CHECK: pages get no file access. */
    public enum SecurityType {
        STRICT_CHECK
    }

    /** Collects where and how the web view is shown; createAgentWeb() builds it. */
    public static class AgentBuilder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;
        private int indicatorColor = -1;
        private int indicatorHeightDp;
        private SecurityType securityType;
        private int errorLayout;
        private int errorClickViewId = -1;
        private DefaultWebClient.OpenOtherPageWays openOtherPageWays;
        private boolean interceptUnknownUrl;

        AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        public AgentBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.layoutParams = layoutParams;
            return this;
        }

        /** A progress line of the colour (-1: the default) and height in dp. */
        public AgentBuilder useDefaultIndicator(int color, int heightDp) {
            this.indicatorColor = color;
            this.indicatorHeightDp = heightDp;
            return this;
        }

        public AgentBuilder setSecurityType(SecurityType securityType) {
            this.securityType = securityType;
            return this;
        }

        /** Shown when the page fails; a click on clickViewId (-1: anywhere) reloads. */
        public AgentBuilder setMainFrameErrorView(int layoutRes, int clickViewId) {
            this.errorLayout = layoutRes;
            this.errorClickViewId = clickViewId;
            return this;
        }

        public AgentBuilder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays ways) {
            this.openOtherPageWays = ways;
            return this;
        }

        /** Links with a scheme other than http(s) are not followed. */
        public AgentBuilder interceptUnkownUrl() {
            this.interceptUnknownUrl = true;
            return this;
        }

        public AgentWeb createAgentWeb() {
            return new AgentWeb(this);
        }
    }
}
