/*
 * Holds one image as an Android Bitmap built from raw pixel data, four bytes per pixel in r, g, b,
 * a order, keyed by an id from PxCanvasMgr. InitImageByRawData sizes the bitmap and a matching int
 * buffer, converts each pixel with PxDrawUtil.GetColor and copies the buffer in. UpdateImage
 * repeats the conversion into the same buffer and bitmap. Clear recycles the bitmap, after which
 * the size queries fall back to 10.
 */
package com.pelronix.embedded;

import android.graphics.Bitmap;

public class PxCanvasImage
{    
    private Bitmap  mBitmap  = null; 
    private int     mImageId = 0;
    private int[]   mColorBuffer;
    private int     mWidth;
    private int     mHeight;
    
    public  PxCanvasImage(int nId, String strUrl)
    {
        mImageId = nId;
    }
    
    public   String   ImageUrl()
    {
        return "";
    }
    public   int   GetId()
    {
        return mImageId;
    }
    public   int   GetImageWidth()
    {
        if(mBitmap != null)
        {
           return mBitmap.getWidth();
        }

        return 10;
    }
    public   int   GetImageHeight()
    {
        if(mBitmap != null)
        {
           return mBitmap.getHeight();
        }

        return 10;
    }
    public  Bitmap    GetBitmap()
    {
        return  mBitmap;
    }
    public   int   InitImageByData(byte[] imageData)
    {
        return 0;
    }

    /**
     * imageData must hold at least width*height*4 bytes; e.g. a 2x3 image reads 24 bytes into 6
     * ints, and i/4 maps each four-byte group to its pixel slot.
     */
    public int  InitImageByRawData(int nWidth, int nHeight, int nImageFlag, int nPixelFormat, byte[] imageData)
    {
        mWidth             = nWidth;
        mHeight            = nHeight;

        mColorBuffer = new int[mWidth * mHeight];

        mBitmap = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
        mBitmap.setHasAlpha(true);

        int size = mWidth * mHeight * 4;

        byte r;
        byte g;
        byte b;
        byte a;
        int color;

        for( int i = 0 ; i < size; i+=4 )
        {
            r = imageData[i];
            g = imageData[i + 1];
            b = imageData[i + 2];
            a = imageData[i + 3];
            color = PxDrawUtil.GetColor(r,g,b,a);
            mColorBuffer[i/4] = color;
        }
        mBitmap.setPixels(mColorBuffer, 0 , mWidth, 0, 0, mWidth, mHeight);

        if( mBitmap != null )
        {
            return 1;
        }

        return 0;
    }

    /**
     * Needs an earlier InitImageByRawData and no Clear since, because it reuses that call's
     * buffer, sizes and bitmap; the new data must match those sizes.
     */
    public int   UpdateImage(int nPixelFormat, byte[] imageData)
    {
        int  size = mWidth * mHeight * 4;
        byte r;
        byte g;
        byte b;
        byte a;
        int color;

        for( int i = 0 ; i < size; i+=4 )
        {
            r = imageData[i];
            g = imageData[i + 1];
            b = imageData[i + 2];
            a = imageData[i + 3];
            color = PxDrawUtil.GetColor(r,g,b,a);
            mColorBuffer[i/4] = color;
        }
        mBitmap.setPixels(mColorBuffer, 0 , mWidth, 0, 0, mWidth, mHeight);

        if( mBitmap != null )
        {
            return 1;
        }

        return 0;
    }

    public   Boolean   IsImageExternal()
    {
        return false;
    }
    
    public  void  Clear()
    {
        if ((mBitmap != null) && (!mBitmap.isRecycled()))
        {
            mBitmap.recycle();
            mBitmap = null;
        }
    }
}
