/*
 * Shows one of two fixed web pages, the usage protocol or the privacy clause, chosen by the flag
 * extra. Once the layout is bound, initViews sets the title and address from the flag, configures
 * the WebView and loads the page, and webClient keeps any followed link inside the same view.
 */
package com.rentaren.xinwen.activity;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rentaren.xinwen.R;
import com.rentaren.xinwen.base.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 使用协议
 * 隐私条款
 */
@EActivity(R.layout.activity_webview)
public class UseRulePrivacyClauseActivity extends BaseActivity{

    private static final String USE_RULE = "UseRule";
    private static final String PRIVACY_CLAUSE = "PrivacyClause";

    /**
     * Must equal USE_RULE or PRIVACY_CLAUSE; any other value, or none, leaves both strings empty,
     * so an empty title is shown and loadUrl gets an empty address.
     */
    @Extra
    String flag;

    @ViewById
    WebView wvContentView;

    @AfterViews
    void initViews() {
        String title = "";
        String webUrl = "";
        if (USE_RULE.equals(flag)) {
            title = getResources().getString(R.string.title_activity_userule);
            webUrl = "http://www.portal.example/userprotocol.html";
        } else if (PRIVACY_CLAUSE.equals(flag)) {
            webUrl ="http://www.portal.example/privacy.html";
            title = getResources().getString(R.string.title_activity_privacy_clause);
        }
        setTextTitle(title);

        wvContentView.getSettings().setJavaScriptEnabled(true);
        wvContentView.getSettings().setUseWideViewPort(true);
        wvContentView.setVerticalFadingEdgeEnabled(false);
        // Each opening fetches the page from the network instead of the cache, so changes to the
        // hosted page show at once.
        wvContentView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wvContentView.setWebViewClient(webClient);
        //关闭硬件加速
        wvContentView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        wvContentView.loadUrl(webUrl);
    }

    WebViewClient webClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    };
}
