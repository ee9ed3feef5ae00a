/*
 * Checks PxEmbeddedMgr start-up and shut-down without PxTestBase, so each test starts the library
 * itself and tearDown shuts it down and clears the engine flag. StartUp returns 0 in native mode
 * and 1 in engine mode, a repeated StartUp is accepted, and a second ShutDown returns -3. Font
 * registration and the default font are checked to return -2 off the main thread.
 */
package com.pelronix.embedded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    /**
     * Built as a field, so each test instance gets a fresh activity.
     */
    private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void tearDown() {
        ShadowPxEbdNative.g_bEngineMode = false;
        PxEmbeddedMgr.ShutDown();
    }

    @Test
    public void startUpAndShutDown() {
        assertEquals(0, PxEmbeddedMgr.StartUp(mActivity, 16));
        assertTrue(PxEmbeddedMgr.IsStartUp());
        assertEquals(PxEmbeddedMgr.PxEmbeddedType.PxEmbeddedNative, PxEmbeddedMgr.g_pxEmbeddedType);
        // Start-up creates a pelronix directory under the app's external files directory.
        assertTrue(new File(mActivity.getExternalFilesDir(null), "pelronix").isDirectory());
        // The version is the value the shadow native layer supplies.
        assertEquals(ShadowPxEbdNative.VERSION, PxEmbeddedMgr.Version());
        assertEquals(0, PxEmbeddedMgr.StartUp(mActivity, 16));
        assertTrue(PxEmbeddedMgr.IsStartUp());

        assertEquals(0, PxEmbeddedMgr.ShutDown());
        assertFalse(PxEmbeddedMgr.IsStartUp());
        assertEquals(-3, PxEmbeddedMgr.ShutDown());
    }

    @Test
    public void startUpByGameEngine() {
        ShadowPxEbdNative.g_bEngineMode = true;
        assertEquals(1, PxEmbeddedMgr.StartUp(mActivity, 16));
        assertEquals(PxEmbeddedMgr.PxEmbeddedType.PxEmbeddedEngine, PxEmbeddedMgr.g_pxEmbeddedType);
        // In engine mode the version is an empty string.
        assertEquals("", PxEmbeddedMgr.Version());
        ReflectionHelpers.setStaticField(PxEmbeddedMgr.class, "g_customFontMap", null);   // as in a new process
        // With the font map cleared, AddNativeFontByPath returns -1, yet the name is still
        // reported as a custom font.
        assertEquals(-1, PxEmbeddedMgr.AddNativeFontByPath("myfont", "asset://fonts/test.ttf", true));
        assertTrue(PxEmbeddedMgr.HasCustomFont("myfont"));
    }

    @Test
    public void fontsAreSetOnTheMainThreadOnly() throws Exception {
        PxEmbeddedMgr.StartUp(mActivity, 16);
        // All three calls run on a worker thread, and each must return -2.
        Callable<int[]> offMain = () -> new int[]{
            PxEmbeddedMgr.AddFontByPath(0, "f", "asset://fonts/test.ttf", true),
            PxEmbeddedMgr.AddFontByBuffer(0, "f", new byte[1]),
            PxEmbeddedMgr.SetDefaultFont("f")};
        int[] results = Executors.newSingleThreadExecutor().submit(offMain).get();
        assertEquals(-2, results[0]);
        assertEquals(-2, results[1]);
        assertEquals(-2, results[2]);

        // On the main thread the default font can be set once its name is registered, and the
        // default path is then the registered asset path.
        PxEmbeddedMgr.AddNativeFontByPath("myfont", "asset://fonts/test.ttf", true);
        assertEquals(0, PxEmbeddedMgr.SetDefaultFont("myfont"));
        assertEquals("asset://fonts/test.ttf", PxEmbeddedMgr.GetDefaultFontPath());
    }
}
