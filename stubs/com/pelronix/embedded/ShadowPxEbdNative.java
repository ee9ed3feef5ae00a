package com.pelronix.embedded;

import android.app.Activity;
import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * ENGINE STAND-IN, not the PelroNix engine. The native library PxEmbedded (the engine that lays out,
 * runs and renders pages and scripts) is not rebuilt here: under Robolectric this shadow of PxEbdNative
 * answers its native methods instead, as ../shared/STANDIN.md describes, talking to the Java side only
 * through PxEbdNative's PxNative_CallBack_* methods and nativeFileLoader.
 */
@Implements(PxEbdNative.class)
public class ShadowPxEbdNative {
    public static final String VERSION = "PelroNix engine stand-in 1.0";

    // engine-mode setting: only a test or the example sets it (a game engine has started the library)
    public static boolean g_bEngineMode = false;

    private static final Map<Integer, String> g_mapDefaultFont = new HashMap<>();
    private static final Map<Integer, Set<String>> g_mapFonts = new HashMap<>();

    @Implementation
    protected static int nativeStartup(Activity activity, AssetManager assetManager, String strIniPath, int nScreenW, int nScreenH) {
        return g_bEngineMode ? 1 : 0;
    }

    @Implementation
    protected static int nativeShutdown() {
        g_mapDefaultFont.clear();
        g_mapFonts.clear();
        return 0;
    }

    @Implementation
    protected static String nativeVersion() {
        return VERSION;
    }

    @Implementation
    protected static void nativeTick() {
    }

    @Implementation
    protected static int nativeSetDefaultFont(int nRenderIndex, String fontName) {
        g_mapDefaultFont.put(nRenderIndex, fontName);
        return 0;
    }

    @Implementation
    protected static int nativeAddFontByPath(int nRenderIndex, String fontName, String fontPath, boolean beAssets) {
        g_mapFonts.computeIfAbsent(nRenderIndex, k -> new HashSet<>()).add(fontName);
        return 0;
    }

    @Implementation
    protected static int nativeAddFontByBuffer(int nRenderIndex, String fontName, byte[] fontBuffer) {
        g_mapFonts.computeIfAbsent(nRenderIndex, k -> new HashSet<>()).add(fontName);
        return 0;
    }
}
