package com.pelronix.embedded;

/**
 * Callbacks from a script VM about pages, load results, errors and messages.
 */
public interface PxEbdScriptVMListener {
    //open new script page
    public void OnOpen(String pszKey, String pszClass, String pszName, boolean bShow);
    //close a page
    public void OnClose();
    //load complete of a script page
    public void OnLoadComplete(String pszUri, boolean bSucceed);
    //internal error
    public void OnInternalError(int nErrCode, String pszError);
    //message from VM
    public void OnMessage(String pszMessage);
}
