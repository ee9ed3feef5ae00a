/*
 * Decodes a byte buffer of draw commands into a list of draw items, which OnDraw then replays onto
 * an Android Canvas in order. Items are pooled per command type in a static array of lists shared
 * by all instances. ParseCanvasData and FreeAll hand the current items back to the pool, and
 * getFreeItem reuses a pooled item before building a new one. InitCanvas must run before any
 * parse, because getFreeItem reads the pool for in-range codes without checking that it exists;
 * UninitCanvas drops the pool.
 */
package com.pelronix.embedded;

import android.graphics.Canvas;

import com.pelronix.embedded.PxDrawItem.PxDrawBorder;
import com.pelronix.embedded.PxDrawItem.PxDrawClipPop;
import com.pelronix.embedded.PxDrawItem.PxDrawClipPush;
import com.pelronix.embedded.PxDrawItem.PxDrawFillRect;
import com.pelronix.embedded.PxDrawItem.PxDrawImage;
import com.pelronix.embedded.PxDrawItem.PxDrawItemBase;
import com.pelronix.embedded.PxDrawItem.PxDrawLine;
import com.pelronix.embedded.PxDrawItem.PxDrawRect;
import com.pelronix.embedded.PxDrawItem.PxDrawText;

import java.util.ArrayList;
import java.util.List;

public class  PxCanvas {

    /**
     * Command codes read from the first byte of each record; each code is also the index of its
     * pool list, which AddItemToFreePool picks through the item's Type().
     */
    public static final int EPxDrawCMD_ClipPush   = 0;
    public static final int EPxDrawCMD_ClipPop    = 1;
    public static final int EPxDrawCMD_DrawText   = 2;
    public static final int EPxDrawCMD_DrawRect   = 3;
    public static final int EPxDrawCMD_DrawBorder = 4;
    public static final int EPxDrawCMD_FillRect   = 5;
    public static final int EPxDrawCMD_DrawImage  = 6;
    public static final int EPxDrawCMD_DrawLine   = 7;
    public static final int EPxDrawCMD_Count      = 8;

    /**
     * Items of the last parsed buffer, kept in record order so OnDraw paints them in that order.
     */
    private List<PxDrawItemBase> mListItem = new ArrayList<PxDrawItemBase>();
    
    // 缓存一些绘图数据item，不需要每次新建：
    private static  ArrayList<PxDrawItemBase>  mListFreeItems[] = null;

    /**
     * PxCanvasMgr.Ptr calls this when it first builds its instance, giving one empty list per
     * command code.
     */
    public static void InitCanvas()
    {
        mListFreeItems = new ArrayList[EPxDrawCMD_Count];
        for (int i = 0; i < EPxDrawCMD_Count; i++) 
        {
            mListFreeItems[i] = new ArrayList<PxDrawItemBase>();
        }
    }
    /**
     * A second call does nothing because of the null check; after it, AddItemToFreePool drops
     * items instead of pooling them.
     */
    public static void UninitCanvas()
    {
        if( mListFreeItems != null )
        {
           for(int i=0; i< EPxDrawCMD_Count; i++)
           {
               mListFreeItems[i].clear();
               mListFreeItems[i] = null;
           }
           mListFreeItems = null;
        }
    }

    private void AddItemToFreePool(PxDrawItemBase pxDrawItem)
    {
        if (mListFreeItems != null && mListFreeItems[pxDrawItem.Type()] != null)
        {
            mListFreeItems[pxDrawItem.Type()].add(pxDrawItem);
        }
    }

    /**
     * Empties the list so the next parse starts from no items, while keeping the objects for
     * reuse.
     */
    private void FreeDrawItem()
    {
        for (PxDrawItemBase item: mListItem)
        {
            AddItemToFreePool(item);
        }
        mListItem.clear();
    }

    /**
     * For an unknown code this logs and returns null, which ParseCanvasData treats as a record
     * with no payload.
     */
    private PxDrawItemBase CreateDrawItem(int nType)
    {
        PxDrawItemBase pxDrawItemBase = null;

        switch (nType)
        {
            case EPxDrawCMD_ClipPush:
                pxDrawItemBase = new PxDrawClipPush();
                break;
            case EPxDrawCMD_ClipPop:
                pxDrawItemBase = new PxDrawClipPop();
                break;
            case EPxDrawCMD_DrawText:
                pxDrawItemBase = new PxDrawText();
                break;
            case EPxDrawCMD_DrawRect:
                pxDrawItemBase = new PxDrawRect();
                break;
            case EPxDrawCMD_DrawBorder:
                pxDrawItemBase = new PxDrawBorder();
                break;
            case EPxDrawCMD_FillRect:
                pxDrawItemBase = new PxDrawFillRect();
                break;
            case EPxDrawCMD_DrawImage:
                pxDrawItemBase = new PxDrawImage();
                break;
            case EPxDrawCMD_DrawLine:
                pxDrawItemBase = new PxDrawLine();
                break;
            default:
                PxLog.Error("getFreeItem unkonw type:" + nType);
                break;
        }

        return pxDrawItemBase;
    }
    /**
     * Takes the first pooled item of this type if there is one; out-of-range codes skip the pool
     * and reach CreateDrawItem, which returns null for them.
     */
    private PxDrawItemBase getFreeItem(int nType)
    {
        PxDrawItemBase pxDrawItemBase = null;

        if( 0<=nType && nType < EPxDrawCMD_Count && !mListFreeItems[nType].isEmpty())
        {
            pxDrawItemBase = mListFreeItems[nType].get(0);
            mListFreeItems[nType].remove(0);
        }
        else
        {
            pxDrawItemBase = CreateDrawItem(nType);
        }

        return pxDrawItemBase;
    }
    /**
     * Returns -1 for a null buffer or a span of five bytes or fewer, otherwise 0; old items are
     * pooled only after this check, so a rejected buffer leaves the previous drawing in place.
     */
    public int ParseCanvasData(byte[] drawCmdData, int from, int to)
    {
        int nRet = -1;
        int dataLen = to - from;
        if (drawCmdData == null || dataLen <= 5)
        {
            return nRet;
        }

        FreeDrawItem();

        PxDrawItemBase pxDrawItem = null;
        int nOffset = from + 4; // 跳过前4字节
        int nLen = 0;

        // The loop stops once the offset reaches or passes to, including when a record's length
        // carries it past the end.
        while (to > nOffset)
        {
            nLen = 0;
            // The byte is signed, so codes from 128 to 255 read as negative and end up as unknown
            // commands.
            int nDrawType = drawCmdData[nOffset];

            pxDrawItem = getFreeItem(nDrawType);

            if (pxDrawItem != null)
            {
                mListItem.add(pxDrawItem);
                // The item joins the list before it parses its fields; the loop treats the result
                // as the number of bytes after the code byte.
                nLen = pxDrawItem.UpdateData(drawCmdData, nOffset);
            }
            
            // Example: a record at offset 4 with a 12-byte payload moves the offset to 17; an
            // unknown code gives nLen 0, so parsing resumes at the very next byte.
            nOffset += nLen + 1;
        }
        nRet = 0;

        return nRet;
    }
    public void OnDraw(Canvas canvas)
    {
        for (PxDrawItemBase item: mListItem)
        {
            item.OnDraw(canvas);
        }
    }

    /**
     * After this, OnDraw paints nothing until the next successful parse.
     */
    public void FreeAll()
    {
        FreeDrawItem();
    }
}
