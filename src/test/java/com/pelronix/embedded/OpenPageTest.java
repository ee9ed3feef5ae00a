/*
 * Opens applets through PxMSDKMgr and checks which view it creates and which callbacks it makes,
 * in order. PxOpenPage hands the new view to mCallBack.onAddSubView, which keeps it and adds it to
 * the activity. The other callbacks append load, message and close entries to mCalls. In native
 * mode the entry is shown in a PxView, or in a PxViewHD for an applet whose isHD config is "true".
 * With the shadow native layer in engine mode, pages are instead opened and messaged through the
 * EngineOpenPage and EnginePostMessage calls. The tests also check when the library ends up shut
 * down.
 */
package com.pelronix.embedded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;

public class OpenPageTest extends PxTestBase {
    private final List<String> mCalls = new ArrayList<>();
    private View mSubView;

    /**
     * Keeps the sub view so tests can draw or message it, and records every other callback as a
     * string in mCalls.
     */
    private final PxMSDKMgr.PxCallBack mCallBack = new PxMSDKMgr.PxCallBack() {
        public void onAddSubView(View view) {
            mSubView = view;
            ((ViewGroup) mActivity.findViewById(android.R.id.content)).addView(view);
        }
        public void onLoadComplete(String pszUrl, boolean bSuccess) { mCalls.add("load " + pszUrl + " " + bSuccess); }
        public void onMessage(String strMsg) { mCalls.add("message " + strMsg); }
        public void onClose() { mCalls.add("close"); }
    };

    private void Open(String entry, String applet, int w, int h) throws Exception {
        // The view's size comes from the rect. Tick runs the library timer so the page can load
        // and draw before the test checks it.
        assertTrue(PxMSDKMgr.PxOpenPage(mActivity, new PxUrlInfo("", "PxApplication/demo", entry, applet), new Rect(0, 0, w, h), mCallBack));
        Tick();
    }

    @Test
    public void nativeModeShowsTheEntryPageInPxView() throws Exception {
        assertEquals(PxEmbeddedMgr.PxEmbeddedType.PxEmbeddedNative, PxMSDKMgr.PxStartUp(mActivity));
        Open("index.js", "demo", 40, 30);
        assertTrue(mSubView instanceof PxView);
        // The page posts "started" before its load completion is reported.
        assertEquals(List.of("message started", "load PxApplication/demo/index.js true"), mCalls);
        assertEquals(Color.BLUE, Draw(mSubView).getPixel(20, 15));

        ((PxView) mSubView).PageSendMsg("close");
        Tick();
        assertEquals("close", mCalls.get(mCalls.size() - 1));
        assertFalse(PxEmbeddedMgr.IsStartUp());
    }

    @Test
    public void nativeModeMissingEntryShutsDown() throws Exception {
        PxMSDKMgr.PxStartUp(mActivity);
        Open("missing.js", "demo", 40, 30);
        // A missing entry reports a failed load, sends no message and shuts the library down.
        assertEquals(List.of("load PxApplication/demo/missing.js false"), mCalls);
        assertFalse(PxEmbeddedMgr.IsStartUp());
    }

    @Test
    public void hdAppletOpensInPxViewHD() throws Exception {
        PxMSDKMgr.PxStartUp(mActivity);
        Open("index.js", "demohd", 40, 30);
        assertEquals("true", PxMSDKMgr.PxGetConfigByKey("demohd", "isHD"));
        assertTrue(mSubView instanceof PxViewHD);
        ((PxViewHD) mSubView).onSurfaceTextureAvailable(new SurfaceTexture(0), 40, 30);
        Tick();
        assertEquals(List.of("message started", "load PxApplication/demo/index.js true"), mCalls);
        // PxShutdown reports onClose for the open page and stops the library.
        PxMSDKMgr.PxShutdown();
        assertEquals("close", mCalls.get(mCalls.size() - 1));
        assertFalse(PxEmbeddedMgr.IsStartUp());
    }

    @Test
    public void pxViewHDForwardsPageEvents() {
        PxViewHD view = PxEmbeddedMgr.CreatePxViewHD(mActivity, 40, 30);
        view.SetPxListener(new Recorder());
        ((ViewGroup) mActivity.findViewById(android.R.id.content)).addView(view);
        Idle();
        // Return 1 means the load waits for a surface; it completes inside
        // onSurfaceTextureAvailable.
        assertEquals(1, view.PageLoadUrl("asset://pages/events.js"));
        view.onSurfaceTextureAvailable(new SurfaceTexture(0), 40, 30);
        assertEquals("0", Last("complete:asset://pages/events.js "));
        assertEquals(0, view.PageSendMsg("hello"));
        assertEquals("echo hello", Last("message:"));
        view.PageSendMsg("alert");
        assertEquals("hi", Last("alert:"));
        view.PageSendMsg("transform");
        assertEquals("em_transform_scroll_to 11 12", Last("transform:"));
        view.onSurfaceTextureDestroyed(new SurfaceTexture(0));       // a new surface reloads the page
        assertNotNull(Last("destroy:"));
        // Clearing the events makes sure the next completion found comes from the reload on the
        // new surface.
        mEvents.clear();
        view.onSurfaceTextureAvailable(new SurfaceTexture(0), 40, 30);
        assertEquals("0", Last("complete:asset://pages/events.js "));
        // After PageClose returns 0, PageSendMsg returns -1.
        assertEquals(0, view.PageClose());
        assertEquals(-1, view.PageSendMsg("hello"));
    }

    @Test
    public void engineModeOpensTheEntryWithTheRectSize() throws Exception {
        // The base class started the library in native mode, so it is shut down and started again
        // with engine mode set in the shadow native layer.
        PxEmbeddedMgr.ShutDown();
        ShadowPxEbdNative.g_bEngineMode = true;
        assertEquals(PxEmbeddedMgr.PxEmbeddedType.PxEmbeddedEngine, PxMSDKMgr.PxStartUp(mActivity));
        Open("engine.js", "demo", 320, 240);
        // In engine mode the rect size is appended to the entry as width and height query
        // parameters, and no asset path prefix is added.
        assertEquals(List.of("message engine started", "load engine.js?width=320&height=240 true"), mCalls);
        PxMSDKMgr.PxShutdown();
        assertEquals(List.of("message engine started", "load engine.js?width=320&height=240 true", "close"), mCalls);
    }

    @Test
    public void engineModePages() {
        PxEmbeddedMgr.ShutDown();
        ShadowPxEbdNative.g_bEngineMode = true;
        PxEmbeddedMgr.StartUp(mActivity, 16);
        PxEmbeddedMgr.SetOnEngineMessageDelegate(new PxEmbeddedMgr.EngineCallBack() {
            public void onMessage(int nViewId, String strMsg) { mCalls.add(nViewId + " message " + strMsg); }
            public void onLoadComplete(int nViewId, String strEntryName, int nCode) { mCalls.add(nViewId + " load " + strEntryName + " " + nCode); }
            public void onClose(int nViewId) { mCalls.add(nViewId + " close"); }
        });
        // A non-negative handle is returned, and it comes back as the view id in every callback.
        int handle = PxEmbeddedMgr.EngineOpenPage(0, "", "PxApplication", "PxApplication/demo", "engine.js", "demo");
        assertTrue(handle >= 0);
        assertEquals(0, PxEmbeddedMgr.EnginePostMessage(handle, "ping"));
        assertEquals(0, PxEmbeddedMgr.EnginePostMessage(handle, "close"));
        // All callbacks arrive before the calls return, in the order shown; load code 0 means
        // success.
        assertEquals(List.of(handle + " message engine started", handle + " load engine.js 0",
            handle + " message echo ping", handle + " close"), mCalls);
        // The page already closed itself, so closing the handle again returns -1.
        assertEquals(-1, PxEmbeddedMgr.EngineClosePage(handle));

        int missing = PxEmbeddedMgr.EngineOpenPage(0, "", "PxApplication", "PxApplication/demo", "missing.js", "demo");
        String last = mCalls.get(mCalls.size() - 1);
        // A missing entry still gets a handle, and its load callback carries a non-zero code.
        assertTrue(last, last.startsWith(missing + " load missing.js ") && !last.endsWith(" 0"));
        PxEmbeddedMgr.SetOnEngineMessageDelegate(null);
    }

    @Test
    public void openPageOffTheMainThreadAndShutdownWithNothingStarted() throws Exception {
        // PxOpenPage throws when called off the main thread, which get reports as
        // ExecutionException, and no callback is made.
        assertThrows(ExecutionException.class, () -> Executors.newSingleThreadExecutor().submit(() -> PxMSDKMgr.PxOpenPage(mActivity,
            new PxUrlInfo("", "PxApplication/demo", "index.js", "demo"), new Rect(0, 0, 10, 10), mCallBack)).get());
        assertTrue(mCalls.isEmpty());
        // Shutting down through both managers while nothing is open leaves the library stopped and
        // the type set to PxEmbeddedError.
        PxEmbeddedMgr.ShutDown();
        PxMSDKMgr.PxShutdown();
        assertFalse(PxEmbeddedMgr.IsStartUp());
        assertEquals(PxEmbeddedMgr.PxEmbeddedType.PxEmbeddedError, PxEmbeddedMgr.g_pxEmbeddedType);
        assertTrue(mCalls.isEmpty());
    }
}
