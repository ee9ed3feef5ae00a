/*
 * Static entry point that starts the embedded runtime, opens one page at a time and passes its
 * events to a single host callback. PxStartUp hands startup to PxEmbeddedMgr. PxOpenPage, on the
 * main thread, branches on the mode held in PxEmbeddedMgr.g_pxEmbeddedType. In native mode it
 * loads the applet config, picks an HD or plain view from its "isHD" key and gives the view to the
 * host. In engine mode it adds the rect size to the entry query and opens the page through the
 * engine with a forwarding delegate. mIsRunning blocks nested open and shutdown calls, and
 * mPxCallback is cleared on close, failed load or PxShutdown.
 */
package com.pelronix.embedded;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.annotation.Keep;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @hidden
 */
@Keep
public class PxMSDKMgr {

    /**
     * Host-side receiver of page events; only one is held at a time, in mPxCallback.
     */
    public interface PxCallBack {
        void onAddSubView(View view);
        void onLoadComplete(String pszUrl,boolean bSuccess);
        void onMessage(String strMsg);
        void onClose();
    }

    /**
     * Set by PxOpenPage and set to null after a close, a failed load or PxShutdown, which is why
     * the view listener checks it before each call.
     */
    static private PxCallBack    mPxCallback = null;
    /**
     * Relative save location, used as zipSavedPath in both modes and as the folder
     * LoadAppletConfig reads from.
     */
    static private String       pxZipSavedPath = "PxApplication";
    /**
     * Raw config text per applet name, filled only in native mode; opening the same applet again
     * replaces its entry.
     */
    static private Map<String, String> pxAppConfigMap = new HashMap<>();
    /**
     * Busy flag, set while PxOpenPage or PxShutdown runs so that a nested call returns early
     * instead of interleaving with it.
     */
    static private boolean      mIsRunning = false;
    /**
     * Engine page handle from EngineOpenPage; -1 means there is no engine page, and PxShutdown
     * closes a page only when the handle is not -1.
     */
    static private int          pxCoreHandle = -1;

    /**
     * Returns null when the applet has no stored config, the config is empty, the key is null or
     * the text is not valid JSON. Otherwise the text is parsed again on each call, and optString
     * gives "" for a missing key, e.g. {"isHD":true} with key "isHD" gives "true".
     */
    static public String PxGetConfigByKey(String strAppName,String strKey){
        String strValue = null;
        String strConfig = pxAppConfigMap.get(strAppName);
        if (strConfig == null || strConfig.isEmpty() || strKey == null){
            Log.d("pix", "PxGetConfigByKey Error");
            return  null;
        }
        try {
            JSONObject jsonObj = new JSONObject(strConfig);
            strValue = jsonObj.optString(strKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return strValue;
    }

    /**
     * Already busy returns the error type; already started returns the current type without a
     * restart; otherwise it starts with flag 0x10 and returns the type StartUp leaves behind.
     */
    static public PxEmbeddedMgr.PxEmbeddedType PxStartUp(Activity activity) {
        if (mIsRunning) {
            Log.d("pix", "PxStartUp IsRunning");
            return PxEmbeddedMgr.PxEmbeddedType.PxEmbeddedError;
        }
        if (PxEmbeddedMgr.IsStartUp()) {
            Log.d("pix", "PxStartUp IsStartUp");
            return PxEmbeddedMgr.g_pxEmbeddedType;
        }

        Log.d("pix", "PxStartUp");
        PxEmbeddedMgr.StartUp(activity, 0x10);
        return PxEmbeddedMgr.g_pxEmbeddedType;
    }

    static public boolean PxOpenPage(Activity activity,
                                     PxUrlInfo pxUrlInfo,
                                     Rect rect,
                                     PxCallBack pxCallback)  throws Exception {

        // Compares thread identities; called from any other thread, the method throws before
        // touching any state.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new Exception(String.format("PxOpenPage only call in MainThread: %d, but now %d", Looper.getMainLooper().getThread().getId(), Thread.currentThread().getId()));
        }
        if (mIsRunning) {
            Log.d("pix", "PxOpenPage IsRunning");
            return false;
        }
        Log.d("pix", "PxOpenPage");

        // Marked busy before branching; each return below clears the flag again.
        mIsRunning = true;
        if (PxEmbeddedMgr.g_pxEmbeddedType == PxEmbeddedMgr.PxEmbeddedType.PxEmbeddedNative) {
            if (!PxEmbeddedMgr.IsStartUp()) {
                Log.d("pix", "PxOpenPage not StartUp");
                mIsRunning = false;
                return false;
            }
            pxUrlInfo.zipSavedPath = pxZipSavedPath;
            // The config is stored in the map first because PxGetConfigByKey reads only from the
            // map.
            String strAppletConfig = PxEmbeddedMgr.LoadAppletConfig(pxZipSavedPath, pxUrlInfo.appletName);
            pxAppConfigMap.put(pxUrlInfo.appletName,strAppletConfig);
            String isHD = PxGetConfigByKey(pxUrlInfo.appletName,"isHD");
            // Matches "true" in any letter case; a missing key, an empty value or anything else
            // falls through to the plain PxView.
            if(isHD != null && isHD.toLowerCase().equals("true")){
                PxViewHD mPxEmbeddedView = PxEmbeddedMgr.CreatePxViewHD(activity, rect.width(), rect.height());
                // The callback is stored before the page loads, so events posted by the shared
                // listener reach this host.
                mPxCallback = pxCallback;
                mPxEmbeddedView.SetPxListener(mPxViewListener);
                mPxEmbeddedView.PageLoadUrl(pxUrlInfo.presetAssetsPath + "/" + pxUrlInfo.entryName);
                // The host must place the view itself; this method only creates it and starts the
                // load.
                pxCallback.onAddSubView(mPxEmbeddedView);
                mIsRunning = false;
            }else{
                PxView mPxEmbeddedView = PxEmbeddedMgr.CreatePxView(activity, rect.width(), rect.height());
                mPxCallback = pxCallback;
                mPxEmbeddedView.SetPxListener(mPxViewListener);
                mPxEmbeddedView.PageLoadUrl(pxUrlInfo.presetAssetsPath + "/" + pxUrlInfo.entryName);
                pxCallback.onAddSubView(mPxEmbeddedView);
                mIsRunning = false;
            }
            return true;
        } else if (PxEmbeddedMgr.g_pxEmbeddedType == PxEmbeddedMgr.PxEmbeddedType.PxEmbeddedEngine) {
            mPxCallback = pxCallback;
            // The size goes into the query on the caller's own PxUrlInfo. Example: "pages/mv" with
            // a 320x480 rect becomes "pages/mv?width=320&height=480", and "pages/mv?a=1" becomes
            // "pages/mv?a=1&width=320&height=480". Reusing the same object appends the size again.
            if (pxUrlInfo.entryName.contains("?")) {
                pxUrlInfo.entryName = String.format("%s&width=%d&height=%d", pxUrlInfo.entryName, rect.width(), rect.height());
            } else {
                pxUrlInfo.entryName = String.format("%s?width=%d&height=%d", pxUrlInfo.entryName, rect.width(), rect.height());
            }
            // Engine events go straight to the host; a close, or a load with a non-zero error
            // code, drops the callback, shuts the runtime down and resets the handle.
            PxEmbeddedMgr.SetOnEngineMessageDelegate(new PxEmbeddedMgr.EngineCallBack() {
                @Override
                public void onClose(int nViewId) {
                    mPxCallback.onClose();
                    try {
                        mPxCallback = null;
                        PxEmbeddedMgr.ShutDown();
                        pxCoreHandle = -1;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                public void onLoadComplete(int nViewId, String pszUrl, int nErrorCode) {
                    // An error code of zero is reported as success.
                    mPxCallback.onLoadComplete(pszUrl, nErrorCode == 0);
                    if (nErrorCode != 0) {
                        try {
                            mPxCallback = null;
                            PxEmbeddedMgr.ShutDown();
                            pxCoreHandle = -1;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                public void onMessage(int nViewId, String pszMessage) {
                    mPxCallback.onMessage(pszMessage);
                }
            });

            pxUrlInfo.zipSavedPath = pxZipSavedPath;
            // The handle is kept so PxShutdown can close this page later.
            pxCoreHandle = PxEmbeddedMgr.EngineOpenPage(0, pxUrlInfo.zipBundleUrl, pxUrlInfo.zipSavedPath, pxUrlInfo.presetAssetsPath, pxUrlInfo.entryName,pxUrlInfo.appletName);
            mIsRunning = false;
            return true;
        } else {
            // Any other mode, such as error before startup, shuts the runtime down and reports
            // failure.
            PxEmbeddedMgr.ShutDown();
            mIsRunning = false;
            return false;
        }
    }

    /**
     * Order: close the page for the current mode and tell the host, drop the callback, then stop
     * the runtime if it is still started. Returns at once while another open or shutdown is busy.
     */
    static public void PxShutdown() throws Exception {

        // Off the main thread this only logs and goes on.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            Log.d("pix",String.format("PxShutdown only call in MainThread: %d, but now %d", Looper.getMainLooper().getThread().getId(), Thread.currentThread().getId()));
        }
        Log.d("pix", "PxShutdown");
        if (mIsRunning) {
            return;
        }
        mIsRunning = true;
        if (PxEmbeddedMgr.g_pxEmbeddedType == PxEmbeddedMgr.PxEmbeddedType.PxEmbeddedError) {
            Log.d("pix", "PelroNix not Init");
        } else if (PxEmbeddedMgr.g_pxEmbeddedType == PxEmbeddedMgr.PxEmbeddedType.PxEmbeddedNative) {
            // The mode is reset to error in both active branches, so a later PxOpenPage takes the
            // failing branch unless the mode is set again.
            PxEmbeddedMgr.g_pxEmbeddedType = PxEmbeddedMgr.PxEmbeddedType.PxEmbeddedError;
            if (mPxCallback != null)
                mPxCallback.onClose();
        } else if (PxEmbeddedMgr.g_pxEmbeddedType == PxEmbeddedMgr.PxEmbeddedType.PxEmbeddedEngine) {
            PxEmbeddedMgr.g_pxEmbeddedType = PxEmbeddedMgr.PxEmbeddedType.PxEmbeddedError;
            // The host's onClose is called here only when an engine page handle exists.
            if (pxCoreHandle != -1) {
                PxEmbeddedMgr.EngineClosePage(pxCoreHandle);
                if (mPxCallback != null)
                    mPxCallback.onClose();
                pxCoreHandle = -1;
            }
        }
        mPxCallback = null;
        // Checked because the listener or engine delegate may already have shut the runtime down.
        if (PxEmbeddedMgr.IsStartUp()) {
            PxEmbeddedMgr.ShutDown();
        }
        mIsRunning = false;
    }

    /**
     * One listener shared by all native views. Load-complete, message and close events are posted
     * to the main looper with a 1 ms delay, so host callbacks run on the main thread after the
     * current call returns. Other events are ignored, and confirm and prompt return null.
     */
    static private PxViewListener mPxViewListener = new PxViewListener() {
        public void OnViewLoaded(int nCode, String pszMessage) {
        }

        public void OnLoadComplete(final String pszUrl, final int nErrorCode) {

            // On a non-zero error code the host is told of the failure first, and then the
            // callback is dropped and the runtime shut down.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable(){
                public void run(){
                    if(mPxCallback != null)
                        mPxCallback.onLoadComplete(pszUrl,nErrorCode == 0);
                    if (nErrorCode != 0) {
                        try {
                            mPxCallback = null;
                            PxEmbeddedMgr.ShutDown();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, 1);
        }

        @Override
        public void OnInternalError(int error, String msg) {
        }

        public void OnMessage(final String strMsg) {

            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable(){
                public void run(){
                    if(mPxCallback != null)
                        mPxCallback.onMessage(strMsg);
                }
            }, 1);
        }

        public void OnEventOpen(String pszUrl, String pszName, String pszFeatures, Boolean bReplace) {
        }

        public void OnEventAlert(String pszText) {
        }

        public Boolean OnEventConfirm(final String pszMessage) {
            return null;
        }

        @Override
        public String OnEventPrompt(String strText, String pszMessage) {
            return null;
        }

        public void OnEventClose() {
            // The host is notified before the callback is cleared; pxCoreHandle is left alone, as
            // native mode never sets it.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable(){
                public void run(){
                    if(mPxCallback != null)
                        mPxCallback.onClose();
                    try {
                        mPxCallback = null;
                        PxEmbeddedMgr.ShutDown();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1);
        }

        public void OnEventTransform(EPxTransformType eType, int xInfor, int yInfor) {
        }

        @Override
        public void OnActiveInput() {
        }

        @Override
        public void OnDeActiveInput() {
        }

        @Override
        public void OnViewDestroy() {
        }
        @Override
        public void onNeedUpdate(byte[] drawCmdData, int from, int to) {

        }

    };

}
