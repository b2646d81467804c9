/*
 * Reads the webUrl and webTitle extras, shows the given title in the header and loads the address
 * in the layout's WebView. The WebViewClient shows the progress bar when a page starts and hides
 * it when the page finishes. The WebChromeClient moves the bar with the load progress and hides it
 * at 100. The page's own title fills the header only when no webTitle was passed.
 */
package com.example.haoduofang.ui.webview;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.example.haoduofang.databinding.ActivityWebViewBinding;

/**
 * 显示网页: extras 中 webUrl 为网址, webTitle 为标题(为空时取网页的标题)。
 */
public class WebViewActivity extends AppCompatActivity {
    private static final String TAG = "WebViewActivity";
    private ActivityWebViewBinding binding;
    /**
     * A field rather than a local, because onReceivedTitle reads it later to decide whether the
     * page's title may replace the header.
     */
    private String webTitle = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityWebViewBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.ivBack.setOnClickListener(v -> finish());

        Bundle bundle = getIntent().getExtras();
        String webUrl = "";
        // Without extras, both values keep their defaults and the title bar is not set from the
        // intent.
        if (bundle != null) {
            webUrl = bundle.getString("webUrl", "");
            webTitle = bundle.getString("webTitle", "");
        }
        binding.tvPagetitle.setText(webTitle);

        WebView webView = binding.wvWebcontent;
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                binding.progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                binding.progressBar.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                binding.progressBar.setProgress(newProgress);
                // Both clients change the bar's visibility, so whichever callback runs last
                // decides whether it shows.
                binding.progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                //没有指定标题时，显示网页的标题
                if (webTitle.isEmpty() && title != null) {
                    binding.tvPagetitle.setText(title);
                }
            }
        });
        // Logged at verbose level before loading, so the exact address requested shows up in
        // logcat.
        Log.v(TAG, "webUrl:" + webUrl);
        webView.loadUrl(webUrl);
    }
}
