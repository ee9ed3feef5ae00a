/*
 * Wraps one native view id returned by PxEbdNative.PxNative_ViewCreate. Load, message, touch,
 * resume, size, pause, close and destroy calls are forwarded to the native functions with that id.
 * An id of zero or below means there is no usable native view, either because creation failed or
 * because PxDestroy succeeded. Most calls then log an error and return -1 or false. PxResume and
 * PxPause return silently. Touches are sent either as touch phases with a pointer index or as a
 * single-button mouse event, depending on mBeUseTouch.
 */
package com.pelronix.embedded;

import android.view.MotionEvent;
import android.view.Surface;

/**
 * PxView控制
 */
public class PxViewCtrl {

    //***************PxView ctrl控制*****************

    //PxView在Native层的viewId
    private int mPxNativeViewId = 0;
    //Android Touch对多触点的操作支持
    private boolean mBeUseTouch = false;

    /**
     * A zero size is replaced with 10 before creation, so a view created before layout, with width
     * 0 and height 300, asks native for 10 by 300. Negative sizes are passed through unchanged.
     */
    public PxViewCtrl(PxViewListener pxViewListener, Surface surface, int nWidth, int nHeight) {

        if (nWidth == 0) {
            nWidth = 10;
        }
        if (nHeight == 0) {
            nHeight = 10;
        }
        mPxNativeViewId = PxEbdNative.PxNative_ViewCreate(pxViewListener, surface, nWidth, nHeight, 0);
        if (mPxNativeViewId <= 0) {
            PxLog.Error("PxViewCtrl PxEbdNative PxNative_ViewCreate error mPxNativeViewId:" + mPxNativeViewId);
        }
    }

    public int PxLoadUrl(String url) {
        if (mPxNativeViewId > 0) {
            return PxEbdNative.PxNative_ViewLoadUrl(mPxNativeViewId, url);
        } else {
            PxLog.Error("PxViewCtrl PxLoadUrl error mPxNativeViewId:" + mPxNativeViewId);
            return -1;
        }
    }

    /**
     * 发送自定义消息给PxView
     *
     * @param msg 消息定义
     */
    public int PxSendMsg(String msg) {
        if (mPxNativeViewId > 0) {
            return PxEbdNative.PxNative_ViewSendMessage(mPxNativeViewId, msg);
        } else {
            PxLog.Error("PxViewCtrl PxSendMsg error mPxNativeViewId:" + mPxNativeViewId);
            return -1;
        }
    }


    /**
     * 系统Touch事件传递进行对PxView处理
     *
     * @param event 系统Touch事件对象
     */
    public boolean PxTouchEvent(MotionEvent event) {
        boolean ret = false;
        try {
            int nXpos = 0;
            int nYpos = 0;
            // In this branch the pointer named by getActionIndex supplies the coordinates and
            // index.
            if (mBeUseTouch) { //Android的多触点操作
                int nTouchIndex = event.getActionIndex(); //获取当前按下的触摸点index
                nXpos = (int) event.getX(nTouchIndex);
                nYpos = (int) event.getY(nTouchIndex);

                int nTouchPhase = 0;
                // getAction is compared unmasked, so only the plain down, up, move and cancel
                // values match. Down maps to 0, move to 1, up to 3 and cancel to 4. Any other
                // action, such as a second pointer going down, keeps phase 0.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        nTouchPhase = 0;
                        break;
                    case MotionEvent.ACTION_UP:
                        nTouchPhase = 3;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        nTouchPhase = 1;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        nTouchPhase = 4;
                        break;
                }
                if (mPxNativeViewId > 0) {
                    int nRet = PxEbdNative.PxNative_ViewTouchEvent(mPxNativeViewId, nXpos, nYpos, nTouchIndex, nTouchPhase);
                    // The touch path counts only a positive native result as handled. The mouse
                    // path below also accepts 0.
                    ret = nRet > 0;
                } else {
                    PxLog.Error("PxViewCtrl PxTouchEvent error mPxNativeViewId:" + mPxNativeViewId);
                }
            } else {
                // The mouse path reads only the first pointer. It always sends button type 1 and z
                // 0, with down and move as pressed and up and cancel as released. Any other action
                // is sent as released.
                nXpos = (int) event.getX(0);
                nYpos = (int) event.getY(0);

                int nZpos = 0;
                int nButtonType = 1;
                boolean bDown = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        bDown = true;
                        break;
                    case MotionEvent.ACTION_DOWN:
                        bDown = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        bDown = false;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        bDown = false;
                        break;

                }
                if (mPxNativeViewId > 0) {
                    int nRet = PxEbdNative.PxNative_ViewMouseEvent(mPxNativeViewId, nXpos, nYpos, nZpos, nButtonType, bDown);
                    ret = nRet >= 0;
                } else {
                    PxLog.Error("PxViewCtrl PxTouchEvent error mPxNativeViewId:" + mPxNativeViewId);
                }
            }
            PxLog.Log("PxViewCtrl PxTouchEvent:" + ret + " action:" + event.getAction() + " x:" + event.getX() + " y:" + event.getY());
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return ret;
    }


    public void PxResume() {
        if (mPxNativeViewId > 0) {
            PxEbdNative.PxNative_ViewResume(mPxNativeViewId);
        }
    }

    public void PxUpdateSize(int nWidth, int nHeight) {
        if (mPxNativeViewId > 0) {
            PxEbdNative.PxNative_ViewUpdateSize(mPxNativeViewId, nWidth, nHeight);
        } else {
            PxLog.Error("PxViewCtrl PxUpdateSize error mPxNativeViewId:" + mPxNativeViewId);
        }
    }

    public void PxPause() {
        if (mPxNativeViewId > 0) {
            PxEbdNative.PxNative_ViewPause(mPxNativeViewId);
        }
    }

    public int PxClose() {
        if (mPxNativeViewId > 0) {
            return PxEbdNative.PxNative_ViewClose(mPxNativeViewId);
        } else {
            PxLog.Error("PxViewCtrl PxClose error mPxNativeViewId:" + mPxNativeViewId);
            return -1;
        }
    }

    public int PxDestroy() {
        if (mPxNativeViewId > 0) {
            // The id is cleared only when native destroy returns 0. On failure it is kept, so
            // later calls on this object still target that id.
            int ret = PxEbdNative.PxNative_ViewDestroy(mPxNativeViewId);
            if (ret == 0) {
                mPxNativeViewId = 0;
            }
            return ret;
        } else {
            PxLog.Error("PxViewCtrl PxDestroy error mPxNativeViewId:" + mPxNativeViewId);
            return -1;
        }
    }
}
