/*
 * Shows one web page in a WebView under a white toolbar. The page address and toolbar title come
 * from the "uri" and "title" intent extras, as LaunchActivity sends them, and the toolbar's back
 * icon finishes the activity.
 */
package cn.torrelin.saas;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.gyf.immersionbar.ImmersionBar;

public class WebViewActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status bar is styled before super.onCreate with dark icons, so they stay visible
        // against the white bar.
        ImmersionBar.with(this).barColorInt(Color.WHITE).statusBarDarkFont(true).init();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_layout);
        String title = getIntent().getStringExtra("title");
        String uri = getIntent().getStringExtra("uri");
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        toolbar.setTitle(title);
        WebView webView = findViewById(R.id.webview);
        // Loads the extra exactly as passed, with no check or rewriting of the address.
        webView.loadUrl(uri);
    }

}
