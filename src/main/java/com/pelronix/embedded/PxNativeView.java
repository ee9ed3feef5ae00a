/*
 * Holds a canvas id, zero until assigned, and the listener given at construction.
 */
package com.pelronix.embedded;

/**
 * @hidden
 */
public class PxNativeView {
    public int              mCanvasId = 0;
    public PxViewListener   mPxViewListener;

    public PxNativeView(PxViewListener pxViewListener){
        mPxViewListener = pxViewListener;
    }
}
