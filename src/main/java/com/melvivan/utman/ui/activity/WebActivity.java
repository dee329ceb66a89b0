package com.melvivan.utman.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.R;
import com.melvivan.utman.base.HjBaseActivity;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;

import java.net.URISyntaxException;
import java.util.List;

import app.touch.DialogContract;
import app.touch.ToastUtil;

@Route(path = "/ui/activity/web")
public class WebActivity extends HjBaseActivity implements View.OnClickListener, DialogContract.DialogListener {
    private static final String TAG = WebActivity.class.getSimpleName();

    /**
     * mUrl is both the first page loaded and the target of the home button.
     */
    @Autowired(name="web_extra_url")
    String mUrl;
    @Autowired(name="web_extra_title")
    String mTitle;
    @BindView(R.id.img_back)
    ImageView back;
    @BindView(R.id.web_container)
    LinearLayout mWebContainer;
    @BindView(R.id.layout_progress)
    FrameLayout layout_progress;
    /**
     * img_web_stop holds the view with id img_web_share, the copy-link button.
     */
    private ImageView img_webback, img_webfoward,img_web_home,img_web_refresh,img_web_stop;

    /**
     * Holds the last URL a page started loading, which the share button copies to the clipboard;
     * seeded with mUrl in initOthers.
     */
    private String currentUrl = "";
    @Override
    public int setContentViewRes() {
        return R.layout.activity_web;
    }

    @Override
    public void initContentView() {
        // Fills mUrl and mTitle from the intent through the generated
        // WebActivity$$ARouter$$Autowired injector.
        ARouter.getInstance().inject(this);
        toBack(back);
        img_webback = findViewSetListener(R.id.img_webback);
        img_webfoward = findViewSetListener(R.id.img_webfoward);
        img_web_home = findViewSetListener(R.id.img_web_home);
        img_web_refresh = findViewSetListener(R.id.img_web_refresh);
        img_web_stop = findViewSetListener(R.id.img_web_share);
    }

    private AgentWeb agentWeb;
    @Override
    public void initOthers() {
        currentUrl = mUrl;
        // The WebView is placed inside layout_progress with both dimensions -1, which is
        // MATCH_PARENT.
        agentWeb = AgentWeb.with(this)//传入Activity
            .setAgentWebParent(layout_progress, new LinearLayout.LayoutParams(-1, -1))//传入AgentWeb展示parent
            .useDefaultIndicator(-1,3)       //设置进度条颜色与高度，-1为默认颜色，高度单位为dp。
            .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)//严格模式
            .setMainFrameErrorView(R.layout.agentweb_error_page,-1)
            .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DISALLOW)
            .interceptUnkownUrl()//拦截找不到相关页面的Scheme。
            .createAgentWeb()
            .ready()
            .go(mUrl);

        // Setting a client here replaces the one the WebView had, so these callbacks decide URL
        // routing and keep the navigation icons in step with history.
        agentWeb.getWebCreator().getWebView().setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                updateGuideImg(view);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Recorded on each page start, so copy-link copies the page now loading.
                currentUrl = url;
                updateGuideImg(view);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    MelvivanLog.error("处理url："+url );
                    if (url.startsWith("intent://")) {
                                MelvivanLog.error( "处理Intent");
                        try {
                            Intent openAppIntent = null;
                            // Clearing the component and selector and adding CATEGORY_BROWSABLE
                            // limits the parsed intent to activities that accept links from a
                            // browser; a URISyntaxException falls through to the ACTION_VIEW
                            // branch below.
                            openAppIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            openAppIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                            openAppIntent.setComponent(null);
                            if (Build.VERSION.SDK_INT >= 15) {
                                openAppIntent.setSelector(null);
                            }
                            PackageManager pm = getPackageManager();
                            List<ResolveInfo> info = pm.queryIntentActivities(openAppIntent, 0);
                            if (info.size() > 0) {
                                //这个Activity可以找到一个app，就启动这个app
                                startActivityIfNeeded(openAppIntent, -1);
                            }
                            return true;
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        if (!(url.startsWith("http:") || url.startsWith("https:"))) {
                            //如果不是http开头的，比如tel:123456什么的，系统会自动启动合适app，如果手机没有app支持，会异常
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(url));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            // If no app handles the scheme, startActivity throws, a toast is
                            // shown, and the code falls through to loading the URL in the WebView.
                            startActivity(intent);
                            return true;
                        }
                    }catch (Exception e){
                        ToastUtil.showShort(WebActivity.this,"尚未安装app");
                    }
                }catch (Exception e){
                    return false;
                }
                view.loadUrl(url);
                return true;
            }
        });

    }

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
    }

    /**
     * Switches the back and forward icons between enabled and plain images based on the WebView's
     * history; called on both page start and page finish.
     */
    protected void updateGuideImg(WebView mWebView){
        if(mWebView.canGoBack()){
            img_webback.setImageResource(R.mipmap.web_goback_enable);
        }else{
            img_webback.setImageResource(R.mipmap.web_goback);
        }
        if(mWebView.canGoForward()){
            img_webfoward.setImageResource(R.mipmap.web_goforward_enable);
        }else{
            img_webfoward.setImageResource(R.mipmap.web_goforward);
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When AgentWeb reports the key as consumed, the activity's default key handling is
        // skipped.
        if (agentWeb.handleKeyEvent(keyCode, event) ) {

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    public void toBack(View view) {
        view.setOnClickListener(v->{
            finish();
        });
    }
    @Override
    protected void onPause() {
        // AgentWeb is paused, resumed and destroyed before the matching super call in each
        // lifecycle method.
        agentWeb.getWebLifeCycle().onPause();
        super.onPause();

    }

    @Override
    protected void onResume() {
        agentWeb.getWebLifeCycle().onResume();
        super.onResume();

    }


    @Override
    protected void onDestroy() {
        agentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();
    }

    /**
     * This is an unchecked cast: a wrong T fails with ClassCastException at the caller's
     * assignment, and a missing id fails with NullPointerException on setOnClickListener.
     */
    protected <T extends View> T findViewSetListener(int whichView) {
        View v = findViewById(whichView);
        v.setOnClickListener(this);
        return (T) v;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.img_webback://返回上一页面
                // Back goes through AgentWeb, while forward calls the WebView directly.
                agentWeb.back();
                break;
            case R.id.img_webfoward:
                agentWeb.getWebCreator().getWebView().goForward();
                break;
            case R.id.img_web_home:
                // Home reloads the original mUrl, not currentUrl.
                agentWeb.getUrlLoader().loadUrl(mUrl);
                break;
            case R.id.img_web_refresh:
                agentWeb.getUrlLoader().reload();
                break;
            case R.id.img_web_share:
                if(copy(currentUrl)){
                    Toast.makeText(this, getString(R.string.copy_success), Toast.LENGTH_SHORT).show();
                }else{

                    Toast.makeText(this, getString(R.string.copy_fail), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private boolean copy(String content) {
        try {
            // Any failure, such as a null clipboard service, is caught and reported as false, so
            // onClick shows the copy_fail toast.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Label", content);
            clipboard.setPrimaryClip(clip);
            return true;
        }catch (Exception e){
            return false;
        }
    }
}
