/*
 * Hosts a PelroNix page inside a plain FrameLayout and records each callback message in mCallbacks
 * while also writing it to logcat. onCreate starts the manager before opening the page and passes
 * the activity itself as the callback receiver, so the page's view arrives later through
 * onAddSubView and is added to the layout. onDestroy shuts the manager down before the activity is
 * torn down.
 */
package com.pelronix.embedded.example;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.pelronix.embedded.PxMSDKMgr;
import com.pelronix.embedded.PxUrlInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The library's example: an app's activity that starts PelroNix with PxMSDKMgr, opens the example
 * applet's entry page into its own layout and logs the callbacks it gets.
 */
public class ExampleActivity extends Activity implements PxMSDKMgr.PxCallBack {
    /**
     * Public so a test can read the messages after the activity is destroyed; entries keep the
     * order in which Log was called.
     */
    public final List<String> mCallbacks = new ArrayList<>();
    /**
     * Stays null until onAddSubView runs, then holds the latest view the page handed over.
     */
    public View mPageView = null;
    private FrameLayout mLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayout = new FrameLayout(this);
        setContentView(mLayout);

        Log("startup " + PxMSDKMgr.PxStartUp(this));
        try {
            // The page gets a 320 by 240 rectangle at the top-left corner; an exception is only
            // logged, so the activity still shows its empty layout.
            PxMSDKMgr.PxOpenPage(this, new PxUrlInfo("", "PxApplication/example", "index.js", "example"),
                new Rect(0, 0, 320, 240), this);
        } catch (Exception e) {
            Log("open failed " + e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // An exception from shutdown is only logged, so super.onDestroy still runs.
            PxMSDKMgr.PxShutdown();
        } catch (Exception e) {
            Log("shutdown failed " + e.getMessage());
        }
        super.onDestroy();
    }

    @Override
    public void onAddSubView(View view) {
        Log("onAddSubView " + view.getClass().getSimpleName());
        mPageView = view;
        mLayout.addView(view);
    }

    @Override
    public void onLoadComplete(String pszUrl, boolean bSuccess) {
        Log("onLoadComplete " + pszUrl + " " + bSuccess);
    }

    @Override
    public void onMessage(String strMsg) {
        Log("onMessage " + strMsg);
    }

    @Override
    public void onClose() {
        Log("onClose");
    }

    /**
     * Log.i below refers to the android.util.Log class, not to this method.
     */
    private void Log(String msg) {
        mCallbacks.add(msg);
        Log.i("PelroNixExample", msg);
    }
}
