/*
 * Shows a privacy page whose title and URL come from the launching intent's extras, "webTitle" and
 * "webUrl", and ends on either button with RESULT_OK, so the caller tells agreement from refusal
 * only by the "content" extra.
 */
package com.example.haoduofang;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

//首次启动：显示隐私保护政策，同意返回content=1，不同意返回content=0
public class FirstPrivacyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_privacy);
        Bundle bundle = getIntent().getExtras();
        ((TextView) findViewById(R.id.tv_pagetitle)).setText(bundle.getString("webTitle"));
        WebView webView = findViewById(R.id.wv_webcontent);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(bundle.getString("webUrl"));
        findViewById(R.id.btn_agree).setOnClickListener(v -> returnContent("1"));
        findViewById(R.id.btn_disagree).setOnClickListener(v -> returnContent("0"));
    }

    private void returnContent(String content) {
        Intent intent = new Intent();
        intent.putExtra("content", content);
        setResult(RESULT_OK, intent);
        finish();
    }
}
