/*
 * Hosts a PxViewCtrl renderer on a TextureView's SurfaceTexture and relays page events to an
 * app-supplied PxViewListener. When the SurfaceTexture becomes available, the view wraps it in a
 * Surface, builds the controller at the view's current size, reloads any URL remembered by
 * PageLoadUrl and installs a touch listener. When the texture is destroyed, the controller is torn
 * down and set to null. Visibility and size changes reach the controller only while it exists. The
 * Page* methods must run on the main thread and return -2 otherwise, and most listener callbacks
 * here forward to mPxViewListener when one is set.
 */
package com.pelronix.embedded;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

@Keep
public class PxViewHD extends TextureView implements TextureView.SurfaceTextureListener, PxViewListener {
    /**
     * App listener, null until SetPxListener is called; every forwarding method checks it, so
     * events that arrive before then are dropped.
     */
    private PxViewListener mPxViewListener = null;
    /**
     * Set true on attach and false in onDestroy; PageLoadUrl calls the controller only while this
     * is true.
     */
    private Boolean mBeViewLoaded = false;
    /**
     * Together with mPreLoadUrl, this remembers the last URL passed to PageLoadUrl so that
     * onCreate can load it once a controller exists; PageClose clears both.
     */
    private Boolean mBePreUrl = false;
    private String mPreLoadUrl = "";
    private PxUrlInfo mPreLoadUrlArg = null;
    /**
     * True from a state save until the next restore, or until the screen turns on.
     */
    private Boolean mBeSaveStatus = false;

    public PxViewHD(@NonNull Context context, int width, int height) {
        super(context);
        this.setSurfaceTextureListener(this);
        // The width and height go straight into ViewGroup.LayoutParams, so MATCH_PARENT and
        // WRAP_CONTENT are accepted as well as pixel sizes.
        setLayoutParams(new ViewGroup.LayoutParams(width, height));
        preCreate();
    }
    public PxViewHD(@NonNull Context context) {
        super(context);
        this.setSurfaceTextureListener(this);
        preCreate();
    }

    public PxViewHD(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.setSurfaceTextureListener(this);
        preCreate();
    }

    public PxViewHD(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setSurfaceTextureListener(this);
        preCreate();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PxViewHD(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.setSurfaceTextureListener(this);
        preCreate();
    }


    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        super.dispatchSaveInstanceState(container);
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
            mBeSaveStatus = false;
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mBeViewLoaded = true;
        // TextureView draws only in a hardware-accelerated window; without one, the listener gets
        // code -1 here instead of the 0 that onSurfaceTextureAvailable sends.
        if (!this.isHardwareAccelerated()) {
            PxLog.Error("PxViewHD Create error do not open HardwareAccelerated,please check to open HardwareAccelerated");
            if (mPxViewListener != null) {
                mPxViewListener.OnViewLoaded(-1, "HardwareAccelerated not open");
            }
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // This and onVisibilityAggregated may both fire for one change, so PxResume or PxPause can
        // run more than once in a row; both are skipped while no controller exists.
        if (visibility == View.VISIBLE) {
            this.onResume();
        } else {
            this.onPause();
        }
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        if (isVisible) {
            this.onResume();
        } else {
            this.onPause();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.onSizeUpdate(w, h, oldw, oldh);
    }

    private SurfaceTexture mSurfaceTexture = null;

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mSurfaceTexture = surface;
        this.onCreate();
        if (mPxViewListener != null) {
            mPxViewListener.OnViewLoaded(0, "success");
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false tells TextureView not to release the SurfaceTexture itself after this
        // callback.
        this.onDestroy();
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // The new size is passed as both the new and the old size; onSizeUpdate forwards only the
        // new one to the controller.
        this.onSizeUpdate(width, height, width, height);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        if (mPxViewCtrl != null) {
            // Keeps the latest texture reference only while a controller exists.
            mSurfaceTexture = surface;
        }
    }


    /**
     * Left empty; the app hears OnViewLoaded from onAttachedToWindow and
     * onSurfaceTextureAvailable, not through this relay.
     */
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
        if (mPxViewCtrl == null) {
            return;
        }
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
        // Without a listener, a confirm is answered false and a prompt gets an empty string.
        if (mPxViewListener != null) {
            return mPxViewListener.OnEventConfirm(pszMessage);
        }
        return false;
    }

    @Override
    public String OnEventPrompt(String strText, String pszMessage) {
        if (mPxViewListener != null) {
            return mPxViewListener.OnEventPrompt(strText, pszMessage);
        }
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

    @Override
    public void OnActiveInput() {

    }

    @Override
    public void OnDeActiveInput() {

    }

    @Override
    public void OnViewDestroy() {
        if (mPxViewListener != null) {
            mPxViewListener.OnViewDestroy();
        }
    }


    private void preCreate() {
        // A non-opaque texture lets content behind the view show through wherever the page draws
        // nothing.
        this.setOpaque(false);
    }

    private void onCreate() {
        // One controller is created per surface; a second call while it exists only reinstalls the
        // touch listener.
        if (mPxViewCtrl == null) {
            Surface mSurface = null;
            if (mSurfaceTexture != null) {
                mSurface = new Surface(mSurfaceTexture);
            }
            // The width and height are the view's laid-out size at this moment; later changes
            // arrive through onSizeUpdate.
            mPxViewCtrl = new PxViewCtrl(this, mSurface, this.getWidth(), this.getHeight());
            if (mBePreUrl) {
                int nRet = mPxViewCtrl.PxLoadUrl(mPreLoadUrl);
                // A failed reload is reported as OnLoadComplete with error code -2, which is a
                // different case from PageLoadUrl's own -2 for the wrong thread.
                if (nRet != 0) {
                    if (mPxViewListener != null) {
                        mPxViewListener.OnLoadComplete(mPreLoadUrl, -2);
                    }
                }
            }
        }
        final PxViewHD pxView = this;
        // Each call replaces the previous touch listener; events go through the private onTouch
        // below.
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                PxLog.Log("PxView onTouch: action:" + event.getAction() + " x:" + event.getX() + " y:" + event.getY());
                return pxView.onTouch(event);
            }
        });
    }

    private void onResume() {
        if (mPxViewCtrl != null) {
            mPxViewCtrl.PxResume();
        }
    }

    private void onSizeUpdate(int w, int h, int oldw, int oldh) {
        if (mPxViewCtrl != null) {
            mPxViewCtrl.PxUpdateSize(w, h);
        }
    }

    private void onPause() {
        if (mPxViewCtrl != null) {
            mPxViewCtrl.PxPause();
        }
    }

    private void onDestroy() {
        if (mPxViewCtrl != null) {
            mPxViewCtrl.PxDestroy();
            // Clearing the reference lets the next onSurfaceTextureAvailable build a fresh
            // controller and reload the remembered URL.
            mPxViewCtrl = null;
        }
        mBeViewLoaded = false;
        // Calls this view's own relay, which passes the destroy on to the app listener.
        this.OnViewDestroy();
    }

    private boolean onTouch(MotionEvent event) {
        // With no controller, the event is still reported as handled.
        boolean bRet = true;
        if (mPxViewCtrl != null) {
            bRet = mPxViewCtrl.PxTouchEvent(event);
        }
        return bRet;
    }


    /**
     * Null until the surface is available and again after onDestroy; every use checks for null
     * first.
     */
    private PxViewCtrl mPxViewCtrl = null;

    public void SetPxListener(PxViewListener pxViewListener) {
        mPxViewListener = pxViewListener;
    }

    /**
     * Returns -2 off the main thread, 1 when the view is not attached or has no controller yet,
     * and otherwise the controller's result. The URL is stored once the thread check passes, so a
     * call made right after construction returns 1, and onSurfaceTextureAvailable later loads that
     * same URL.
     */
    public int PageLoadUrl(String url) {
        if (!PxEbdNative.IsInMainThread()) {
            PxLog.Error("PageLoadUrl must cal InMainThread");
            return -2;
        }
        mBePreUrl = true;
        mPreLoadUrl = url;
        int nRet = -1;
        if (mBeViewLoaded) {
            if (mPxViewCtrl != null) {
                nRet = mPxViewCtrl.PxLoadUrl(url);
                if (nRet != 0) {
                    PxLog.Error("PxView LoadUrl Error ret:" + nRet);
                }
            } else {
                nRet = 1;
                PxLog.Warn("PxView LoadUrl Error not init");
            }
        } else {
            nRet = 1;
        }
        return nRet;
    }

    /**
     * Returns -2 off the main thread and -1 without a controller, in which case the message is not
     * kept; otherwise it returns the controller's result.
     */
    public int PageSendMsg(String msg) {
        if (!PxEbdNative.IsInMainThread()) {
            PxLog.Error("PageSendMsg must cal InMainThread");
            return -2;
        }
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
            PxLog.Error("PageClose must cal InMainThread");
            return -2;
        }
        // The URL is forgotten before the controller check, so a later surface recreation opens no
        // page even when there was nothing to close.
        mBePreUrl = false;
        mPreLoadUrl = "";
        if (mPxViewCtrl != null) {
            int nRet = mPxViewCtrl.PxClose();
            if (nRet != 0) {
                PxLog.Error("PxView PageClose Error ret:" + nRet);
            }
            return nRet;
        } else {
            PxLog.Error("PxView PageClose Error not init");
            return -1;
        }
    }

}
