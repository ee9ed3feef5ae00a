/*
 * Shows and hides the soft keyboard through the system InputMethodManager, taken from
 * PxEmbeddedMgr's main context, and records whether it was last asked to show.
 */
package com.pelronix.embedded;

import android.content.Context;
import android.os.IBinder;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * @hidden
 */
public class PxSoftInputDef
{
    private boolean                 mShowKeyboard;
    private Context                 mContext;
    /**
     * Static, so every instance shares the same delegate.
     */
    static PxInputDelegate          mInputDelegate;

    public PxSoftInputDef(Context ctx){
        mContext = ctx;
        mShowKeyboard = false;
    }

    public void showInput(PxInputDelegate inputDelegate){
        showInput("", inputDelegate);
    }

    public void showInput(String src,PxInputDelegate inputDelegate){
        showInput(InputType.TYPE_CLASS_TEXT,src,inputDelegate);
    }

    public void showInput(int inputType, String src,PxInputDelegate inputDelegate)
    {
    }

    /**
     * Requests the keyboard with SHOW_IMPLICIT; the flag is set once the request is sent, so
     * IsKeyboardVisible reports the last request, not what is on screen.
     */
    public void showInput(View v) {
        InputMethodManager inputMgr = (InputMethodManager)PxEmbeddedMgr.GetMainContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMgr !=null) {
            PxLog.Log("PxSoftInputDef showInput...");
            inputMgr.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
            mShowKeyboard = true;
        }
    }

    public void hideInput(){

    }

    public void hideInput(IBinder windowToken){
        InputMethodManager inputMgr = (InputMethodManager)PxEmbeddedMgr.GetMainContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMgr !=null) {
            // HIDE_IMPLICIT_ONLY leaves a keyboard that was opened explicitly on screen, but the
            // flag is cleared either way.
            inputMgr.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_IMPLICIT_ONLY);
            mShowKeyboard = false;
        }
    }

    public boolean IsKeyboardVisible(){
        return mShowKeyboard;
    }
}
