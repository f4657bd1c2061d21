/*
 * Shows a web page in a JavaScript-enabled WebView. The plain WebViewClient keeps link navigation
 * inside the view. Back always returns RESULT_OK, whatever happened on the page.
 */
package com.ixrorix.zdksxx.activity.system;

import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixrorix.zdksxx.App;
import com.ixrorix.zdksxx.R;
import com.ixrorix.zdksxx.activity.BaseActivity;
import com.ixrorix.zdksxx.publics.Constants;

/** Pay page: the "pay_url" extra, else the recharge page. Closing it hands control back (caller's onActivityResult). */
public class WebPayActivity extends BaseActivity {
    private WebView mWebView;

    @Override
    public void setRootView() {
        initRootView(R.layout.activity_web_pay);
    }

    @Override
    public void doSomethingOnCreate() {
        String url = getIntent().getStringExtra("pay_url");
        // The title is chosen before the fallback fills url: 充值 for the recharge page, 支付 for a
        // given pay URL.
        setTitle(TextUtils.isEmpty(url) ? "充值" : "支付");
        if (TextUtils.isEmpty(url)) url = Constants.sPayInfoEntity.getResult().getRecharge_url();
        String server = System.getProperty(App.SERVER_PROPERTY, "");
        if (!server.isEmpty()) url = url.replaceFirst("^https?://(books|vouchers)\\.example", server);
        mWebView = (WebView) findViewById(R.id.web_pay);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(url);
        showRootView();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Destroyed before the superclass runs its own teardown.
        mWebView.destroy();
        super.onDestroy();
    }

    @Override
    public void reLoadData() {
    }
}
