/*
 * Hosts a natively driven page inside an Android View. On attach it creates a PxCanvas and a
 * PxViewCtrl, passing itself as the listener for the native view, and loads any URL queued earlier
 * by PageLoadUrl. Visibility changes map to resume and pause. Detaching destroys the native side
 * unless instance state was saved first. onNeedUpdate hands drawing command bytes to PxCanvas and
 * invalidates, so onDraw replays them. The input callbacks show or hide the soft keyboard on a
 * PxEditText, and most other events are forwarded to the listener set by SetPxListener. The public
 * Page methods refuse to run off the main thread.
 */
package com.pelronix.embedded;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

@Keep
public class PxView extends View implements PxViewListener {

    /**
     * Only this constructor creates the edit text and sets layout parameters. The other
     * constructors leave mEditText null, so OnActiveInput returns early for views built from XML.
     */
    public PxView(Context context, int nPxWidth, int nPxHeight) {
        super(context);

        //EditText弹出功能
        {
            mEditText = new PxEditText(context);
            // The context must be an Activity whose decor view is a FrameLayout, or these casts
            // throw ClassCastException.
            View decorView = ((Activity) context).getWindow().getDecorView();
            FrameLayout frameLayout = (FrameLayout) decorView;
            frameLayout.addView(mEditText);
        }

        setLayoutParams(new ViewGroup.LayoutParams(nPxWidth, nPxHeight));
    }

    public PxView(Context context) {
        super(context);
    }

    public PxView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PxView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PxView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    //用于保存状态，避免重复Destroy
    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        super.dispatchSaveInstanceState(container);
        // While this flag is true, onDetachedFromWindow skips onDestroy, so the native view
        // survives a detach that follows saving state. dispatchRestoreInstanceState, a screen
        // turning on, or onResume with a live controller clears it again.
        mBeSaveStatus = true;
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        super.dispatchRestoreInstanceState(container);
        mBeSaveStatus = false;
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        if (screenState == View.SCREEN_STATE_ON) {
            //屏幕重新点亮时清除保存状态
            mBeSaveStatus = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Destroy when state was not saved, or when the hosting Activity is already destroyed even
        // though state was saved. Otherwise the native view would outlive its Activity.
        if (!mBeSaveStatus || (getContext() instanceof Activity && ((Activity) getContext()).isDestroyed())) {
            //未保存状态时才销毁，Activity已销毁时也销毁
            onDestroy();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onCreate builds the canvas and controller only when they are null. Re-attaching after a
        // saved-state detach therefore reuses the existing native view and only resumes it.
        onCreate();
        onResume();
    }

    // 用来监控 onResume/onPause 状态
    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // This callback and onVisibilityAggregated can both fire for one change. onResume and
        // onPause may therefore run more than once, and each call is forwarded to the native view.
        if (visibility == View.VISIBLE) {
            onResume();
        }
        else {
            onPause();
        }
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        if (isVisible) {
            onResume();
        }
        else {
            onPause();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The layout change listener also pushes getWidth and getHeight, so a resize usually
        // reaches the native view twice with the same size.
        onSizeUpdate(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // mPxCanvas stays null until the first attach, so draws before then only paint the base
        // View.
        if(mPxCanvas != null)
        {
            mPxCanvas.OnDraw(canvas);
        }
    }

    //*****************PxViewListener回调处理********************
    @Override
    public void OnViewLoaded(int nCode, String msg) {
    }

    @Override
    public void OnLoadComplete(String pszUrl, int nErrorCode) {
        if (mPxViewListener != null) {
            mPxViewListener.OnLoadComplete(pszUrl, nErrorCode);
        }
    }

    @Override
    public void OnInternalError(int error, String msg) {
        if (mPxViewListener != null) {
            mPxViewListener.OnInternalError(error, msg);
        }
    }

    @Override
    public void OnMessage(String strMsg) {
        if (mPxViewListener != null) {
            mPxViewListener.OnMessage(strMsg);
        }
    }

    @Override
    public void onNeedUpdate(byte[] drawCmdData, int from, int to) {
        // Invalidation happens even without a canvas. onDraw then skips replay because mPxCanvas
        // is null.
        if (mPxCanvas != null) {
            mPxCanvas.ParseCanvasData(drawCmdData, from, to);
        }
        this.invalidate();//刷新画布，响应OnDraw
    }

    @Override
    public void OnEventOpen(String pszUrl, String pszName, String pszFeatures, Boolean bReplace) {
        if (mPxViewListener != null) {
            mPxViewListener.OnEventOpen(pszUrl, pszName, pszFeatures, bReplace);
        }
    }

    @Override
    public void OnEventAlert(String pszText) {
        if (mPxViewListener != null) {
            mPxViewListener.OnEventAlert(pszText);
        }
    }

    @Override
    public Boolean OnEventConfirm(String pszMessage) {
        if (mPxViewListener != null) {
            return mPxViewListener.OnEventConfirm(pszMessage);
        }
        // Without an external listener a confirm is treated as declined.
        return false;
    }

    @Override
    public String OnEventPrompt(String strText, String pszMessage) {
        if (mPxViewListener != null) {
            return mPxViewListener.OnEventPrompt(strText, pszMessage);
        }
        // Without an external listener a prompt answers with an empty string.
        return "";
    }

    @Override
    public void OnEventClose() {

        if (mPxViewListener != null) {
            mPxViewListener.OnEventClose();
        }
    }

    @Override
    public void OnEventTransform(EPxTransformType eType, int xInfor, int yInfor) {
        if (mPxViewListener != null) {
            mPxViewListener.OnEventTransform(eType, xInfor, yInfor);
        }
    }

    ////////编辑控件输入处理//////////////////////////////////////////////////////
    @Override
    public void OnActiveInput() { //激活输入控件
        PxLog.Log("PxView OnActiveInput...");
        // Null for views made by the XML constructors, and after OnViewDestroy has disposed it.
        if (mEditText == null) {
            return;
        }
        mEditText.requestFocus();
        PxInputSystem.GetInputManager().showInput(mEditText);
    }

    @Override
    public void OnDeActiveInput() { //关闭输入控件
        PxLog.Log("PxView OnDeActiveInput...");
        // Hiding is attempted only when the input manager reports the keyboard as visible. Focus
        // is cleared only in that case too.
        if (PxInputSystem.GetInputManager().IsKeyboardVisible()) {
            PxInputSystem.GetInputManager().hideInput(this.getWindowToken());
            if (mEditText != null) {
                mEditText.clearFocus();
            }
        }
    }

    @Override
    public void OnViewDestroy() {
        if (mPxViewListener != null) {
            mPxViewListener.OnViewDestroy();
        }
        // The edit text is disposed and not recreated, so after a destroy and re-attach
        // OnActiveInput returns early.
        if (mEditText != null) {
            mEditText.Dispose();
            mEditText = null;
        }
    }
    //*****************PxViewListener回调处理end********************


    ///*****************PxView管理处理********************
    private void onCreate() {
        if (mPxCanvas == null) {
            mPxCanvas = new PxCanvas();
        }
        if (mPxViewCtrl == null) {

            // No Surface is passed, and the size is whatever the view has at attach time.
            // PxViewCtrl replaces a zero width or height with 10, and later size updates correct
            // it.
            mPxViewCtrl = new PxViewCtrl(this, null, getWidth(), getHeight());

            // A URL queued by PageLoadUrl before loading, or remembered from an earlier load, is
            // loaded here. This also reloads the last page after a destroy and re-attach, unless
            // PageClose cleared it. A nonzero result reaches the listener as OnLoadComplete with
            // code -2.
            if (this.mBePreUrl) {
                int ret = mPxViewCtrl.PxLoadUrl(this.mPreLoadUrl);
                if (ret != 0) {
                    if (mPxViewListener != null) {
                        mPxViewListener.OnLoadComplete(mPreLoadUrl, -2);
                    }
                }
            }
            // Set even if native creation failed. PageLoadUrl then calls the controller, which
            // returns -1 for an invalid native id.
            mBeViewLoaded = true;
            final PxView view = this;
            mOnLayoutChangeListener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    view.onLayoutView();
                }
            };
            this.addOnLayoutChangeListener(mOnLayoutChangeListener);
            // Touches go through this listener into onTouch, which passes them to the controller.
            this.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    PxLog.Log("PxView onTouch: action:" + event.getAction() + " x:" + event.getX() + " y:" + event.getY());
                    return view.onTouch(event);
                }
            });

            if (mPxViewListener != null) {
                // The external listener hears OnViewLoaded only from here. The PxViewListener
                // override on this class is empty.
                mPxViewListener.OnViewLoaded(0, "success");
            }
        }
    }

    private void onResume() {
        if (mPxViewCtrl != null) {
            mPxViewCtrl.PxResume();
            // Resuming with a live controller clears the saved-state flag, so a later detach
            // destroys the view again.
            mBeSaveStatus = false;
        }
    }


    public void onLayoutView() { //view大小改变时，通知Native层更新尺寸
        if (mPxViewCtrl != null) {
            mPxViewCtrl.PxUpdateSize(getWidth(), getHeight());
        }
    }

    private void onSizeUpdate(int w, int h, int oldw, int oldh) { //view大小改变时，通知Native层更新尺寸
        if (mPxViewCtrl != null) {
            mPxViewCtrl.PxUpdateSize(w, h);
        }
    }

    private void onPause() {
        if (mPxViewCtrl != null) {
            mPxViewCtrl.PxPause();
        }
    }

    /**
     * The controller is dropped even if PxDestroy returns nonzero. The canvas is emptied with
     * FreeAll but kept for reuse on the next attach.
     */
    private void onDestroy() {
        if (mPxViewCtrl != null) {
            mPxViewCtrl.PxDestroy();
            mPxViewCtrl = null;
            // Removed only while a controller exists, which matches when onCreate added it.
            this.removeOnLayoutChangeListener(mOnLayoutChangeListener);
        }
        if(mPxCanvas != null)
        {
            mPxCanvas.FreeAll();
        }
        this.mBeViewLoaded = false;

        this.OnViewDestroy();
    }

    private boolean onTouch(MotionEvent event) {
        // With no controller, touches are still reported as consumed.
        boolean bRet = true;
        if (mPxViewCtrl != null) {
            bRet = mPxViewCtrl.PxTouchEvent(event);
        }
        return bRet;
    }

    ///*****************PxView管理处理end********************


    ///*****************PxView逻辑处理********************

    private Boolean mBeViewLoaded = false;
    private Boolean mBePreUrl = false;
    private String mPreLoadUrl = "";
    private boolean mStrictMode = false;

    //页面URL参数设置
    private PxUrlInfo mPreLoadUrlArg = null;

    private PxViewListener mPxViewListener = null;
    private PxCanvas mPxCanvas = null;

    private Boolean mBeSaveStatus = false;

    //EditText弹出功能
    private PxEditText mEditText = null;

    //PxView Native对象，在onCreate中创建
    private PxViewCtrl mPxViewCtrl = null;
    private View.OnLayoutChangeListener mOnLayoutChangeListener = null;


    public void SetPxListener(PxViewListener pxViewListener) {
        mPxViewListener = pxViewListener;
    }

    /**
     * Returns -2 off the main thread. It returns 1 when the view is not yet loaded and the URL is
     * only queued for onCreate. It returns -1 when the view is loaded but has no controller, and
     * otherwise the native load result, where 0 means success. In each case except -2 the URL is
     * remembered and reloaded on the next onCreate.
     */
    public int PageLoadUrl(String url) {
        if (!PxEbdNative.IsInMainThread()) {
            PxLog.Error("PageLoadUrl must cal InMainThread");
            return -2;
        }
        int nRet = -1;
        // mBeViewLoaded is true between onCreate and onDestroy. Before the first attach, or after
        // a destroy, the URL is only stored.
        if (this.mBeViewLoaded) {
            if (mPxViewCtrl != null) {
                mBePreUrl = true;
                mPreLoadUrl = url;
                mStrictMode = false;

                nRet = mPxViewCtrl.PxLoadUrl(url);
                if (nRet != 0) {
                    PxLog.Error("PxView LoadPage Error ret:" + nRet);
                }
            } else {
                PxLog.Error("PxView LoadPage Error not init");
            }
        } else {
            mBePreUrl = true;
            mPreLoadUrl = url;
            mStrictMode = false;

            nRet = 1;
        }
        return nRet;
    }

    public int PageSendMsg(String msg) {
        if (!PxEbdNative.IsInMainThread()) {
            PxLog.Error("PageSendMsg must cal InMainThread");
            return -2;
        }
        // Messages need a live controller and are not queued. Before attach or after destroy this
        // returns -1.
        if (mPxViewCtrl != null) {
            int nRet = mPxViewCtrl.PxSendMsg(msg);
            if (nRet != 0) {
                PxLog.Error("PxView PageSendMsg Error ret:" + nRet);
            }
            return nRet;
        } else {
            PxLog.Error("PxView PageSendMsg Error not init");
            return -1;
        }
    }

    public int PageClose() {
        if (!PxEbdNative.IsInMainThread()) {
            PxLog.Error("PageLoadUrl must cal InMainThread");
            return -2;
        }
        // Clearing the queued URL keeps a later re-attach from reopening the closed page.
        mBePreUrl = false;
        mPreLoadUrl = "";
        mStrictMode = false;
        if (mPxViewCtrl != null) {
            int nRet = mPxViewCtrl.PxClose();
            if (nRet != 0) {
                PxLog.Error("PxView PageClose Error ret:" + nRet);
            } else { //判断是否Close成功了, 成功了就是去除掉显示
                if(mPxCanvas != null)
                {
                    mPxCanvas.FreeAll();
                }
                this.invalidate();
            }
            return nRet;
        } else {
            PxLog.Error("PxView PageClose Error not init");
            return -1;
        }
    }
}
