/*
 * Declares the callbacks a PxViewHD user implements: view load and destroy, page load results,
 * errors and messages, and page requests to open, alert, confirm, prompt, close or transform.
 * PxViewHD implements it too and relays most of them.
 */
package com.pelronix.embedded;

public interface PxViewListener {

    void OnViewLoaded(int nCode, String msg);

    void OnViewDestroy();

    void OnLoadComplete(String pszUrl, int nErrorCode);

    void OnInternalError(int error, String msg);

    void OnMessage(String strMsg);

    void onNeedUpdate(byte[] drawCmdData, int from, int to);

    void OnEventOpen(String pszUrl, String pszName, String pszFeatures, Boolean bReplace);

    void OnEventAlert(String pszText);

    Boolean OnEventConfirm(String pszMessage);

    String OnEventPrompt(String strText, String pszMessage);

    void OnEventClose();

    void OnEventTransform(EPxTransformType eType, int xInfor, int yInfor);

    void OnActiveInput();

    void OnDeActiveInput();

}
