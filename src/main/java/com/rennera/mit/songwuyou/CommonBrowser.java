/*
 * An in-app page viewer. Callers start it through go2Browser, which puts a title and a url into
 * the intent extras under the two private keys. initDatas reads them back, shows the title in the
 * header and loads the url into a WebView with JavaScript on. The header gets a top margin equal
 * to the status-bar height.
 */
package com.rennera.mit.songwuyou;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennera.mit.songwuyou.base.BaseActivity;
import com.rennera.mit.songwuyou.statusBar.StatusBarUtil;
import com.rennera.mit.songwuyou.utils.Utils;

/**
 * In-app browser for the document pages (law rules, help, service agreement, privacy). It shows
 * the title in the header and loads the url in a WebView.
 */
public class CommonBrowser extends BaseActivity {

    /**
     * The keys are private, so go2Browser is the only code here that fills them. An intent built
     * any other way gives null from getStringExtra for both.
     */
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_URL = "url";

    private RelativeLayout rl_header;
    private TextView tv_title;
    private WebView wv_browser;

    /**
     * 打开内置浏览器
     */
    public static void go2Browser(Context context, String title, String url) {
        // The intent names this class directly, so the page always opens in CommonBrowser,
        // whichever context starts it.
        Intent intent = new Intent(context, CommonBrowser.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    @Override
    public int setLayout() {
        StatusBarUtil.setStatusBar(this, true, false);
        StatusBarUtil.setStatusTextColor(false, this);
        return R.layout.activity_common_browser;
    }

    @Override
    public void initViews() {
        rl_header = (RelativeLayout) findViewById(R.id.rl_header);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rl_header.getLayoutParams();
        params.setMargins(0, Utils.getStatusBarHeight(instance), 0, 0);
        rl_header.setLayoutParams(params);
        tv_title = (TextView) findViewById(R.id.tv_title);
        wv_browser = (WebView) findViewById(R.id.wv_browser);
    }

    @Override
    public void initDatas() {
        tv_title.setText(getIntent().getStringExtra(EXTRA_TITLE));
        // The settings and the WebViewClient are set before loadUrl, so the first page already
        // loads with them in place.
        wv_browser.getSettings().setJavaScriptEnabled(true);
        // Links open inside this WebView instead of an outside browser.
        wv_browser.setWebViewClient(new WebViewClient());
        // Only the url from the intent is loaded; later navigation comes from links inside the
        // page.
        wv_browser.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public void initActions() {

    }

    /**
     * Closes the screen; the WebView's own back history is not consulted first.
     */
    public void iv_back(View view) {
        instance.finish();
    }
}
