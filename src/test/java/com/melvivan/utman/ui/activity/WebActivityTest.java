package com.melvivan.utman.ui.activity;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.android.arouter.launcher.ARouter;
import com.melvivan.utman.R;
import com.melvivan.utman.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static com.melvivan.utman.TestSupport.click;
import static com.melvivan.utman.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J19, the web pages: a route with web_extra_url opens the page in the app's web view; web links stay in it,
 * other schemes go to the app that handles them, and the share button copies the page's address.
 */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    private static final String FORUM = "http://bbs.forum.example/forum.php?mod=viewthread&tid=1177&extra=";
    private Application app;

    @Before
    public void setUp() {
        TestSupport.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    private WebActivity open() {
        ARouter.getInstance().build("/ui/activity/web").withString("web_extra_title", "Forum")
                .withString("web_extra_url", FORUM).navigation(app);
        TestSupport.idle();
        return Robolectric.buildActivity(WebActivity.class, next(false, WebActivity.class.getName())).setup().get();
    }

    /** The web view the page area holds. */
    private static WebView webView(WebActivity activity) {
        ViewGroup page = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.layout_progress)).getChildAt(0);
        return (WebView) page.getChildAt(0);
    }

    private String clipboard() {
        return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void routeOpensThePageAndShareCopiesItsAddress() {
        WebActivity activity = open();
        assertEquals(FORUM, shadowOf(webView(activity)).getLastLoadedUrl());
        click(activity.findViewById(R.id.img_web_share));
        assertEquals(FORUM, clipboard());
        assertEquals(activity.getString(R.string.copy_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webLinksStayInTheViewOtherSchemesGoToTheirApp() {
        WebActivity activity = open();
        WebView webView = webView(activity);
        ShadowWebView web = shadowOf(webView);
        WebViewClient client = web.getWebViewClient();

        String page = "http://bbs.forum.example/forum.php?mod=viewthread&tid=755";
        assertTrue(client.shouldOverrideUrlLoading(webView, page));
        assertEquals(page, web.getLastLoadedUrl());
        client.onPageStarted(webView, page, null);
        click(activity.findViewById(R.id.img_web_share));
        assertEquals(page, clipboard());
        click(activity.findViewById(R.id.img_web_home));
        assertEquals(FORUM, web.getLastLoadedUrl());

        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:123456"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:123456", dial.getDataString());
        assertEquals(FORUM, web.getLastLoadedUrl());
    }
}
