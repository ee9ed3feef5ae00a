/*
 * Each test gets a fresh activity with the library started before it and shut down after it. The
 * shadow's engine flag is cleared on the way out, so a test that turned it on cannot affect the
 * next one. Helpers attach a view of a given size, run the main looper until idle or for 20 ms,
 * render a view into an ARGB bitmap, and find the newest recorded event with a given prefix.
 * Recorder turns each listener callback into a "name:details" string, which is the format Last
 * searches.
 */
package com.pelronix.embedded;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

// Starts the library on a Robolectric activity, attaches views and records what reaches their listener.
@RunWith(RobolectricTestRunner.class)
public abstract class PxTestBase {
    protected Activity mActivity;
    /**
     * JUnit creates a new test instance per test, so each test starts with an empty list. Every
     * Recorder of that test appends to it in call order.
     */
    protected final List<String> mEvents = new ArrayList<>();

    @Before
    public void startUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        PxEmbeddedMgr.StartUp(mActivity, 16);
    }

    @After
    public void shutDown() {
        // @After runs even when the test failed, so the flag is always back to native mode for the
        // next test.
        ShadowPxEbdNative.g_bEngineMode = false;
        PxEmbeddedMgr.ShutDown();
    }

    protected PxView AttachView(int w, int h) {
        PxView view = PxEmbeddedMgr.CreatePxView(mActivity, w, h);
        view.SetPxListener(new Recorder());
        ((ViewGroup) mActivity.findViewById(android.R.id.content)).addView(view);
        // Idle runs the work posted by adding the view, so the view is ready before a page is
        // loaded into it.
        Idle();
        return view;
    }

    protected static void Idle() {
        shadowOf(getMainLooper()).idle();
    }

    // lets the library's tick timer run once
    protected static void Tick() {
        // idleFor advances the paused looper's clock by 20 ms and runs whatever falls due in that
        // time.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    protected static Bitmap Draw(View view) {
        // Uses the view's laid-out size, so the view must already be attached and idled;
        // createBitmap throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    // the last recorded event that starts with prefix, without it; null if none
    protected String Last(String prefix) {
        for (int i = mEvents.size() - 1; i >= 0; i--) {
            if (mEvents.get(i).startsWith(prefix)) {
                return mEvents.get(i).substring(prefix.length());
            }
        }
        return null;
    }

    protected class Recorder implements PxViewListener {
        public void OnViewLoaded(int nCode, String msg) { mEvents.add("loaded:" + nCode); }
        public void OnViewDestroy() { mEvents.add("destroy:"); }
        public void OnLoadComplete(String pszUrl, int nErrorCode) { mEvents.add("complete:" + pszUrl + " " + nErrorCode); }
        public void OnInternalError(int error, String msg) { mEvents.add("error:" + error + " " + msg); }
        public void OnMessage(String strMsg) { mEvents.add("message:" + strMsg); }
        /**
         * Draw data is ignored; the tests check pixels by rendering the view instead.
         */
        public void onNeedUpdate(byte[] drawCmdData, int from, int to) { }
        public void OnEventOpen(String pszUrl, String pszName, String pszFeatures, Boolean bReplace) { mEvents.add("open:" + pszUrl + " " + pszName + " " + pszFeatures + " " + bReplace); }
        public void OnEventAlert(String pszText) { mEvents.add("alert:" + pszText); }
        /**
         * The fixed answers, true for confirm and "answer" for prompt, are what events.js echoes
         * back.
         */
        public Boolean OnEventConfirm(String pszMessage) { mEvents.add("confirm:" + pszMessage); return true; }
        public String OnEventPrompt(String strText, String pszMessage) { mEvents.add("prompt:" + strText + " " + pszMessage); return "answer"; }
        public void OnEventClose() { mEvents.add("close:"); }
        public void OnEventTransform(EPxTransformType eType, int xInfor, int yInfor) { mEvents.add("transform:" + eType + " " + xInfor + " " + yInfor); }
        public void OnActiveInput() { mEvents.add("active:"); }
        public void OnDeActiveInput() { mEvents.add("deactive:"); }
    }
}
