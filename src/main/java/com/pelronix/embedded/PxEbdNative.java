/*
 * Bridges a native engine library and Android Java code through JNI. Java callers start the
 * engine, create views and forward input through the static native methods and their PxNative_
 * wrappers, while the engine calls back into the PxNative_CallBack_ methods. Views the engine
 * creates are kept in a static map keyed by view id, each holding the PxViewListener that receives
 * that view's events; script VM events are routed through PxEmbdScriptVM instead. Two process-wide
 * listeners, set by PxNative_Startup and cleared after a successful PxNative_Shutdown, answer
 * file, log, image and font callbacks. Callbacks that only notify are run on the Android main
 * thread, posted there when they arrive on another thread, while those whose answer the engine
 * uses at once consult the listeners only on the main thread and otherwise return a fixed
 * fallback.
 */
package com.pelronix.embedded;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// PelroNix Embedded JNI 接口类

@Keep
public class PxEbdNative {
    /**
     * Name handed to System.loadLibrary, which maps it to the platform's shared library file name
     * before loading it.
     */
    static String libName = "PxEmbedded";
    static {
        // Runs once, when the class is first initialised. A load failure is only logged, so the
        // class still loads and the first call to any native method below then throws
        // UnsatisfiedLinkError instead.
        try {
            System.loadLibrary(libName);
        } catch (UnsatisfiedLinkError e) {
            // The error text is logged before the fixed message, so the cause of the failure shows
            // first in the log.
            PxLog.Error(e.toString());
            PxLog.Error(libName + "PxEbdNative library not loaded and required!  ");
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////////////
    //JNI相关的引擎回调
    interface PxMainCall {
        /**
         * Work to run later on the main thread through CallInMainThread or CallInMainThreadDelay;
         * both runners ignore the returned int, so every implementation here just returns 0.
         */
        int CallInMainUI();
    }
    /**
     * Answers the file loading and plugin log callbacks. Set by PxNative_Startup and reset to null
     * by ClearAll; every use checks it for null first, and posted work re-reads it when it runs,
     * not when it was posted.
     */
    private static PxEbdNativeListener mPxEbdNativeListener = null;
    /**
     * Answers the image and font callbacks. It has the same lifetime as mPxEbdNativeListener; when
     * it is null, each query returns that method's fixed fallback value.
     */
    private static PxEbdNativeDrawListener mPxEbdNativeDrawListener = null;

    //管理View相关
    private static Map<Integer, PxNativeView> g_mapView = new HashMap<Integer, PxNativeView>();
    /**
     * Highest id GetFreeId has handed out so far. It starts at 0, so the first fresh id is 1, and
     * ClearAll resets it to 0.
     */
    private static int g_nBaseId = 0;
    /**
     * Ids given back through FreeId. GetFreeId reuses them oldest first, before g_nBaseId grows.
     */
    private static List<Integer> g_listId = new ArrayList<Integer>();

    //===========================================================================================
    //C++调用JAVA的相关接口代码
    // 创建view时调用
    private static int CreateViewById(int nViewId, PxViewListener pxViewListener){
        // On a duplicate id the existing view and its listener are kept and the new listener is
        // dropped. Only an error is logged, and the id is still returned as though the view had
        // been registered.
        if(g_mapView.containsKey(nViewId)){
            PxLog.Error("CreateViewById error g_mapView.containsKey nViewId:" + nViewId);
        }else{
            // Each registered id gets its own PxNativeView wrapping the listener; the callbacks
            // below reach the listener through its mPxViewListener field.
            g_mapView.put(nViewId, new PxNativeView(pxViewListener));
        }
        return nViewId;
    }
    // 根据id查找view
    public static PxNativeView FindViewById(int nViewId){
        // Returns null for an id that was never registered or has already been removed. Every
        // callback checks for that and logs an error instead of dispatching.
        return g_mapView.get(nViewId);
    }
    // 释放id相关的view
    private static boolean  RemoveViewById(int nViewId){
        // remove hands back the old entry, so the boolean tells whether the id was registered at
        // all. Removing an unknown id changes nothing.
        PxNativeView pxNativeView = g_mapView.remove(nViewId);
        return (pxNativeView != null);
    }
    // 获取空闲id
    private static int GetFreeId() {
        // Reused ids are taken from the front of the list. Example: after ids 1, 2 and 3 are
        // issued, FreeId(2) then FreeId(1) make the next two calls return 2 then 1, and the call
        // after that returns 4.
        if (g_listId.size()>0){
            return g_listId.remove(0);
        }
        // Pre-increment, so the counter itself always holds the last fresh id handed out.
        return ++g_nBaseId;
    }
    // 释放回收id
    private static void FreeId(int nId) {
        // Callers must free each id only once. The list keeps duplicates, and GetFreeId would then
        // hand a twice-freed id out twice.
        g_listId.add(nId);
    }
    // 清除所有状态
    private static void ClearAll() {
        // Drops every registered view and both listeners, and restarts id numbering. After it
        // runs, no earlier view id resolves, and the next PxNative_Startup must supply the
        // listeners again.
        g_mapView.clear();
        g_listId.clear();
        g_nBaseId = 0;
        mPxEbdNativeListener = null;
        mPxEbdNativeDrawListener = null;
    }
    // C++回调提供主线程切换支持
    public static boolean IsInMainThread() {
        // Compares the main looper's thread with the calling thread. Each callback below uses this
        // test to choose between dispatching directly and posting to the main thread.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
    /**
     * Posts even when the caller is already on the main thread, so the work runs on a later turn
     * of the main message loop, never before this method returns. The result is always true and
     * says nothing about whether the work ran or succeeded.
     */
    public static boolean CallInMainThread(@NonNull final PxMainCall pxMainCall) {
        // A new Handler bound to the main looper is made on each call; all of them feed the same
        // main message queue.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            public void run() {
                // Runtime guard: the @NonNull annotation does not stop a null argument from being
                // passed at run time.
                if(pxMainCall != null){
                    pxMainCall.CallInMainUI();
                }
            }
        });
        return true;
    }
    /**
     * Like CallInMainThread, but the work is queued nTimeMS milliseconds later. Being private, it
     * is used only by OnOpen and OnClose below, each time with 1 ms.
     */
    private static boolean CallInMainThreadDelay(final PxMainCall pxMainCall, final int nTimeMS) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.postDelayed(new Runnable() {
            public void run() {
                if(pxMainCall != null){
                    pxMainCall.CallInMainUI();
                }
            }
        }, nTimeMS);
        return true;
    }

    /**
     * Loads start only on the main thread; from any other thread nothing is started or posted, and
     * false is returned. On the main thread the listener's answer is returned, or false when no
     * listener is set.
     */
    public static boolean PxNative_CallBack_StartLoaderFile(String pszUrl) throws IOException {
        if (IsInMainThread()) {
            if (mPxEbdNativeListener != null) {
                // The listener receives a completion callback that hands the loaded bytes straight
                // to the engine through PxNative_Call_FileLoader. The callback reports 0 and lets
                // any exception from that call propagate back to the listener.
                return mPxEbdNativeListener.StartLoaderFile(pszUrl, new PxEbdNativeFileLoaderListener() {
                    @Override
                    public int OnLoadedCall(String pszUrl, byte[] data) throws Exception {
                        PxEbdNative.PxNative_Call_FileLoader(pszUrl, data);
                        return 0;
                    }
                });
            }
        } else {
            PxLog.Debug("PxNative_CallBack_StartLoaderFile not in main thread");
        }
        return false;
    }

    /**
     * On the main thread the listener's answer is returned. From another thread the stop is posted
     * and false is returned at once, so in that case the result does not reflect whether the stop
     * happened.
     */
    public static boolean PxNative_CallBack_StopLoaderFile(final String pszUrl) throws IOException {
        if (IsInMainThread()) {
            if (mPxEbdNativeListener != null) {
                return mPxEbdNativeListener.StopLoaderFile(pszUrl);
            }
        } else {
            PxLog.Debug("PxNative_CallBack_StopLoaderFile not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public int CallInMainUI(){
                    // Re-checked when the posted work runs, because ClearAll may have reset the
                    // listener after the work was posted.
                    if (mPxEbdNativeListener != null) {
                        mPxEbdNativeListener.StopLoaderFile(pszUrl);
                    }
                    return 0;
                }
            });
        }
        return false;
    }

    /**
     * No thread check here: the listener runs on whatever thread the engine logs from, so its
     * OnPixPluginLog must cope with any thread. Nothing happens without a listener.
     */
    public static void PxNative_CallBack_OnPixPluginLog(final int nLogGroup, final int nLogLevel, final String strLog) throws Exception {
        if (mPxEbdNativeListener != null) {
            mPxEbdNativeListener.OnPixPluginLog(nLogGroup, nLogLevel, strLog);
        }
    }

    /**
     * Pattern shared by the per-view callbacks: on the main thread, look up the view by id and
     * call its listener, logging a warning when the listener is null and an error when the id is
     * unknown. From another thread the same steps are posted to the main thread, and the method
     * returns before they run.
     */
    public static void PxNative_CallBack_OnLoadComplete(final  int nViewId, final String strUrl, final int nErrorCode) throws Exception{
        if(IsInMainThread()){
            PxNativeView pxNativeView = FindViewById(nViewId);
            if (pxNativeView != null) {
                if(pxNativeView.mPxViewListener != null)
                    pxNativeView.mPxViewListener.OnLoadComplete(strUrl, nErrorCode);
                else{
                    PxLog.Warn("PxNative_CallBack_OnLoadComplete Vivew:"+nViewId+" mPxNativeViewListener null");
                }
            }
            else{
                PxLog.Error("PxNative_CallBack_OnLoadComplete Vivew:"+nViewId+" not");
            }
        }else{
            PxLog.Debug("PxNative_CallBack_OnLoadComplete not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public int CallInMainUI(){
                    // The lookup runs inside the posted work, not before posting. A view destroyed
                    // in between is therefore logged as unknown, not called.
                    PxNativeView pxNativeView = FindViewById(nViewId);
                    if (pxNativeView != null) {
                        if(pxNativeView.mPxViewListener != null)
                            pxNativeView.mPxViewListener.OnLoadComplete(strUrl, nErrorCode);
                        else{
                            PxLog.Warn("PxNative_CallBack_OnLoadComplete Vivew:"+nViewId+" mPxNativeViewListener null");
                        }
                    }
                    else{
                        PxLog.Error("PxNative_CallBack_OnLoadComplete Vivew:"+nViewId+" not");
                    }
                    return 0;
                }
            });
        }
    }

    /**
     * Same dispatch and threading as OnLoadComplete, passing the error code and message to the
     * view's OnInternalError.
     */
    public static void PxNative_CallBack_OnInternalError(final int nViewId,final int error, final String msg) throws Exception{
        if(IsInMainThread()){
            PxNativeView pxNativeView = FindViewById(nViewId);
            if (pxNativeView != null) {
                if(pxNativeView.mPxViewListener != null)
                    pxNativeView.mPxViewListener.OnInternalError(error, msg);
                else{
                    PxLog.Warn("PxNative_CallBack_OnInternalError Vivew:"+nViewId+" mPxNativeViewListener null");
                }
            }
            else{
                PxLog.Error("PxNative_CallBack_OnInternalError Vivew:"+nViewId+" not");
            }
        }else{
            PxLog.Debug("PxNative_CallBack_OnInternalError not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public int CallInMainUI(){
                    // Looked up again at run time, for the same reason as in OnLoadComplete.
                    PxNativeView pxNativeView = FindViewById(nViewId);
                    if (pxNativeView != null) {
                        if(pxNativeView.mPxViewListener != null)
                            pxNativeView.mPxViewListener.OnInternalError(error, msg);
                        else{
                            PxLog.Warn("PxNative_CallBack_OnInternalError Vivew:"+nViewId+" mPxNativeViewListener null");
                        }
                    }
                    else{
                        PxLog.Error("PxNative_CallBack_OnInternalError Vivew:"+nViewId+" not");
                    }
                    return 0;
                }
            });
        }
    }

    /**
     * Same dispatch and threading as OnLoadComplete, passing the message string to the view's
     * OnMessage.
     */
    public static void PxNative_CallBack_OnMessage(final int nViewId, final String strMessage) throws Exception{
        if(IsInMainThread()){
            PxNativeView pxNativeView = FindViewById(nViewId);
            if (pxNativeView != null) {
                if(pxNativeView.mPxViewListener != null){
                    pxNativeView.mPxViewListener.OnMessage(strMessage);
                }else{
                    PxLog.Warn("PxNative_CallBack_OnMessage Vivew:"+nViewId+" mPxNativeViewListener null");
                }
            }else{
                PxLog.Error("PxNative_CallBack_OnMessage Vivew:"+nViewId+" not");
            }
        }
        else{
            PxLog.Debug("PxNative_CallBack_OnMessage not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public int CallInMainUI(){
                    // Looked up at run time, so only views still registered when the posted work
                    // runs receive the message.
                    PxNativeView pxNativeView = FindViewById(nViewId);
                    if (pxNativeView != null) {
                        if(pxNativeView.mPxViewListener != null)
                            pxNativeView.mPxViewListener.OnMessage(strMessage);
                        else{
                            PxLog.Warn("PxNative_CallBack_OnMessage Vivew:"+nViewId+" mPxNativeViewListener null");
                        }
                    }
                    else{
                        PxLog.Error("PxNative_CallBack_OnMessage Vivew:"+nViewId+" not");
                    }
                    return 0;
                }
            });
        }
    }

    /**
     * Builds a little-endian 32-bit int: a_in is the lowest byte and d_in the highest. Masking
     * each byte with 0xFF stops a negative byte from sign-extending over the higher bytes.
     * Example: bytes 0x0C, 0x00, 0x00, 0x00 give 12, and 0x00, 0x01, 0x00, 0x00 give 256.
     */
    private static int bytes2int(byte a_in, byte b_in, byte c_in, byte d_in) {
        int a = a_in & 0xFF;
        int b = ((b_in & 0xFF)<<8);
        int c = ((c_in & 0xFF)<<16);
        int d = ((d_in & 0xFF)<<24);

        return a|b|c|d;
    }

    /**
     * Walks a buffer of back-to-back records. Each record starts with four fixed marker bytes and
     * a 4-byte little-endian length, followed by that many bytes of view data whose first four
     * bytes are the little-endian view id. Each view's listener gets the whole buffer plus the
     * start and end offsets of its data. It only runs on the main thread, as its one caller
     * ensures.
     */
    private static void OnNeedUpdate_InSafe(byte [] drawCmdData,int nlen) {
        // A buffer of exactly 12 bytes is skipped with no dispatch and no warning; anything
        // shorter only logs a warning.
        if(nlen > 12) {
            int nCurIndex = 0;
            // A new record is read only while its 12 header bytes (marker, length and view id) fit
            // within nlen. A shorter tail is ignored without a warning.
            while ((nCurIndex + 12) <= nlen) {
                // A marker mismatch stops the whole walk. Records before the bad one have already
                // been delivered, and none after it are.
                if(drawCmdData[nCurIndex]!=0x56||drawCmdData[nCurIndex+1]!=0x34||
                        drawCmdData[nCurIndex+2]!=0x12||drawCmdData[nCurIndex+3]!=(byte)0xFE)
                {
                    PxLog.Warn("PxNative_CallBack_OnNeedUpdate data mask error:" + drawCmdData[nCurIndex] + " "+
                            drawCmdData[nCurIndex+1]+" "+ drawCmdData[nCurIndex+2]+" "+ drawCmdData[nCurIndex+3]);
                    break;
                }
                // The length counts from the view id onward, not from the marker, so the id is
                // part of the data it measures.
                int nViewDataLen = bytes2int(drawCmdData[nCurIndex+4],drawCmdData[nCurIndex+5],
                        drawCmdData[nCurIndex+6],drawCmdData[nCurIndex+7]);
                // The view id sits in the first four bytes of that data, directly after the length
                // field.
                final int nViewId = bytes2int(drawCmdData[nCurIndex+8],drawCmdData[nCurIndex+9],
                        drawCmdData[nCurIndex+10],drawCmdData[nCurIndex+11]);
                // Skips the 8 bytes of marker and length plus the view data, so nCurIndex now
                // points at the next record and also serves as this record's end offset. Example:
                // a 20-byte buffer with length field 12 and view id 3 moves nCurIndex from 0 to
                // 20; view 3 gets offsets 8 to 20, and the loop ends because 20 + 12 > 20.
                nCurIndex += (8+nViewDataLen);

                //处理这个View的更新
                PxNativeView pxNativeView = FindViewById(nViewId);
                if (pxNativeView != null) {
                    if(pxNativeView.mPxViewListener != null){
                        // The range handed over is from nCurIndex - nViewDataLen up to nCurIndex,
                        // so it begins with the four view id bytes.
                        pxNativeView.mPxViewListener.onNeedUpdate(drawCmdData, nCurIndex-nViewDataLen, nCurIndex);
                    }else{
                        PxLog.Warn("PxNative_CallBack_OnNeedUpdate Vivew:"+nViewId+" mPxNativeViewListener null");
                    }
                }else{
                    // An unknown view id only logs an error; the walk goes on to the next record.
                    PxLog.Error("PxNative_CallBack_OnNeedUpdate Vivew:"+nViewId+" not");
                }
            }
        }else if(nlen != 12) {
            PxLog.Warn("PxNative_CallBack_OnNeedUpdate data len error:" + drawCmdData.length);
        }
    }
    /**
     * When called off the main thread, the posted work reads drawCmdData later, so its contents
     * must stay unchanged until that work has run.
     */
    public static void PxNative_CallBack_OnNeedUpdate(final byte [] drawCmdData, final int nlen) throws Exception{
        if(IsInMainThread()) {
            OnNeedUpdate_InSafe(drawCmdData, nlen);
        }else{
            PxLog.Debug("PxNative_CallBack_OnNeedUpdate not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public int CallInMainUI(){
                    OnNeedUpdate_InSafe(drawCmdData, nlen);
                    return 0;
                }
            });
        }
    }

    /**
     * Even on the main thread the listener is not called directly but queued 1 ms later, so
     * OnEventOpen never runs inside the engine call that raised it. From other threads it is
     * posted without a delay. Either way the method returns before the listener runs.
     */
    public static void PxNative_CallBack_OnOpen(final int nViewId, final String pszUrl, final String pszName, final String pszFeatures, final boolean bReplace) throws Exception{
        if(IsInMainThread()){
            CallInMainThreadDelay(new PxMainCall() {
                @Override
                public int CallInMainUI() {
                    // The view is resolved when the delayed work runs, so a view destroyed during
                    // the delay is logged as unknown.
                    PxNativeView pxNativeView = FindViewById(nViewId);
                    if (pxNativeView != null) {
                        if(pxNativeView.mPxViewListener != null){
                            pxNativeView.mPxViewListener.OnEventOpen(pszUrl, pszName, pszFeatures, bReplace);
                        }else{
                            PxLog.Warn("PxNative_CallBack_OnOpen Vivew:"+nViewId+" mPxNativeViewListener null");
                        }
                    }else{
                        PxLog.Error("PxNative_CallBack_OnOpen Vivew:"+nViewId+" not");
                    }
                    return 0;
                }
            }, 1);
        }else{
            PxLog.Debug("PxNative_CallBack_OnOpen not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public int CallInMainUI(){
                    PxNativeView pxNativeView = FindViewById(nViewId);
                    if (pxNativeView != null) {
                        if(pxNativeView.mPxViewListener != null){
                            pxNativeView.mPxViewListener.OnEventOpen(pszUrl, pszName, pszFeatures, bReplace);
                        }else{
                            PxLog.Warn("PxNative_CallBack_OnOpen Vivew:"+nViewId+" mPxNativeViewListener null");
                        }
                    }else{
                        PxLog.Error("PxNative_CallBack_OnOpen Vivew:"+nViewId+" not");
                    }
                    return 0;
                }
            });
        }
    }

    /**
     * Deferred exactly like OnOpen: queued 1 ms later on the main thread, or posted from other
     * threads. OnEventClose therefore always runs after this method has returned.
     */
    public static void PxNative_CallBack_OnClose(final int nViewId) throws Exception{
        if(IsInMainThread()){
            CallInMainThreadDelay(new PxMainCall() {
                @Override
                public int CallInMainUI(){
                    // Resolved at run time, so a view removed before the queued work runs is only
                    // logged.
                    PxNativeView pxNativeView = FindViewById(nViewId);
                    if (pxNativeView != null) {
                        if(pxNativeView.mPxViewListener != null){
                            pxNativeView.mPxViewListener.OnEventClose();
                        }else{
                            PxLog.Warn("PxNative_CallBack_OnClose Vivew:"+nViewId+" mPxNativeViewListener null");
                        }
                    }else{
                        PxLog.Error("PxNative_CallBack_OnClose Vivew:"+nViewId+" not");
                    }
                    return 0;
                }
            },1);
        }else{
            PxLog.Debug("PxNative_CallBack_OnClose not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public int CallInMainUI(){
                    PxNativeView pxNativeView = FindViewById(nViewId);
                    if (pxNativeView != null) {
                        if(pxNativeView.mPxViewListener != null){
                            pxNativeView.mPxViewListener.OnEventClose();
                        }else{
                            PxLog.Warn("PxNative_CallBack_OnClose Vivew:"+nViewId+" mPxNativeViewListener null");
                        }
                    }else{
                        PxLog.Error("PxNative_CallBack_OnClose Vivew:"+nViewId+" not");
                    }
                    return 0;
                }
            });
        }
    }

    /**
     * Same dispatch and threading as OnLoadComplete, passing the text to the view's OnEventAlert.
     */
    public static void PxNative_CallBack_OnAlert(final  int nViewId, final String pszText) throws Exception{
        if(IsInMainThread()){
            PxNativeView pxNativeView = FindViewById(nViewId);
            if (pxNativeView != null) {
                if(pxNativeView.mPxViewListener != null)
                    pxNativeView.mPxViewListener.OnEventAlert(pszText);
                else{
                    PxLog.Warn("PxNative_CallBack_OnAlert Vivew:"+nViewId+" mPxViewListener null");
                }
            }
            else{
                PxLog.Error("PxNative_CallBack_OnAlert Vivew:"+nViewId+" not");
            }
        }else{
            PxLog.Debug("PxNative_CallBack_OnAlert not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public int CallInMainUI(){
                    PxNativeView pxNativeView = FindViewById(nViewId);
                    if (pxNativeView != null) {
                        if(pxNativeView.mPxViewListener != null)
                            pxNativeView.mPxViewListener.OnEventAlert(pszText);
                        else{
                            PxLog.Warn("PxNative_CallBack_OnAlert Vivew:"+nViewId+" mPxViewListener null");
                        }
                    }
                    else{
                        PxLog.Error("PxNative_CallBack_OnAlert Vivew:"+nViewId+" not");
                    }
                    return 0;
                }
            });
        }
    }

    /**
     * Needs an answer at once, so nothing is posted from another thread: it only writes a debug
     * log and returns false. False is also returned for an unknown view or a null listener.
     */
    public static boolean PxNative_CallBack_OnConfirm(final int nViewId, final  String pszMessage)throws Exception{
        if(IsInMainThread()){
            PxNativeView pxNativeView = FindViewById(nViewId);
            if (pxNativeView != null) {
                if(pxNativeView.mPxViewListener != null)
                    return pxNativeView.mPxViewListener.OnEventConfirm(pszMessage);
                else{
                    PxLog.Warn("PxNative_CallBack_OnConfirm Vivew:"+nViewId+" mPxViewListener null");
                }
            }
            else{
                PxLog.Error("PxNative_CallBack_OnConfirm Vivew:"+nViewId+" not");
            }
        }else{
            PxLog.Debug("PxNative_CallBack_OnConfirm not in main thread");
        }

        return false;
    }

    /**
     * Answers only on the main thread, like OnConfirm. In every other case (another thread,
     * unknown view, null listener) it returns the empty string.
     */
    public static String PxNative_CallBack_OnPrompt(final int nViewId, final  String strText, final  String pszMessage)throws Exception{
        if(IsInMainThread()){
            PxNativeView pxNativeView = FindViewById(nViewId);
            if (pxNativeView != null) {
                if(pxNativeView.mPxViewListener != null)
                    return pxNativeView.mPxViewListener.OnEventPrompt(strText, pszMessage);
                else{
                    PxLog.Warn("PxNative_CallBack_OnPrompt Vivew:"+nViewId+" mPxViewListener null");
                }
            }
            else{
                PxLog.Error("PxNative_CallBack_OnPrompt Vivew:"+nViewId+" not");
            }
        }else{
            PxLog.Debug("PxNative_CallBack_OnPrompt not in main thread");
        }

        return "";
    }

    /**
     * Passes the offset to OnEventTransform with em_transform_move_by, with the same dispatch and
     * threading as OnLoadComplete. The move, resize and scroll callbacks below differ only in the
     * EPxTransformType they pass.
     */
    public static void PxNative_CallBack_OnMoveBy(final int nViewId, final int nXposMoveBy, final int nYposMoveBy) throws Exception{
        if(IsInMainThread()){
            PxNativeView pxNativeView = FindViewById(nViewId);
            if (pxNativeView != null) {
                if(pxNativeView.mPxViewListener != null)
                    pxNativeView.mPxViewListener.OnEventTransform(EPxTransformType.em_transform_move_by, nXposMoveBy, nYposMoveBy);
                else{
                    PxLog.Warn("PxNative_CallBack_OnMoveBy Vivew:"+nViewId+" mPxViewListener null");
                }
            }
            else{
                PxLog.Error("PxNative_CallBack_OnMoveBy Vivew:"+nViewId+" not");
            }
        }else{
            PxLog.Debug("PxNative_CallBack_OnMoveBy not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public int CallInMainUI(){
                    PxNativeView pxNativeView = FindViewById(nViewId);
                    if (pxNativeView != null) {
                        if(pxNativeView.mPxViewListener != null)
                            pxNativeView.mPxViewListener.OnEventTransform(EPxTransformType.em_transform_move_by, nXposMoveBy, nYposMoveBy);
                        else{
                            PxLog.Warn("PxNative_CallBack_OnMoveBy Vivew:"+nViewId+" mPxViewListener null");
                        }
                    }
                    else{
                        PxLog.Error("PxNative_CallBack_OnMoveBy Vivew:"+nViewId+" not");
                    }
                    return 0;
                }
            });
        }
    }

    /**
     * Same as OnMoveBy, but with em_transform_move_to, so the two numbers are an absolute
     * position, not an offset.
     */
    public static void PxNative_CallBack_OnMoveTo(final int nViewId, final int nXposMoveTo, final int nYposMoveTo) throws Exception{
        if(IsInMainThread()){
            PxNativeView pxNativeView = FindViewById(nViewId);
            if (pxNativeView != null) {
                if(pxNativeView.mPxViewListener != null)
                    pxNativeView.mPxViewListener.OnEventTransform(EPxTransformType.em_transform_move_to, nXposMoveTo, nYposMoveTo);
                else{
                    PxLog.Warn("PxNative_CallBack_OnMoveTo Vivew:"+nViewId+" mPxViewListener null");
                }
            }
            else{
                PxLog.Error("PxNative_CallBack_OnMoveTo Vivew:"+nViewId+" not");
            }
        }else{
            PxLog.Debug("PxNative_CallBack_OnMoveTo not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public int CallInMainUI(){
                    PxNativeView pxNativeView = FindViewById(nViewId);
                    if (pxNativeView != null) {
                        if(pxNativeView.mPxViewListener != null)
                            pxNativeView.mPxViewListener.OnEventTransform(EPxTransformType.em_transform_move_to, nXposMoveTo, nYposMoveTo);
                        else{
                            PxLog.Warn("PxNative_CallBack_OnMoveTo Vivew:"+nViewId+" mPxViewListener null");
                        }
                    }
                    else{
                        PxLog.Error("PxNative_CallBack_OnMoveTo Vivew:"+nViewId+" not");
                    }
                    return 0;
                }
            });
        }
    }

    /**
     * Same dispatch, with em_transform_size_by; the two numbers are width and height changes.
     */
    public static void PxNative_CallBack_OnResizeBy(final int nViewId, final int nOffsetWidth, final int nOffsetHeight) throws Exception{
        if(IsInMainThread()){
            PxNativeView pxNativeView = FindViewById(nViewId);
            if (pxNativeView != null) {
                if(pxNativeView.mPxViewListener != null)
                    pxNativeView.mPxViewListener.OnEventTransform(EPxTransformType.em_transform_size_by, nOffsetWidth, nOffsetHeight);
                else{
                    PxLog.Warn("PxNative_CallBack_OnResizeBy Vivew:"+nViewId+" mPxViewListener null");
                }
            }
            else{
                PxLog.Error("PxNative_CallBack_OnResizeBy Vivew:"+nViewId+" not");
            }
        }else{
            PxLog.Debug("PxNative_CallBack_OnResizeBy not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public int CallInMainUI(){
                    PxNativeView pxNativeView = FindViewById(nViewId);
                    if (pxNativeView != null) {
                        if(pxNativeView.mPxViewListener != null)
                            pxNativeView.mPxViewListener.OnEventTransform(EPxTransformType.em_transform_size_by, nOffsetWidth, nOffsetHeight);
                        else{
                            PxLog.Warn("PxNative_CallBack_OnResizeBy Vivew:"+nViewId+" mPxViewListener null");
                        }
                    }
                    else{
                        PxLog.Error("PxNative_CallBack_OnResizeBy Vivew:"+nViewId+" not");
                    }
                    return 0;
                }
            });
        }
    }

    /**
     * Same dispatch, with em_transform_size_to; the two numbers are the new width and height.
     */
    public static void PxNative_CallBack_OnResizeTo(final int nViewId, final int nNewWidth, final int nNewHeight) throws Exception{
        if(IsInMainThread()){
            PxNativeView pxNativeView = FindViewById(nViewId);
            if (pxNativeView != null) {
                if(pxNativeView.mPxViewListener != null)
                    pxNativeView.mPxViewListener.OnEventTransform(EPxTransformType.em_transform_size_to, nNewWidth, nNewHeight);
                else{
                    PxLog.Warn("PxNative_CallBack_OnResizeTo Vivew:"+nViewId+" mPxViewListener null");
                }
            }
            else{
                PxLog.Error("PxNative_CallBack_OnResizeTo Vivew:"+nViewId+" not");
            }
        }else{
            PxLog.Debug("PxNative_CallBack_OnResizeTo not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public int CallInMainUI(){
                    PxNativeView pxNativeView = FindViewById(nViewId);
                    if (pxNativeView != null) {
                        if(pxNativeView.mPxViewListener != null)
                            pxNativeView.mPxViewListener.OnEventTransform(EPxTransformType.em_transform_size_to, nNewWidth, nNewHeight);
                        else{
                            PxLog.Warn("PxNative_CallBack_OnResizeTo Vivew:"+nViewId+" mPxViewListener null");
                        }
                    }
                    else{
                        PxLog.Error("PxNative_CallBack_OnResizeTo Vivew:"+nViewId+" not");
                    }
                    return 0;
                }
            });
        }
    }

    /**
     * Same dispatch, with em_transform_scroll_by; the two numbers are scroll offsets.
     */
    public static void PxNative_CallBack_OnScrollBy(final int nViewId, final int nOffsetXpos, final int nOffsetYpos) throws Exception{
        if(IsInMainThread()){
            PxNativeView pxNativeView = FindViewById(nViewId);
            if (pxNativeView != null) {
                if(pxNativeView.mPxViewListener != null)
                    pxNativeView.mPxViewListener.OnEventTransform(EPxTransformType.em_transform_scroll_by, nOffsetXpos, nOffsetYpos);
                else{
                    PxLog.Warn("PxNative_CallBack_OnScrollBy Vivew:"+nViewId+" mPxViewListener null");
                }
            }
            else{
                PxLog.Error("PxNative_CallBack_OnScrollBy Vivew:"+nViewId+" not");
            }
        }else{
            PxLog.Debug("PxNative_CallBack_OnScrollBy not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public int CallInMainUI(){
                    PxNativeView pxNativeView = FindViewById(nViewId);
                    if (pxNativeView != null) {
                        if(pxNativeView.mPxViewListener != null)
                            pxNativeView.mPxViewListener.OnEventTransform(EPxTransformType.em_transform_scroll_by, nOffsetXpos, nOffsetYpos);
                        else{
                            PxLog.Warn("PxNative_CallBack_OnScrollBy Vivew:"+nViewId+" mPxViewListener null");
                        }
                    }
                    else{
                        PxLog.Error("PxNative_CallBack_OnScrollBy Vivew:"+nViewId+" not");
                    }
                    return 0;
                }
            });
        }
    }

    /**
     * Same dispatch, with em_transform_scroll_to; the two numbers are the new scroll position.
     */
    public static void PxNative_CallBack_OnScrollTo(final int nViewId, final int nNewXpos, final int nNewYpos) throws Exception{
        if(IsInMainThread()){
            PxNativeView pxNativeView = FindViewById(nViewId);
            if (pxNativeView != null) {
                if(pxNativeView.mPxViewListener != null)
                    pxNativeView.mPxViewListener.OnEventTransform(EPxTransformType.em_transform_scroll_to, nNewXpos, nNewYpos);
                else{
                    PxLog.Warn("PxNative_CallBack_OnScrollTo Vivew:"+nViewId+" mPxViewListener null");
                }
            }
            else{
                PxLog.Error("PxNative_CallBack_OnScrollTo Vivew:"+nViewId+" not");
            }
        }else{
            PxLog.Debug("PxNative_CallBack_OnScrollTo not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public int CallInMainUI(){
                    PxNativeView pxNativeView = FindViewById(nViewId);
                    if (pxNativeView != null) {
                        if(pxNativeView.mPxViewListener != null)
                            pxNativeView.mPxViewListener.OnEventTransform(EPxTransformType.em_transform_scroll_to, nNewXpos, nNewYpos);
                        else{
                            PxLog.Warn("PxNative_CallBack_OnScrollTo Vivew:"+nViewId+" mPxViewListener null");
                        }
                    }
                    else{
                        PxLog.Error("PxNative_CallBack_OnScrollTo Vivew:"+nViewId+" not");
                    }
                    return 0;
                }
            });
        }
    }

    /**
     * On the main thread it returns PxInputSystem's result, or false for an unknown view. From
     * another thread it returns true at once after posting: before the input is activated, and
     * whatever PxInputSystem later reports.
     */
    public static boolean PxNative_CallBack_OnActivateInput(final int nViewId, final int nKeyboardType, final String strDefaultText, final  String pszHintText){
        boolean bRet = false;
        if(IsInMainThread()){
            PxNativeView pxNativeView = FindViewById(nViewId);
            if(pxNativeView != null){
                // The view lookup only gates the call; PxInputSystem receives the id, not the
                // PxNativeView.
                return PxInputSystem.OnActivateInput(nViewId,nKeyboardType,strDefaultText, pszHintText);
            }
            else{
                PxLog.Error("PxNative_CallBack_OnActivateInput Vivew:" + nViewId + " not");
            }
        }
        else{
            // True is set only on the posting path, so the engine learns that the request was
            // queued, not what it achieved.
            bRet = true;
            PxLog.Debug("PxNative_CallBack_OnActivateInput not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public int CallInMainUI(){
                    PxNativeView pxNativeView = FindViewById(nViewId);
                    if(pxNativeView != null){
                        PxInputSystem.OnActivateInput(nViewId,nKeyboardType,strDefaultText, pszHintText);
                    }
                    else{
                        PxLog.Error("PxNative_CallBack_OnActivateInput Vivew:" + nViewId + " not");
                    }
                    return 0;
                }
            });
        }
        return bRet;
    }

    /**
     * Same return rules as OnActivateInput: PxInputSystem's answer or false on the main thread,
     * and true after posting from any other thread.
     */
    public static boolean PxNative_CallBack_OnDeativateInput(final int nViewId){
        boolean bRet = false;
        if(IsInMainThread()){
            PxNativeView pxNativeView = FindViewById(nViewId);
            if(pxNativeView != null){
                return PxInputSystem.OnDeativateInput(nViewId);
            }
            else{
                PxLog.Error("PxNative_CallBack_OnDeativateInput Vivew:" + nViewId + " not");
            }
        }
        else{
            bRet = true;
            PxLog.Debug("PxNative_CallBack_OnScrollTo not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public int CallInMainUI(){
                    PxNativeView pxNativeView = FindViewById(nViewId);
                    if(pxNativeView != null){
                        PxInputSystem.OnDeativateInput(nViewId);
                    }
                    else{
                        PxLog.Error("PxNative_CallBack_OnDeativateInput Vivew:" + nViewId + " not");
                    }
                    return 0;
                }
            });
        }
        return bRet;
    }

    /**
     * The clipboard is read only on the main thread. Elsewhere nothing is read or logged, and the
     * empty string is returned.
     */
    public static String PxNative_Callback_GetClipboard(){
        String result = "";
        if(IsInMainThread()){
            result = PxInputSystem.GetClipboard();
        }
        return result;
    }

    /**
     * Off the main thread the text is dropped with no posting and no log.
     */
    public static void PxNative_Callback_SetClipboard(final String text){
        if(IsInMainThread()){
            PxInputSystem.SetClipboard(text);
        }
    }

    /**
     * Refuses to run off the main thread: it logs an error and returns 0 instead of posting,
     * because the engine uses the id at once. Without a draw listener it also returns 0.
     */
    public static int PxNative_CallBack_CreateImage(String strImageUrl) throws Exception{
        if(!IsInMainThread()) {
            PxLog.Error("PxNative_CallBack_CreateImage must be call in main thread");
            return 0;
        }
        if(mPxEbdNativeDrawListener != null){
            return mPxEbdNativeDrawListener.CreateImage(strImageUrl);
        }
        return 0;
    }

    /**
     * From another thread the work is posted and 0 is returned at once, and the listener's later
     * result is discarded. On the main thread the listener's value is returned, or 0 without a
     * listener. imageData is read by the posted work, so it must stay unchanged until then.
     */
    public static int PxNative_CallBack_InitImageByRawData(final int nImageId, final int nWidth, final int nHeight, final int nImageFlag, final int nPixelFormat, final byte[] imageData) throws Exception{
        if(!IsInMainThread()) {
            PxLog.Warn("PxNative_CallBack_InitImageByRawData not called in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public int CallInMainUI(){
                    if(mPxEbdNativeDrawListener != null){
                        mPxEbdNativeDrawListener.InitImageByRawData(nImageId,nWidth,nHeight, nImageFlag, nPixelFormat,imageData);
                    }
                    return 0;
                }
            });
        }else{
            if(mPxEbdNativeDrawListener != null){
                return mPxEbdNativeDrawListener.InitImageByRawData(nImageId,nWidth,nHeight, nImageFlag, nPixelFormat, imageData);
            }
        }
        return 0;
    }

    /**
     * Same threading and return rules as InitImageByRawData: posted with a result of 0 off the
     * main thread, and the listener's value, or 0, on it.
     */
    public static int PxNative_CallBack_UpdateImage(final int nImageId, final int nPixelFormat, final byte[] imageData) throws Exception{
        if(!IsInMainThread()) {
            PxLog.Warn("PxNative_CallBack_UpdateImage not called in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public int CallInMainUI(){
                    if(mPxEbdNativeDrawListener != null){
                        mPxEbdNativeDrawListener.UpdateImage(nImageId, nPixelFormat, imageData);
                    }
                    return 0;
                }
            });
        }else{
            if(mPxEbdNativeDrawListener != null){
                return mPxEbdNativeDrawListener.UpdateImage(nImageId, nPixelFormat, imageData);
            }
        }
        return 0;
    }

    /**
     * Main-thread-only query: off the main thread, or without a draw listener, it returns false.
     */
    public static boolean PxNative_CallBack_IsImageExternal(int nImageId) throws Exception{
        if(!IsInMainThread()) {
            PxLog.Error("PxNative_CallBack_IsImageExternal must be call in main thread");
            return false;
        }
        if(mPxEbdNativeDrawListener != null){
            return mPxEbdNativeDrawListener.IsImageExternal(nImageId);
        }
        return false;
    }

    /**
     * Main-thread-only query: 10 is returned both when called off the main thread and when no draw
     * listener is set.
     */
    public static int PxNative_CallBack_GetImageWidth(int nImageId) throws Exception{
        if(!IsInMainThread()) {
            PxLog.Error("PxNative_CallBack_GetImageWidth must be call in main thread");
            return 10;
        }
        if(mPxEbdNativeDrawListener != null){
            return mPxEbdNativeDrawListener.GetImageWidth(nImageId);
        }
        return 10;
    }

    /**
     * Same rules as GetImageWidth, with the same fallback of 10.
     */
    public static int PxNative_CallBack_GetImageHeight(int nImageId) throws Exception{
        if(!IsInMainThread()) {
            PxLog.Error("PxNative_CallBack_GetImageHeight must be call in main thread");
            return 10;
        }
        if(mPxEbdNativeDrawListener != null){
            return mPxEbdNativeDrawListener.GetImageHeight(nImageId);
        }
        return 10;
    }

    /**
     * From another thread the delete is posted and true is returned at once. On the main thread
     * the listener's answer is returned, or true when there is no listener.
     */
    public static boolean PxNative_CallBack_DeleteImage(final int nImageId) throws Exception{
        if(!IsInMainThread()) {
            PxLog.Warn("PxNative_CallBack_DeleteImage not called in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public int CallInMainUI(){
                    if(mPxEbdNativeDrawListener != null){
                        mPxEbdNativeDrawListener.DeleteImage(nImageId);
                    }
                    return 0;
                }
            });
        }else{
            if(mPxEbdNativeDrawListener != null){
                return mPxEbdNativeDrawListener.DeleteImage(nImageId);
            }
        }
        return true;
    }

    /**
     * Main-thread-only: the engine uses the returned font id at once. It returns 0 off the main
     * thread or without a draw listener.
     */
    public static int PxNative_CallBack_CreateFont(String fontName, int nFontSize, int nWeight, int unDecoration, int nItalic) throws Exception
    {
        if(!IsInMainThread()) {
            PxLog.Error("PxNative_CallBack_CreateFont must be call in main thread");
            return 0;
        }
        if(mPxEbdNativeDrawListener != null){
            return mPxEbdNativeDrawListener.CreateFont(fontName, nFontSize, nWeight, unDecoration, nItalic);
        }
        return 0;
    }

    /**
     * Main-thread-only font metric; the fallback is 1, both off the main thread and without a draw
     * listener.
     */
    public static int PxNative_CallBack_GetFontHeight(int nFontId) throws Exception{
        if(!IsInMainThread()) {
            PxLog.Error("PxNative_CallBack_GetFontHeight must be call in main thread");
            return 1;
        }
        if(mPxEbdNativeDrawListener != null){
            return mPxEbdNativeDrawListener.GetFontHeight(nFontId);
        }
        return 1;
    }

    /**
     * Same rules and fallback of 1 as GetFontHeight.
     */
    public static int PxNative_CallBack_GetFontAscent(int nFontId) throws Exception{
        if(!IsInMainThread()) {
            PxLog.Error("PxNative_CallBack_GetFontAscent must be call in main thread");
            return 1;
        }
        if(mPxEbdNativeDrawListener != null){
            return mPxEbdNativeDrawListener.GetFontAscent(nFontId);
        }
        return 1;
    }

    /**
     * Same rules and fallback of 1 as GetFontHeight.
     */
    public static int PxNative_CallBack_GetFontDescent(int nFontId) throws Exception{
        if(!IsInMainThread()) {
            PxLog.Error("PxNative_CallBack_GetFontDescent must be call in main thread");
            return 1;
        }
        if(mPxEbdNativeDrawListener != null){
            return mPxEbdNativeDrawListener.GetFontDescent(nFontId);
        }
        return 1;
    }

    /**
     * Same rules and fallback of 1, forwarding to the listener's GetFontXHeight.
     */
    public static int PxNative_CallBack_GetFontXheight(int nFontId) throws Exception{
        if(!IsInMainThread()) {
            PxLog.Error("PxNative_CallBack_GetFontXheight must be call in main thread");
            return 1;
        }
        if(mPxEbdNativeDrawListener != null){
            return mPxEbdNativeDrawListener.GetFontXHeight(nFontId);
        }
        return 1;
    }

    /**
     * Main-thread-only; false off the main thread or without a draw listener.
     */
    public static boolean PxNative_CallBack_GetFontDrawSpaces(int nFontId) throws Exception{
        if(!IsInMainThread()) {
            PxLog.Error("PxNative_CallBack_GetFontDrawSpaces must be call in main thread");
            return false;
        }
        if(mPxEbdNativeDrawListener != null){
            return mPxEbdNativeDrawListener.GetFontDrawSpaces(nFontId);
        }
        return false;
    }

    /**
     * Same threading and return rules as DeleteImage: posted with true returned at once off the
     * main thread, and the listener's answer, or true, on it.
     */
    public static boolean PxNative_CallBack_DeleteFont(final int nFontId) throws Exception{
        if(!IsInMainThread()) {
            PxLog.Warn("PxNative_CallBack_DeleteFont not called in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public int CallInMainUI(){
                    if(mPxEbdNativeDrawListener != null){
                        mPxEbdNativeDrawListener.DeleteFont(nFontId);
                    }
                    return 0;
                }
            });
        }else{
            if(mPxEbdNativeDrawListener != null){
                return mPxEbdNativeDrawListener.DeleteFont(nFontId);
            }
        }
        return true;
    }

    /**
     * Off the main thread it only warns and returns false, without posting, so the font is not
     * registered. Without a draw listener it also returns false.
     */
    public static boolean PxNative_CallBack_RegFont(String fontFamily, String fontSrc, String fontWeight, String fontStyle)throws Exception{
        if(!IsInMainThread()) {
            PxLog.Warn("PxNative_CallBack_RegFont not called in main thread");
        }else{
            if(mPxEbdNativeDrawListener != null){
                return mPxEbdNativeDrawListener.RegFont(fontFamily, fontSrc, fontWeight, fontStyle);
            }
        }
        return false;
    }

    /**
     * Main-thread-only measurement; the fallback width is 1, both off the main thread and without
     * a draw listener.
     */
    public static float PxNative_CallBack_TextWidth(int nFontId, String strText) throws Exception{
        if(!IsInMainThread()) {
            PxLog.Error("PxNative_CallBack_TextWidth must be call in main thread");
            return 1;
        }
        if(mPxEbdNativeDrawListener != null){
            return mPxEbdNativeDrawListener.TextWidth(nFontId, strText);
        }
        return 1;
    }

    /**
     * Falls back to returning nPt unchanged when called off the main thread or without a draw
     * listener.
     */
    public static int PxNative_CallBack_PtToPix(int nPt) throws Exception{
        if(!IsInMainThread()) {
            PxLog.Error("PxNative_CallBack_PtToPix must be call in main thread");
            return nPt;
        }
        if(mPxEbdNativeDrawListener != null){
            return mPxEbdNativeDrawListener.PtToPix(nPt);
        }
        return nPt;
    }

    /**
     * Main-thread-only; the fallback size is 16.
     */
    public static int PxNative_CallBack_DefaultFontSize() throws Exception{
        if(!IsInMainThread()) {
            PxLog.Error("PxNative_CallBack_DefaultFontSize must be call in main thread");
            return 16;
        }
        if(mPxEbdNativeDrawListener != null){
            return mPxEbdNativeDrawListener.DefaultFontSize();
        }
        return 16;
    }

    /**
     * Main-thread-only; the fallback name is the literal "default".
     */
    public static String PxNative_CallBack_DefaultFontName() throws Exception{
        if(!IsInMainThread()) {
            PxLog.Error("PxNative_CallBack_DefaultFontName must be call in main thread");
            return "default";
        }
        if(mPxEbdNativeDrawListener != null){
            return mPxEbdNativeDrawListener.DefaultFontName();
        }
        return "default";
    }

    /**
     * Forwards to PxEmbeddedMgr.OnEngineMessage on the main thread, posting when needed. No view
     * lookup is made, so the id is passed on whether or not it is registered here.
     */
    public static void PxNative_CallBack_OnEngineMessage(final int nViewId,final int nType, final int nCode, final String strMsg) throws Exception{
        if(IsInMainThread()) {
            PxEmbeddedMgr.OnEngineMessage(nViewId, nType, nCode, strMsg);
        }else{
            PxLog.Debug("PxNative_CallBack_OnEngineMessage not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public int CallInMainUI(){
                    PxEmbeddedMgr.OnEngineMessage(nViewId, nType, nCode, strMsg);
                    return 0;
                }
            });
        }
    }

    /**
     * Pattern for the script VM callbacks: find the VM through PxEmbdScriptVM.GetVMById and call
     * its listener. Unlike the view callbacks, a null listener is skipped without a log; only an
     * unknown VM id is logged. Off the main thread the same steps are posted.
     */
    public static void PxNative_CallBack_OnVMOpen(final  int nVMId, final String pszUrl, final String pszName, final String pszFeatures, final boolean bReplace) throws Exception{
        if(IsInMainThread()){
            PxEmbdScriptVM pxEmbdScriptVM = PxEmbdScriptVM.GetVMById(nVMId);
            if (pxEmbdScriptVM != null) {
                if(pxEmbdScriptVM.GetListener() != null){
                    pxEmbdScriptVM.GetListener().OnOpen(pszUrl, pszName, pszFeatures, bReplace);
                }
            }
            else{
                PxLog.Error("PxNative_CallBack_OnVMOpen not found vm"+nVMId);
            }
        }else{
            PxLog.Debug("PxNative_CallBack_OnVMOpen not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public int CallInMainUI(){
                    PxEmbdScriptVM pxEmbdScriptVM = PxEmbdScriptVM.GetVMById(nVMId);
                    if (pxEmbdScriptVM != null) {
                        if(pxEmbdScriptVM.GetListener() != null){
                            pxEmbdScriptVM.GetListener().OnOpen(pszUrl, pszName, pszFeatures, bReplace);
                        }
                    }
                    else{
                        PxLog.Error("PxNative_CallBack_OnVMOpen not found vm"+nVMId);
                    }
                    return 0;
                }
            });
        }
    }

    /**
     * Same VM lookup and threading as OnVMOpen, calling the listener's OnClose.
     */
    public static void PxNative_CallBack_OnVMClose(final int nVMId) throws Exception{
        if(IsInMainThread()){
            PxEmbdScriptVM pxEmbdScriptVM = PxEmbdScriptVM.GetVMById(nVMId);
            if (pxEmbdScriptVM != null) {
                if(pxEmbdScriptVM.GetListener() != null){
                    pxEmbdScriptVM.GetListener().OnClose();
                }
            }
            else{
                PxLog.Error("PxNative_CallBack_OnVMClose not found vm"+nVMId);
            }
        }else{
            PxLog.Debug("PxNative_CallBack_OnVMClose not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public int CallInMainUI(){
                    PxEmbdScriptVM pxEmbdScriptVM = PxEmbdScriptVM.GetVMById(nVMId);
                    if (pxEmbdScriptVM != null) {
                        if(pxEmbdScriptVM.GetListener() != null){
                            pxEmbdScriptVM.GetListener().OnClose();
                        }
                    }
                    else{
                        PxLog.Error("PxNative_CallBack_OnVMClose not found vm"+nVMId);
                    }
                    return 0;
                }
            });
        }
    }

    /**
     * Same VM lookup and threading as OnVMOpen; bSuccess is passed through unchanged.
     */
    public static void PxNative_CallBack_OnVMLoadComplete(final int nVMId, final  String pszUrl, final boolean bSuccess) throws Exception{
        if(IsInMainThread()){
            PxEmbdScriptVM pxEmbdScriptVM = PxEmbdScriptVM.GetVMById(nVMId);
            if (pxEmbdScriptVM != null) {
                if(pxEmbdScriptVM.GetListener() != null){
                    pxEmbdScriptVM.GetListener().OnLoadComplete(pszUrl, bSuccess);
                }
            }
            else{
                PxLog.Error("PxNative_CallBack_OnVMLoadComplete not found vm"+nVMId);
            }
        }else{
            PxLog.Debug("PxNative_CallBack_OnVMLoadComplete not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public int CallInMainUI(){
                    PxEmbdScriptVM pxEmbdScriptVM = PxEmbdScriptVM.GetVMById(nVMId);
                    if (pxEmbdScriptVM != null) {
                        if(pxEmbdScriptVM.GetListener() != null){
                            pxEmbdScriptVM.GetListener().OnLoadComplete(pszUrl, bSuccess);
                        }
                    }
                    else{
                        PxLog.Error("PxNative_CallBack_OnVMLoadComplete not found vm"+nVMId);
                    }
                    return 0;
                }
            });
        }
    }

    /**
     * Same VM lookup and threading as OnVMOpen, passing the error code and message.
     */
    public static void PxNative_CallBack_OnVMInternalError(final  int nVMId, final int error, final String msg) throws Exception{
        if(IsInMainThread()){
            PxEmbdScriptVM pxEmbdScriptVM = PxEmbdScriptVM.GetVMById(nVMId);
            if (pxEmbdScriptVM != null) {
                if(pxEmbdScriptVM.GetListener() != null){
                    pxEmbdScriptVM.GetListener().OnInternalError(error, msg);
                }
            }
            else{
                PxLog.Error("PxNative_CallBack_OnVMInternalError not found vm"+nVMId);
            }
        }else{
            PxLog.Debug("PxNative_CallBack_OnVMInternalError not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public int CallInMainUI(){
                    PxEmbdScriptVM pxEmbdScriptVM = PxEmbdScriptVM.GetVMById(nVMId);
                    if (pxEmbdScriptVM != null) {
                        if(pxEmbdScriptVM.GetListener() != null){
                            pxEmbdScriptVM.GetListener().OnInternalError(error, msg);
                        }
                    }
                    else{
                        PxLog.Error("PxNative_CallBack_OnVMInternalError not found vm"+nVMId);
                    }
                    return 0;
                }
            });
        }
    }

    /**
     * Same VM lookup and threading as OnVMOpen, passing the message string.
     */
    public static void PxNative_CallBack_OnVMMessage(final  int nVMId, final  String pszMessage) throws Exception{
        if(IsInMainThread()){
            PxEmbdScriptVM pxEmbdScriptVM = PxEmbdScriptVM.GetVMById(nVMId);
            if (pxEmbdScriptVM != null) {
                if(pxEmbdScriptVM.GetListener() != null){
                    pxEmbdScriptVM.GetListener().OnMessage(pszMessage);
                }
            }
            else{
                PxLog.Error("PxNative_CallBack_OnVMMessage not found vm"+nVMId);
            }
        }
        else{
            PxLog.Debug("PxNative_CallBack_OnVMMessage not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public int CallInMainUI(){
                    PxEmbdScriptVM pxEmbdScriptVM = PxEmbdScriptVM.GetVMById(nVMId);
                    if (pxEmbdScriptVM != null) {
                        if(pxEmbdScriptVM.GetListener() != null){
                            pxEmbdScriptVM.GetListener().OnMessage(pszMessage);
                        }
                    }
                    else{
                        PxLog.Error("PxNative_CallBack_OnVMMessage not found vm"+nVMId);
                    }
                    return 0;
                }
            });
        }
    }
    //////////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////////////
    //以下是Java调到C++的JNI接口声明
    //将加载好的文件数据传给引擎
    public static native void nativeFileLoader(String pszUrl, byte[] data);

    //启动引擎库
    public static native int nativeStartup(Activity activity, AssetManager assetManager, String strIniPath, int nScreenW, int nScreenH);

    //关闭引擎库以及所有window
    public static native int nativeShutdown();

    //提供字体渲染支持
    public static native int nativeSetDefaultFont(int nRenderIndex, String fontName);

    /**
     * Counterpart of nativeSetDefaultFont; the wrappers below expose no method for it.
     */
    public static native String nativeGetDefaultFont(int nRenderIndex);

    public static native int nativeAddFontByBuffer(int nRenderIndex, String fontName, byte[] fontBuffer);

    public static native int nativeAddFontByPath(int nRenderIndex, String fontName, String fontPath, boolean beAssets);

    public static native int nativeGetRenderCount();

    public static native String nativeGetRenderName(int nRenderIndex);

    //Tick引擎多View支持
    public static native void nativeTick();

    //引擎版本
    public static native String nativeVersion();

    //创建View
    public static native int nativeViewCreate(Object surface,int nWidth, int nHeight, int nIndexRender);

    //Event View相关接口
    public static native int nativeViewLoadUrl(int nViewId, String url);

    /**
     * Called through PxNative_ViewMouseEvent, which passes every argument unchanged.
     */
    public static native int nativeViewMouseEvent(int nViewId, int nXpos, int nYpos, int nZpos, int nBtnType, boolean bDown);

    /**
     * Called through PxNative_ViewTouchEvent, which passes every argument unchanged.
     */
    public static native int nativeViewTouchEvent(int nViewId, int nXpos, int nYpos, int nTouchPoint, int nTouchPhase);

    /**
     * Text input path; PxNative_ViewKeyBoardInput passes the three flags through as given.
     */
    public static native int nativeViewKeyBoardInput(int nViewId, String strInput, boolean bEndInput, boolean bLostFocus, boolean bReplace);

    public static native boolean nativeViewKeyEvent(int nViewId, int keyCode);

    public static native int nativeViewUpdateSize(int nViewId, int nWidth, int nHeight);

    public static native void nativeViewUpdateScreenSize(int nViewId, int nScreenWidth, int nScreenHeight);

    public static native void nativeViewResume(int nViewId);

    public static native void nativeViewPause(int nViewId);

    //Post View Message 向View发送消息
    public static native int nativeViewPostMessage(int nViewId, String strMsg, int nArg);

    //Close View
    public static native int nativeViewClose(int nViewId);

    //Destroy View 彻底删除一个View
    public static native int nativeViewDestroy(int nViewId);

    //ScriptVM相关接口
    public static native int nativeScriptVMCreate();

    /**
     * Runs a script from a URL in the VM identified by nScriptId, as returned by
     * nativeScriptVMCreate.
     */
    public static native int nativeScriptVMDoFile(int nScriptId, String strUrl);

    public static native int nativeScriptVMDoBuffer(int nScriptId, byte[] buffer);

    /**
     * Returns the VM's reply string; PxNative_ScriptVMSendMessage passes nWaitTime through
     * unchanged.
     */
    public static native String nativeScriptVMSendMessage(int nScriptId, String pszMessage, int nWaitTime);

    public static native int nativeScriptVMDestroy(int nScriptId);

    //Open Page管理
    public static native int nativeEngineOpenPage(int nViewId, String zipBundleUrl, String zipSavedPath, String presetAssetsPath, String entryName, String appletName);

    /**
     * Paired with nativeEngineOpenPage on the same view id.
     */
    public static native int nativeEngineClosePage(int nViewId);

    public static native int nativeEnginePostMessage(int nViewId, String strMsg);

    //载入Applet配置
    public static native String nativeLoadAppletConfig(String strAppletAssetsPath, String strAppletName);

    //////////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////////////
    //以下为Java给PixUI Java使用的接口
    //将加载好的文件数据传给引擎
    public static void PxNative_Call_FileLoader(String pszUrl, byte[] data) throws Exception {
        // Hands the data to the engine. This is also the path the completion callback built in
        // PxNative_CallBack_StartLoaderFile uses.
        nativeFileLoader(pszUrl, data);
    }

    //启动引擎库
    public static int PxNative_Startup(Activity activity,
                                       PxEbdNativeListener pxEbdNativeListener,
                                       PxEbdNativeDrawListener pxEbdNativeDrawListener,
                                       String strCachePath,
                                       int nScreenW, int nScreenH){
        // The listeners are stored before nativeStartup, so callbacks raised during startup
        // already find them. They stay set even if nativeStartup reports a failure.
        mPxEbdNativeListener = pxEbdNativeListener;
        mPxEbdNativeDrawListener = pxEbdNativeDrawListener;
        // The asset manager is taken from the activity itself, so activity must not be null.
        return nativeStartup(activity, activity.getAssets(), strCachePath, nScreenW, nScreenH);
    }

    //载入Applet配置
    public static String PxNative_LoadAppletConfig(String strAppletAssetsPath, String strAppletName) {
        return nativeLoadAppletConfig(strAppletAssetsPath, strAppletName);
    }

    //Tick引擎多View支持
    public static void PxNative_Tick(){
        // No thread check here; the caller chooses the thread the tick runs on.
        nativeTick();
    }

    //提供字体渲染支持
    public static int PxNative_SetDefaultFont(int nRenderIndex, String fontName){
        // Returns the engine's status code unchanged.
        return nativeSetDefaultFont(nRenderIndex, fontName);
    }

    /**
     * The font bytes are passed straight to the engine with no Java-side copy or check.
     */
    public static int PxNative_AddFontByBuffer(int nRenderIndex, String fontName, byte[] fontBuffer){
        return nativeAddFontByBuffer(nRenderIndex, fontName, fontBuffer);
    }

    /**
     * beAssets is passed through unchanged to tell the engine how to resolve fontPath.
     */
    public static int PxNative_AddFontByPath(int nRenderIndex, String fontName, String fontPath, boolean beAssets){
        return nativeAddFontByPath(nRenderIndex, fontName, fontPath, beAssets);
    }

    //关闭引擎库以及所有window
    public static int PxNative_Shutdown() {
        // Java-side state is cleared only when the native shutdown returns 0. On any other code,
        // the view map, free ids and listeners all stay as they were.
        int nRet = nativeShutdown();
        if(nRet == 0){
            ClearAll();
        }
        return nRet;
    }

    //创建View
    public static int PxNative_ViewCreate(PxViewListener pxViewListener, Surface surface, int nWidth, int nHeight, int nIndexRender) {
        //打开一个新的View
        int nViewId = nativeViewCreate(surface, nWidth, nHeight, nIndexRender);
        // Only a positive id is registered. Zero or a negative value is returned to the caller
        // without a map entry, so later callbacks for it would log an unknown view.
        if (nViewId > 0) {
            // The result of CreateViewById is ignored. If the engine reuses an id still in the
            // map, the earlier listener stays in place.
            CreateViewById(nViewId, pxViewListener);
        }
        return nViewId;
    }

    /**
     * Forwards the load request; completion arrives later through PxNative_CallBack_OnLoadComplete
     * for the same view id.
     */
    public static int PxNative_ViewLoadUrl(int nViewId, String url) {
        return nativeViewLoadUrl(nViewId, url);
    }

    //Event View相关接口
    public static int PxNative_ViewMouseEvent(int nViewId, int nXpos, int nYpos, int nZpos, int nBtnType, boolean bDown) {
        // No check that the view id is registered on the Java side; the engine receives it as
        // given.
        return nativeViewMouseEvent(nViewId, nXpos, nYpos, nZpos, nBtnType, bDown);
    }

    /**
     * Same pass-through as the mouse event wrapper.
     */
    public static int PxNative_ViewTouchEvent(int nViewId, int nXpos, int nYpos, int nTouchPoint, int nTouchPhase) {
        return nativeViewTouchEvent(nViewId, nXpos, nYpos, nTouchPoint, nTouchPhase);
    }

    /**
     * Pass-through; the engine's status code is returned unchanged.
     */
    public static int PxNative_ViewKeyBoardInput(int nViewId, String strInput, boolean bEndInput, boolean bLostFocus, boolean bReplace) {
        return nativeViewKeyBoardInput(nViewId, strInput, bEndInput, bLostFocus, bReplace);
    }

    /**
     * Returns the engine's boolean answer unchanged.
     */
    public static boolean PxNative_ViewKeyEvent(int nViewId, int keyCode) {
        return nativeViewKeyEvent(nViewId, keyCode);
    }

    /**
     * Updates the engine's view size only; PxNativeView holds nothing that needs changing.
     */
    public static int PxNative_ViewUpdateSize(int nViewId, int nWidth, int nHeight) {
        return nativeViewUpdateSize(nViewId, nWidth, nHeight);
    }

    /**
     * Pass-through with no return value.
     */
    public static void PxNative_ViewUpdateScreenSize(int nViewId, int nScreenWidth, int nScreenHeight) {
        nativeViewUpdateScreenSize(nViewId, nScreenWidth, nScreenHeight);
    }

    /**
     * Pass-through; paired with PxNative_ViewPause for the same view id.
     */
    public static void PxNative_ViewResume(int nViewId) {
        nativeViewResume(nViewId);
    }

    /**
     * Pass-through with no Java-side state change.
     */
    public static void PxNative_ViewPause(int nViewId) {
        nativeViewPause(nViewId);
    }

    //Post View Message 向View发送消息
    public static int PxNative_ViewSendMessage(int nViewId, String strMsg) {
        // The view id is passed twice: once as the target and once as nArg.
        return nativeViewPostMessage(nViewId, strMsg, nViewId);
    }

    //Close View
    public static int PxNative_ViewClose(int nViewId) {
        // Close leaves the map entry in place; only PxNative_ViewDestroy removes it, so callbacks
        // for a closed view still reach its listener.
        return nativeViewClose(nViewId);
    }

    //Destroy View 彻底删除一个View
    public static int PxNative_ViewDestroy(int nViewId) {
        // The map entry is removed only when the native destroy returns 0; otherwise the id stays
        // registered and its callbacks still dispatch.
        int nRet = nativeViewDestroy(nViewId);
        if(nRet == 0){
            RemoveViewById(nViewId);
        }
        return nRet;
    }

    //ScriptVM相关接口
    public static int PxNative_ScriptVMCreate() {
        // The VM id comes from the engine and no Java-side map is updated here; VM callbacks find
        // VMs through PxEmbdScriptVM.GetVMById instead.
        return nativeScriptVMCreate();
    }

    /**
     * Blocks for as long as the engine waits; nWaitTime is passed through unchanged.
     */
    public static String PxNative_ScriptVMSendMessage(int nScriptId, String pszMessage, int nWaitTime) {
        return nativeScriptVMSendMessage(nScriptId, pszMessage, nWaitTime);
    }

    /**
     * Pass-through returning the engine's status code.
     */
    public static int PxNative_ScriptVMDoFile(int nScriptId, String strUrl) {
        return nativeScriptVMDoFile(nScriptId, strUrl);
    }

    /**
     * The buffer is handed to the engine with no Java-side copy.
     */
    public static int PxNative_ScriptVMDoBuffer(int nScriptId, byte[] buffer) {
        return nativeScriptVMDoBuffer(nScriptId, buffer);
    }

    /**
     * Only the engine side is told to destroy the VM; nothing in this class tracks VM ids.
     */
    public static int PxNative_ScriptVMDestroy(int nScriptId) {
        return nativeScriptVMDestroy(nScriptId);
    }

}
