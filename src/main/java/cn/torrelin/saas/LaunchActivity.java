/*
 * Decides at start-up whether the user has already accepted the privacy terms, going by the
 * "private" entry in the "RNStorage" preferences. If the entry is "true", it forwards straight to
 * MainActivity. Otherwise it shows the consent screen, where two links open the documents in
 * WebViewActivity. Accepting saves the flag, sets up React through MainApplication and opens
 * MainActivity. Declining closes the app's task, and a React-context-ready callback also forwards
 * to MainActivity.
 */
package cn.torrelin.saas;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;
import com.gyf.immersionbar.ImmersionBar;

public class LaunchActivity extends AppCompatActivity implements ReactInstanceManager.ReactInstanceEventListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).barColorInt(Color.WHITE).statusBarDarkFont(false).init();
        final SharedPreferences sp = getSharedPreferences("RNStorage", Context.MODE_PRIVATE);
        // A missing entry defaults to null, so "true".equals(...) is false and the consent screen
        // is shown rather than throwing.
        if ("true".equals(sp.getString("private",null))){
            startActivity(new Intent(this,MainActivity.class));
            // Finishing removes this screen from the back stack, and the return skips inflating
            // the consent layout.
            finish();
            return;
        }
        setContentView(R.layout.launch_layout);
        findViewById(R.id.tv_private).setOnClickListener(view -> {
            startActivity(new Intent(this,WebViewActivity.class).putExtra("title","《隐私政策》").putExtra("uri","https://static.example/parnter/html/userPrivacy.html"));
        });
        findViewById(R.id.tv_protical).setOnClickListener(view -> {
            startActivity(new Intent(this,WebViewActivity.class).putExtra("title","《用户协议》").putExtra("uri","https://static.example/parnter/html/userProtocol.html"));
        });
        findViewById(R.id.btn_cancel).setOnClickListener(view -> {
            // Closes this activity and any below it in the task that share its affinity, so the
            // user does not land on another screen.
            ActivityCompat.finishAffinity(this);
        });
        findViewById(R.id.btn_ok).setOnClickListener(view -> {
            // The flag is written before React is set up, so later launches take the early path at
            // the top of onCreate.
            sp.edit().putString("private","true").apply();
            MainApplication.getApplication().initReact();
            startActivity(new Intent(this,MainActivity.class));
            finish();
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onReactContextInitialized(ReactContext context) {
        startActivity(new Intent(this,MainActivity.class));
        finish();
    }
}
