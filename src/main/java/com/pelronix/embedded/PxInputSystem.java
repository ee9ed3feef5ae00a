/*
 * Routes soft-keyboard activity between native views and the app, and exposes the clipboard.
 * Activation records the target view id, and later keyboard text and key events go back to that
 * view. A registered PxEmbdKeyBoardInputDelegate takes over activation and deactivation; otherwise
 * the view's own listener is notified. Init must run after the main context is set, as StartUp
 * does, and the clipboard calls also read that context.
 */
package com.pelronix.embedded;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

//软键盘的输入相关
public class PxInputSystem {
    /**
     * Target of OnKeyboardInput and OnKeyEvent. It is set on every activation and reset to 0 only
     * on a deactivation that has no delegate.
     */
    private static int mCurrentViewId = 0;
    private static PxEmbdKeyBoardInputDelegate mPxEmbdKeyBoardInputDelegate = null;

    public static final int EPxInputKeyBoard_Default = 0;
    public static final int EPxInputKeyBoard_Number = 1;
    public static final int EPxInputKeyBoard_Password = 2;

    /**
     * Null until Init. While it is null, activation without a delegate still records the view id
     * and returns true but notifies no view.
     */
    static PxSoftInputDef g_SoftInputDef = null;

    static public void Init() {
        g_SoftInputDef = new PxSoftInputDef(PxEmbeddedMgr.GetMainContext());
    }

    static public PxSoftInputDef GetInputManager() {
        return g_SoftInputDef;
    }

    static public void SetInputDelegate(PxEmbdKeyBoardInputDelegate pxEmbdKeyBoardInputDelegate) {
        mPxEmbdKeyBoardInputDelegate = pxEmbdKeyBoardInputDelegate;
    }

    static public boolean OnActivateInput(int nViewId, int nKeyboardType, String strDefaultText, String pszHintText) {
        mCurrentViewId = nViewId;
        if (mPxEmbdKeyBoardInputDelegate != null) {
            // The delegate's answer is returned directly, and the view listener is not called.
            return mPxEmbdKeyBoardInputDelegate.OnActivateInput(nKeyboardType, strDefaultText, pszHintText);
        }

        if (g_SoftInputDef != null) {
            PxNativeView pxNativeView = PxEbdNative.FindViewById(nViewId);
            if (pxNativeView != null && pxNativeView.mPxViewListener != null) {
                pxNativeView.mPxViewListener.OnActiveInput();
            }
        }
        return true;
    }

    static public boolean OnDeativateInput(int nViewId) {
        if (mPxEmbdKeyBoardInputDelegate != null) {
            return mPxEmbdKeyBoardInputDelegate.OnDeativateInput();
        }
        if (g_SoftInputDef != null) {
            PxNativeView pxNativeView = PxEbdNative.FindViewById(nViewId);
            if (pxNativeView != null && pxNativeView.mPxViewListener != null) {
                pxNativeView.mPxViewListener.OnDeActiveInput();
            }
        }
        mCurrentViewId = 0;
        return true;
    }

    /*
         OnKeyboardInput将键盘输入结果传回native
     */
    public static void OnKeyboardInput(String strInput, boolean bEndInput, boolean bLostFocus, boolean bReplace) {
        PxEbdNative.PxNative_ViewKeyBoardInput(mCurrentViewId, strInput, bEndInput, bLostFocus, bReplace);
    }

    public static void OnKeyEvent(int keyCode) {
        PxEbdNative.PxNative_ViewKeyEvent(mCurrentViewId, keyCode);
    }

    /**
     * Returns the first clip item's text, or an empty string when there is no clip, no item or no
     * text. It needs the main context, so it works only once StartUp has set it.
     */
    static public String GetClipboard() {
        ClipboardManager mgr = (ClipboardManager) PxEmbeddedMgr.GetMainContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (mgr != null && mgr.hasPrimaryClip() && mgr.getPrimaryClip().getItemCount() > 0) {
            CharSequence s = mgr.getPrimaryClip().getItemAt(0).getText();
            return s == null ? "" : s.toString();
        }
        return "";
    }

    static public void SetClipboard(String text) {
        ClipboardManager mgr = (ClipboardManager) PxEmbeddedMgr.GetMainContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (mgr != null) {
            // Replaces the whole primary clip with unlabelled plain text.
            mgr.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }
}
