/*
 * Answers the native methods of PxEbdNative under Robolectric by running each view page, script VM
 * and engine-mode page as a Rhino script scope, with all state kept in static maps keyed by ids
 * from one shared counter; nativeShutdown empties those maps. Files are read by calling the Java
 * loader callback, which must pass the bytes back through nativeFileLoader before it returns,
 * since Load reads them only after that call. Script drawing calls add little-endian byte commands
 * to a page's list, and nativeTick sends every changed view's list in one buffer through
 * PxNative_CallBack_OnNeedUpdate. Other script globals forward to the matching PxNative_CallBack_*
 * methods.
 */
package com.pelronix.embedded;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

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
    private static final Map<Integer, Page> g_mapView = new TreeMap<>();
    private static final Map<Integer, Page> g_mapVM = new HashMap<>();
    private static final Map<Integer, Page> g_mapEnginePage = new HashMap<>();
    private static int g_nBaseId = 0;
    private static byte[] g_loadedData = null;

    @Implementation
    protected static int nativeStartup(Activity activity, AssetManager assetManager, String strIniPath, int nScreenW, int nScreenH) {
        return g_bEngineMode ? 1 : 0;
    }

    @Implementation
    protected static int nativeShutdown() {
        g_mapDefaultFont.clear();
        g_mapFonts.clear();
        g_mapView.clear();
        g_mapVM.clear();
        g_mapEnginePage.clear();
        return 0;
    }

    @Implementation
    protected static String nativeVersion() {
        return VERSION;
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

    // every view whose display list changed since the last tick, in one buffer
    @Implementation
    protected static void nativeTick() {
        Out out = new Out();
        for (Page page : g_mapView.values()) {
            if (!page.mChanged) {
                continue;
            }
            page.mChanged = false;
            Out block = new Out().I(page.mId);
            for (byte[] cmd : page.mListCmd) {
                block.writeBytes(cmd);
            }
            out.writeBytes(new byte[]{0x56, 0x34, 0x12, (byte) 0xFE});
            out.I(block.size()).writeBytes(block.toByteArray());
        }
        if (out.size() > 0) {
            Cb(() -> PxEbdNative.PxNative_CallBack_OnNeedUpdate(out.toByteArray(), out.size()));
        }
    }

    @Implementation
    protected static void nativeFileLoader(String pszUrl, byte[] data) {
        g_loadedData = data;
    }

    // every file is read through the Java file loader, which hands the bytes back before it returns
    static byte[] Load(String url) {
        g_loadedData = null;
        boolean[] had = new boolean[1];
        Cb(() -> had[0] = PxEbdNative.PxNative_CallBack_StartLoaderFile(url));
        return had[0] ? g_loadedData : null;
    }

    @Implementation
    protected static int nativeViewCreate(Object surface, int nWidth, int nHeight, int nIndexRender) {
        Page page = new Page(Page.VIEW, ++g_nBaseId);
        page.mWidth = nWidth;
        page.mHeight = nHeight;
        g_mapView.put(page.mId, page);
        return page.mId;
    }

    @Implementation
    protected static int nativeViewDestroy(int nViewId) {
        nativeViewClose(nViewId);
        g_mapView.remove(nViewId);
        return 0;
    }

    @Implementation
    protected static int nativeViewUpdateSize(int nViewId, int nWidth, int nHeight) {
        Page page = g_mapView.get(nViewId);
        if (page != null) {
            page.mWidth = nWidth;
            page.mHeight = nHeight;
            page.Call("onResize", nWidth, nHeight);
        }
        return 0;
    }

    @Implementation
    protected static int nativeViewLoadUrl(int nViewId, String url) {
        Page page = g_mapView.get(nViewId);
        if (page == null) {
            return -1;
        }
        page.Free();
        byte[] src = Load(url);
        int nCode = src == null ? 1 : page.Run(src, url) ? 0 : 2;
        if (nCode == 0) {
            page.Call("onResize", page.mWidth, page.mHeight);
        } else {
            page.mScope = null;
        }
        Cb(() -> PxEbdNative.PxNative_CallBack_OnLoadComplete(nViewId, url, nCode));
        return 0;
    }

    @Implementation
    protected static int nativeViewClose(int nViewId) {
        Page page = g_mapView.get(nViewId);
        if (page != null) {
            page.Free();
        }
        return 0;
    }

    @Implementation
    protected static int nativeViewPostMessage(int nViewId, String strMsg, int nArg) {
        return Handle(nViewId, "onMessage", strMsg) ? 0 : -1;
    }

    @Implementation
    protected static int nativeViewMouseEvent(int nViewId, int nXpos, int nYpos, int nZpos, int nBtnType, boolean bDown) {
        return Handle(nViewId, "onMouse", nXpos, nYpos, bDown) ? 0 : -1;
    }

    @Implementation
    protected static int nativeViewKeyBoardInput(int nViewId, String strInput, boolean bEndInput, boolean bLostFocus, boolean bReplace) {
        Handle(nViewId, "onInput", strInput, bEndInput, bLostFocus, bReplace);
        return 0;
    }

    @Implementation
    protected static boolean nativeViewKeyEvent(int nViewId, int keyCode) {
        Page page = g_mapView.get(nViewId);
        return page != null && Context.toBoolean(page.Call("onKey", keyCode));
    }

    @Implementation
    protected static void nativeViewPause(int nViewId) {
        Handle(nViewId, "onPause");
    }

    @Implementation
    protected static void nativeViewResume(int nViewId) {
        Handle(nViewId, "onResume");
    }

    @Implementation
    protected static int nativeScriptVMCreate() {
        Page vm = new Page(Page.VM, ++g_nBaseId);
        g_mapVM.put(vm.mId, vm);
        return vm.mId;
    }

    @Implementation
    protected static int nativeScriptVMDestroy(int nScriptId) {
        return g_mapVM.remove(nScriptId) != null ? 0 : -1;
    }

    @Implementation
    protected static int nativeScriptVMDoFile(int nScriptId, String strUrl) {
        return RunVM(nScriptId, g_mapVM.containsKey(nScriptId) ? Load(strUrl) : null, strUrl);
    }

    @Implementation
    protected static int nativeScriptVMDoBuffer(int nScriptId, byte[] buffer) {
        return RunVM(nScriptId, buffer, "");
    }

    private static int RunVM(int nScriptId, byte[] src, String url) {
        Page vm = g_mapVM.get(nScriptId);
        if (vm == null) {
            return -1;
        }
        boolean bSuccess = src != null && vm.Run(src, url);
        Cb(() -> PxEbdNative.PxNative_CallBack_OnVMLoadComplete(nScriptId, url, bSuccess));
        return bSuccess ? 0 : -1;
    }

    @Implementation
    protected static String nativeScriptVMSendMessage(int nScriptId, String pszMessage, int nWaitTime) {
        Page vm = g_mapVM.get(nScriptId);
        Object ret = vm == null ? null : vm.Call("onMessage", pszMessage);
        return ret == null ? null : Context.toString(ret);
    }

    @Implementation
    protected static String nativeLoadAppletConfig(String strAppletAssetsPath, String strAppletName) {
        byte[] data = Load(strAppletAssetsPath + "/" + strAppletName + "/config.json");
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    // engine mode: a page with no view, drawn by the game engine
    @Implementation
    protected static int nativeEngineOpenPage(int nViewId, String zipBundleUrl, String zipSavedPath, String presetAssetsPath, String entryName, String appletName) {
        Page page = new Page(Page.ENGINE, ++g_nBaseId);
        String url = presetAssetsPath + "/" + entryName.split("\\?")[0];
        byte[] src = Load(url);
        int nCode = src == null ? 1 : page.Run(src, url) ? 0 : 2;
        if (nCode == 0) {
            g_mapEnginePage.put(page.mId, page);
        }
        Cb(() -> PxEbdNative.PxNative_CallBack_OnEngineMessage(page.mId, 1, nCode, entryName));
        return page.mId;
    }

    @Implementation
    protected static int nativeEngineClosePage(int nViewId) {
        if (g_mapEnginePage.remove(nViewId) == null) {
            return -1;
        }
        Cb(() -> PxEbdNative.PxNative_CallBack_OnEngineMessage(nViewId, 2, 0, ""));
        return 0;
    }

    @Implementation
    protected static int nativeEnginePostMessage(int nViewId, String strMsg) {
        Page page = g_mapEnginePage.get(nViewId);
        if (page == null) {
            return -1;
        }
        page.Call("onMessage", strMsg);
        return 0;
    }

    // calls a handler of the view's page; false when the view has no page
    private static boolean Handle(int nViewId, String fn, Object... args) {
        Page page = g_mapView.get(nViewId);
        if (page == null || page.mScope == null) {
            return false;
        }
        page.Call(fn, args);
        return true;
    }

    interface Fn {
        Object Call(Object[] args) throws Exception;
    }

    interface Transform {
        void Call(int nViewId, int x, int y) throws Exception;
    }

    interface Callback {
        void Call() throws Exception;
    }

    // the engine's calls into Java declare Exception
    static void Cb(Callback callback) {
        try {
            callback.Call();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static boolean Has(Object[] a, int i) {
        return i < a.length && a[i] != null && !(a[i] instanceof Undefined);
    }

    static String Str(Object[] a, int i) {
        return Has(a, i) ? Context.toString(a[i]) : "";
    }

    static float Num(Object[] a, int i) {
        return Has(a, i) ? (float) Context.toNumber(a[i]) : 0;
    }

    // the i-th of an array of four, or the value itself; null when there is none
    static Object At(Object[] a, int n, int i) {
        return !Has(a, n) ? null : a[n] instanceof List ? ((List<?>) a[n]).get(i) : a[n];
    }

    static Bitmap Decode(String src) {
        byte[] data = Load(src);
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    static byte[] Rgba(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] rgba = new byte[w * h * 4];
        for (int i = 0; i < pixels.length; i++) {
            rgba[i * 4] = (byte) (pixels[i] >> 16);
            rgba[i * 4 + 1] = (byte) (pixels[i] >> 8);
            rgba[i * 4 + 2] = (byte) pixels[i];
            rgba[i * 4 + 3] = (byte) (pixels[i] >>> 24);
        }
        return rgba;
    }

    // a little-endian draw command writer (wire format of ../shared/STANDIN.md)
    static class Out extends ByteArrayOutputStream {
        Out I(int v) {
            for (int i = 0; i < 4; i++) {
                write(v >>> (8 * i));
            }
            return this;
        }

        Out F(float v) {
            return I(Float.floatToIntBits(v));
        }

        Out Matrix() {
            return F(1).F(0).F(0).F(1).F(0).F(0).F(0);
        }

        Out Rect(Object[] a, int i) {
            return F(Num(a, i)).F(Num(a, i + 1)).F(Num(a, i + 2)).F(Num(a, i + 3));
        }

        Out Color(Object color) {
            String c = (color == null || color instanceof Undefined) ? "#000000" : Context.toString(color);
            int a = c.length() >= 9 ? Integer.parseInt(c.substring(7, 9), 16) : 255;
            int rgb = Integer.parseInt(c.substring(1, 7), 16);
            write(rgb);
            write(rgb >> 8);
            write(rgb >> 16);
            write(a);
            return this;
        }

        Out Radius(float r) {
            for (int i = 0; i < 8; i++) {
                F(r);
            }
            return this;
        }
    }

    // one script context: a view's page, a script VM or an engine-mode page
    static class Page {
        static final int VIEW = 0;
        static final int VM = 1;
        static final int ENGINE = 2;

        final int mKind;
        final int mId;
        int mWidth;
        int mHeight;
        Scriptable mScope;
        boolean mChanged;
        final List<byte[]> mListCmd = new ArrayList<>();
        final Map<String, Integer> mMapFont = new HashMap<>();
        final Map<String, Integer> mMapImage = new HashMap<>();

        Page(int nKind, int nId) {
            mKind = nKind;
            mId = nId;
        }

        boolean Run(byte[] src, String name) {
            Context cx = Context.enter();
            try {
                cx.setOptimizationLevel(-1);
                if (mScope == null) {
                    mScope = cx.initStandardObjects();
                    Define();
                }
                cx.evaluateString(mScope, new String(src, StandardCharsets.UTF_8), name, 1, null);
                return true;
            } catch (RhinoException e) {
                Error(e.getMessage());
                return false;
            } finally {
                Context.exit();
            }
        }

        Object Call(String fn, Object... args) {
            Object f = mScope == null ? null : ScriptableObject.getProperty(mScope, fn);
            if (!(f instanceof Function)) {
                return null;
            }
            Context cx = Context.enter();
            try {
                cx.setOptimizationLevel(-1);
                Object ret = ((Function) f).call(cx, mScope, mScope, args);
                return ret instanceof Undefined ? null : ret;
            } catch (RhinoException e) {
                Error(e.getMessage());
                return null;
            } finally {
                Context.exit();
            }
        }

        void Error(String msg) {
            if (mKind == VM) {
                Cb(() -> PxEbdNative.PxNative_CallBack_OnVMInternalError(mId, 1, msg));
            } else {
                Cb(() -> PxEbdNative.PxNative_CallBack_OnInternalError(mId, 1, msg));
            }
        }

        // drops the page and its display list, and frees its images and fonts
        void Free() {
            for (int nImageId : mMapImage.values()) {
                Cb(() -> PxEbdNative.PxNative_CallBack_DeleteImage(nImageId));
            }
            for (int nFontId : mMapFont.values()) {
                Cb(() -> PxEbdNative.PxNative_CallBack_DeleteFont(nFontId));
            }
            mMapImage.clear();
            mMapFont.clear();
            mListCmd.clear();
            mChanged = false;
            mScope = null;
        }

        void Def(String name, Fn fn) {
            ScriptableObject.putProperty(mScope, name, new BaseFunction() {
                @Override
                public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                    try {
                        Object ret = fn.Call(args);
                        return ret == null ? Undefined.instance : ret;
                    } catch (RuntimeException e) {
                        throw e;
                    } catch (Exception e) {
                        throw Context.throwAsScriptRuntimeEx(e);
                    }
                }
            });
        }

        void Draw(Out cmd) {
            mListCmd.add(cmd.toByteArray());
            mChanged = true;
        }

        static Out Cmd(int nType) {
            Out out = new Out();
            out.write(nType);
            return out;
        }

        int Font(Object[] a, int i) throws Exception {
            String name = Has(a, i) ? Str(a, i) : g_mapDefaultFont.containsKey(0) ? g_mapDefaultFont.get(0) : PxEbdNative.PxNative_CallBack_DefaultFontName();
            String size = Str(a, i + 1);
            int nSize = !Has(a, i + 1) ? PxEbdNative.PxNative_CallBack_DefaultFontSize()
                : size.endsWith("pt") ? PxEbdNative.PxNative_CallBack_PtToPix(Integer.parseInt(size.substring(0, size.length() - 2)))
                : (int) Num(a, i + 1);
            int nWeight = Has(a, i + 2) ? (int) Num(a, i + 2) : 400;
            int nItalic = Has(a, i + 3) && Context.toBoolean(a[i + 3]) ? 1 : 0;
            String key = name + "/" + nSize + "/" + nWeight + "/" + nItalic;
            Integer nFontId = mMapFont.get(key);
            if (nFontId == null) {
                nFontId = PxEbdNative.PxNative_CallBack_CreateFont(name, nSize, nWeight, 0, nItalic);
                mMapFont.put(key, nFontId);
            }
            return nFontId;
        }

        int Image(String src) throws Exception {
            Integer nImageId = mMapImage.get(src);
            if (nImageId == null) {
                nImageId = PxEbdNative.PxNative_CallBack_CreateImage(src);
                mMapImage.put(src, nImageId);
                Bitmap bitmap = Decode(src);
                if (bitmap != null) {
                    PxEbdNative.PxNative_CallBack_InitImageByRawData(nImageId, bitmap.getWidth(), bitmap.getHeight(), 0, 0, Rgba(bitmap));
                }
            }
            return nImageId;
        }

        void Define() {
            Def("log", a -> {
                PxEbdNative.PxNative_CallBack_OnPixPluginLog(0, (int) Num(a, 0), Str(a, 1));
                return null;
            });
            if (mKind == VM) {
                Def("postMessage", a -> {
                    PxEbdNative.PxNative_CallBack_OnVMMessage(mId, Str(a, 0));
                    return null;
                });
                Def("open", a -> {
                    PxEbdNative.PxNative_CallBack_OnVMOpen(mId, Str(a, 0), Str(a, 1), Str(a, 2), Has(a, 3) && Context.toBoolean(a[3]));
                    return null;
                });
                Def("close", a -> {
                    PxEbdNative.PxNative_CallBack_OnVMClose(mId);
                    return null;
                });
                return;
            }
            Def("clear", a -> {
                mListCmd.clear();
                mChanged = true;
                return null;
            });
            Def("fillRect", a -> {
                Draw(Cmd(5).Matrix().Rect(a, 0).Color(At(a, 4, 0)).Radius(Num(a, 5)));
                return null;
            });
            Def("border", a -> {
                Out cmd = Cmd(4).Matrix().Rect(a, 0);
                for (int i = 0; i < 4; i++) {
                    cmd.I((int) Context.toNumber(At(a, 4, i)));
                }
                cmd.I(0);
                for (int i = 0; i < 4; i++) {
                    cmd.Color(At(a, 5, i));
                }
                Draw(cmd.Radius(Num(a, 6)));
                return null;
            });
            Def("line", a -> {
                Draw(Cmd(7).Matrix().I((int) Num(a, 4)).I(0).Color(At(a, 5, 0)).F(Num(a, 0)).F(Num(a, 1)).F(Num(a, 2)).F(Num(a, 3)));
                return null;
            });
            Def("clip", a -> {
                Draw(Cmd(0).Matrix().Rect(a, 0));
                return null;
            });
            Def("unclip", a -> {
                Draw(Cmd(1));
                return null;
            });
            Def("text", a -> {
                int nFontId = Font(a, 4);
                String text = Str(a, 2);
                byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
                Out cmd = Cmd(2).I(bytes.length).I(nFontId).Matrix();
                cmd.writeBytes(bytes);
                cmd.Color(At(a, 3, 0)).F(Num(a, 0)).F(Num(a, 1));
                cmd.F(PxEbdNative.PxNative_CallBack_TextWidth(nFontId, text)).F(PxEbdNative.PxNative_CallBack_GetFontHeight(nFontId));
                Draw(cmd.F(0));
                return null;
            });
            Def("measureText", a -> {
                int nFontId = Font(a, 1);
                Scriptable metrics = Context.getCurrentContext().newObject(mScope);
                metrics.put("width", metrics, (double) PxEbdNative.PxNative_CallBack_TextWidth(nFontId, Str(a, 0)));
                metrics.put("height", metrics, PxEbdNative.PxNative_CallBack_GetFontHeight(nFontId));
                metrics.put("ascent", metrics, PxEbdNative.PxNative_CallBack_GetFontAscent(nFontId));
                metrics.put("descent", metrics, PxEbdNative.PxNative_CallBack_GetFontDescent(nFontId));
                metrics.put("xHeight", metrics, PxEbdNative.PxNative_CallBack_GetFontXheight(nFontId));
                return metrics;
            });
            Def("image", a -> {
                int nImageId = Image(Str(a, 0));
                Out cmd = Cmd(6).I(nImageId).Matrix().Rect(a, 1).F(0).F(0);
                cmd.F(PxEbdNative.PxNative_CallBack_GetImageWidth(nImageId)).F(PxEbdNative.PxNative_CallBack_GetImageHeight(nImageId));
                String repeat = Has(a, 5) ? Str(a, 5) : "no-repeat";
                cmd.I(repeat.equals("repeat") ? 0 : repeat.equals("repeat-x") ? 1 : repeat.equals("repeat-y") ? 2 : 3).I(0);
                cmd.I(0).I(0);
                for (int i = 0; i < 4; i++) {
                    cmd.I(Has(a, 6) ? (int) Context.toNumber(At(a, 6, i)) : 0);
                }
                Draw(cmd.Color("#ffffff").Radius(Num(a, 7)));
                return null;
            });
            Def("updateImage", a -> {
                Integer nImageId = mMapImage.get(Str(a, 0));
                Bitmap bitmap = Decode(Str(a, 1));
                if (nImageId != null && bitmap != null) {
                    PxEbdNative.PxNative_CallBack_UpdateImage(nImageId, 0, Rgba(bitmap));
                    mChanged = true;
                }
                return null;
            });
            Def("regFont", a -> PxEbdNative.PxNative_CallBack_RegFont(Str(a, 0), Str(a, 1), Str(a, 2), Str(a, 3)));
            Def("postMessage", a -> {
                if (mKind == ENGINE) {
                    PxEbdNative.PxNative_CallBack_OnEngineMessage(mId, 0, 0, Str(a, 0));
                } else {
                    PxEbdNative.PxNative_CallBack_OnMessage(mId, Str(a, 0));
                }
                return null;
            });
            Def("alert", a -> {
                PxEbdNative.PxNative_CallBack_OnAlert(mId, Str(a, 0));
                return null;
            });
            Def("confirm", a -> PxEbdNative.PxNative_CallBack_OnConfirm(mId, Str(a, 0)));
            Def("prompt", a -> PxEbdNative.PxNative_CallBack_OnPrompt(mId, Str(a, 0), Str(a, 1)));
            Def("open", a -> {
                PxEbdNative.PxNative_CallBack_OnOpen(mId, Str(a, 0), Str(a, 1), Str(a, 2), Has(a, 3) && Context.toBoolean(a[3]));
                return null;
            });
            Def("close", a -> {
                if (mKind == ENGINE) {
                    nativeEngineClosePage(mId);
                } else {
                    PxEbdNative.PxNative_CallBack_OnClose(mId);
                }
                return null;
            });
            Map<String, Transform> transforms = Map.of(
                "moveBy", PxEbdNative::PxNative_CallBack_OnMoveBy, "moveTo", PxEbdNative::PxNative_CallBack_OnMoveTo,
                "resizeBy", PxEbdNative::PxNative_CallBack_OnResizeBy, "resizeTo", PxEbdNative::PxNative_CallBack_OnResizeTo,
                "scrollBy", PxEbdNative::PxNative_CallBack_OnScrollBy, "scrollTo", PxEbdNative::PxNative_CallBack_OnScrollTo);
            for (Map.Entry<String, Transform> transform : transforms.entrySet()) {
                Def(transform.getKey(), a -> {
                    transform.getValue().Call(mId, (int) Num(a, 0), (int) Num(a, 1));
                    return null;
                });
            }
            Def("focusInput", a -> PxEbdNative.PxNative_CallBack_OnActivateInput(mId, (int) Num(a, 0), Str(a, 1), Str(a, 2)));
            Def("blurInput", a -> PxEbdNative.PxNative_CallBack_OnDeativateInput(mId));
            Def("getClipboard", a -> PxEbdNative.PxNative_Callback_GetClipboard());
            if (mKind == ENGINE) {
                // the game engine draws: drawing functions do nothing
                for (String name : new String[]{"clear", "fillRect", "border", "line", "clip", "unclip", "text", "image", "updateImage"}) {
                    Def(name, a -> null);
                }
            }
            Def("setClipboard", a -> {
                PxEbdNative.PxNative_Callback_SetClipboard(Str(a, 0));
                return null;
            });
        }
    }
}
