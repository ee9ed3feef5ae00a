/*
 * Implements PxEbdNativeDrawListener. It creates, queries and deletes images and fonts by integer
 * id, passes each query to the matching PxCanvasImage or PxCanvasFont, and logs and returns -1, 0,
 * 0.0f or false when the id is unknown. Ptr builds the single instance on first use and sets up
 * the PxCanvas item pools; Destroy clears the font cache, drops the instance and tears down the
 * pools. Images and fonts take ids from one shared counter with a free list. A static
 * url-to-Typeface map caches loaded faces for PxCanvasFont.LoadFont.
 */
package com.pelronix.embedded;

import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PxCanvasMgr implements PxEbdNativeDrawListener
{
    /**
     * Both lists are searched by a linear scan of ids on every query.
     */
    private  List<PxCanvasImage>   mListImage              = new ArrayList<PxCanvasImage>();
    private  List<PxCanvasFont>    mListFont               = new ArrayList<PxCanvasFont>();
    /**
     * Built during field setup with id 0, which GetFreeId never hands out, and kept out of
     * mListFont, so GetFontById(0) does not return it.
     */
    private  PxCanvasFont          mDefaultFont            = new PxCanvasFont(0, DefaultFontName(), DefaultFontSize(), 200, 0, 0);

    /**
     * Static and keyed by font url, so it outlives the instance until ClearAll empties it.
     */
    private  static  Map<String, Typeface> g_LoadedFont = new HashMap<>();

    private static PxCanvasMgr g_InstanceCanvasMgr = null;
    /**
     * The PxCanvas pools are created only together with the first instance, so this call must
     * precede any canvas parse.
     */
    public  static PxCanvasMgr Ptr()
    {
        if( g_InstanceCanvasMgr == null)
        {
            g_InstanceCanvasMgr = new PxCanvasMgr();
            PxCanvas.InitCanvas();
        }

        return g_InstanceCanvasMgr;
    }
    /**
     * UninitCanvas runs even when no instance exists; a later Ptr builds a fresh instance and
     * fresh pools.
     */
    public static void Destroy()
    {
        if(g_InstanceCanvasMgr != null)
        {
            g_InstanceCanvasMgr.ClearAll();
            g_InstanceCanvasMgr = null;
        }
        PxCanvas.UninitCanvas();
    }

    private  int mBaseId = 0;
    private  List<Integer> mListId  = new ArrayList<>();
    /**
     * Reuses the oldest freed id first, otherwise counts up from 1. Example: creating A and B
     * gives 1 and 2; after deleting A, the next create gets 1 and the one after gets 3.
     */
    private  int GetFreeId()
    {
        if(mListId.size()> 0)
        {
            return mListId.remove(0);
        }

        return ++mBaseId;
    }
    private  void FreeId(int nId)
    {
        mListId.add(nId);
    }

    public  PxCanvasImage  GetImageById(int  nImageId)
    {
        for(PxCanvasImage pxCanvasImage : mListImage)
        {
            if(pxCanvasImage.GetId() == nImageId)
            {
                return pxCanvasImage;
            }
        }

        return null;
    }
    public List<PxCanvasFont> GetAllFont()
    {
        return mListFont;
    }

    public  PxCanvasFont  GetFontById(int nFont)
    {
        for( PxCanvasFont pxCanvasFont: mListFont)
        {
            if( pxCanvasFont.GetId() == nFont )
            {
                return pxCanvasFont;
            }
        }

        return null;
    }
    public  PxCanvasFont  GetDefaultFont()
    {
        return  mDefaultFont;
    }

    /**
     * Only empties the shared Typeface cache; the image and font lists are kept.
     */
    public  void  ClearAll()
    {
        g_LoadedFont.clear();
    }

    public static boolean IsFontLoaded(String url)
    {
        return g_LoadedFont.containsKey(url);
    }
    /**
     * A url that already has a face keeps it, so replacing a face for the same url needs ClearAll
     * first.
     */
    public static void AddLoadedFont(String url, Typeface fontFace)
    {
        if(!IsFontLoaded(url))
        {
            g_LoadedFont.put(url, fontFace);
        }
    }
    public static Typeface GetLoadedFont(String url)
    {
        return g_LoadedFont.get(url);
    }

    /**
     * The new image has no bitmap until InitImageByRawData, so its size reads as 10 by 10 until
     * then.
     */
    @Override
    public int CreateImage(String strImageUrl)
    {
        PxCanvasImage pxCanvasImage = new PxCanvasImage(GetFreeId(), strImageUrl);
        mListImage.add(pxCanvasImage);

        return  pxCanvasImage.GetId();
    }
    /**
     * Passes on PxCanvasImage's result, which is 0 for any data, or returns -1 when the id is
     * unknown.
     */
    @Override
    public  int InitImageByData(int nImageId, byte[] imageData)
    {
        PxCanvasImage pxCanvasImage = GetImageById(nImageId);
        if( pxCanvasImage != null )
        {
            return pxCanvasImage.InitImageByData(imageData);
        }
        PxLog.Error("InitImageByData error not found image: " + nImageId);

        return  -1;
    }
    /**
     * Returns 1 once the bitmap is filled, or -1 for an unknown id.
     */
    @Override
    public  int InitImageByRawData(int nImageId, int nWidth, int nHeight, int nImageFlag, int pixelFormat, byte[] imageData)
    {
        PxCanvasImage pxCanvasImage = GetImageById(nImageId);
        if( pxCanvasImage != null )
        {
            return pxCanvasImage.InitImageByRawData(nWidth,nHeight,nImageFlag,pixelFormat,imageData);
        }
        PxLog.Error("InitImageByRawData error not found image: " + nImageId);

        return  -1;
    }
    @Override
    public  int  UpdateImage(int nImageId, int pixelFormat, byte[] imageData)
    {
        PxCanvasImage pxCanvasImage = GetImageById(nImageId);
        if( pxCanvasImage != null )
        {
            return pxCanvasImage.UpdateImage(pixelFormat,imageData);
        }
        PxLog.Error("UpdateImage error not found image: " + nImageId);

        return  -1;
    }
    @Override
    public  boolean  IsImageExternal(int nImageId)
    {
        PxCanvasImage pxCanvasImage = GetImageById(nImageId);
        if( pxCanvasImage != null )
        {
            return pxCanvasImage.IsImageExternal();
        }
        PxLog.Error("IsImageExternal error not found image: " + nImageId);

        return  false;
    }
    @Override
    public  int  GetImageWidth(int nImageId)
    {
        PxCanvasImage pxCanvasImage = GetImageById(nImageId);
        if( pxCanvasImage != null )
        {
            return pxCanvasImage.GetImageWidth();
        }
        PxLog.Error("GetImageWidth error not found image: " + nImageId);

        return  0;
    }
    @Override
    public  int  GetImageHeight(int nImageId)
    {
        PxCanvasImage pxCanvasImage = GetImageById(nImageId);
        if( pxCanvasImage != null )
        {
            return pxCanvasImage.GetImageHeight();
        }
        PxLog.Error("GetImageHeight error not found image: " + nImageId);

        return  0;
    }
    /**
     * The id goes back to the free list before the bitmap is recycled, so the next CreateImage or
     * CreateFont may receive it.
     */
    @Override
    public  boolean  DeleteImage(int nImageId)
    {
        PxCanvasImage pxCanvasImage = GetImageById(nImageId);
        if( pxCanvasImage != null )
        {
            FreeId(pxCanvasImage.GetId());
            pxCanvasImage.Clear();
            mListImage.remove(pxCanvasImage);

            return true;
        }
        PxLog.Error("GetImageHeight error not found image: " + nImageId);

        return  false;
    }

    /**
     * Each call makes a new font with its own id even when name, size and style repeat an existing
     * font; only the base face loaded from a url is shared through the cache.
     */
    @Override
    public  int  CreateFont(String fontName, int nFontSize, int nWeight, int unDecoration, int nItalic)
    {
        PxCanvasFont pxCanvasFont = new PxCanvasFont(GetFreeId(), fontName, nFontSize, nWeight, unDecoration, nItalic);
        mListFont.add(pxCanvasFont);

        return pxCanvasFont.GetId();
    }
    /**
     * This and the metric queries below log and return 0 for an unknown id.
     */
    @Override
    public  int  GetFontHeight(int nFontId)
    {
        PxCanvasFont pxCanvasFont = GetFontById(nFontId);
        if(pxCanvasFont != null)
        {
            return pxCanvasFont.GetFontHeight();
        }
        PxLog.Error("GetFontHeight error not found font: " + nFontId);

        return  0;
    }
    @Override
    public  int  GetFontAscent(int nFontId)
    {
        PxCanvasFont pxCanvasFont = GetFontById(nFontId);
        if(pxCanvasFont != null)
        {
            return pxCanvasFont.GetFontAscent();
        }
        PxLog.Error("GetFontAscent error not found font: " + nFontId);

        return  0;
    }
    @Override
    public  int  GetFontDescent( int nFontId )
    {
        PxCanvasFont pxCanvasFont = GetFontById(nFontId);
        if(pxCanvasFont != null)
        {
            return pxCanvasFont.GetFontDescent();
        }
        PxLog.Error("GetFontDescent error not found font: " + nFontId);

        return  0;
    }
    @Override
    public  int  GetFontXHeight( int nFontId )
    {
        PxCanvasFont pxCanvasFont = GetFontById(nFontId);
        if(pxCanvasFont != null)
        {
            return pxCanvasFont.GetFontXHeight();
        }
        PxLog.Error("GetFontXHeight error not found font: " + nFontId);

        return  0;
    }
    @Override
    public  boolean  GetFontDrawSpaces(int nFontId)
    {
        PxCanvasFont pxCanvasFont = GetFontById(nFontId);
        if(pxCanvasFont != null)
        {
            return pxCanvasFont.GetFontDrawSpaces();
        }
        PxLog.Error("GetFontDrawSpaces error not found font: " + nFontId);

        return  false;
    }

    /**
     * Frees the id and drops the font, but faces cached by url stay in the shared map.
     */
    @Override
    public  boolean  DeleteFont(int  nFontId)
    {
        PxCanvasFont pxCanvasFont = GetFontById(nFontId);
        if( pxCanvasFont != null )
        {
            FreeId(pxCanvasFont.GetId());
            pxCanvasFont.Clear();
            mListFont.remove(pxCanvasFont);

            return true;
        }
        PxLog.Error("GetImageHeight error not found font: " + nFontId);

        return  false;
    }

    /**
     * Passes the family and source to PxEmbeddedMgr, then loads the source into the url cache; a
     * remote source not yet on disk only starts its download here. The result is true whatever the
     * load did.
     */
    @Override
    public boolean RegFont(String fontFamily, String fontSrc, String fontWeight, String fontStyle)
    {
        PxEmbeddedMgr.AddNativeFontByPath(fontFamily, fontSrc, false);
        PxCanvasFont.LoadFont(fontFamily, fontSrc);
        return true;
    }
    @Override
    public  float  TextWidth(int nFontId, String strText)
    {
        PxCanvasFont pxCanvasFont = GetFontById(nFontId);
        if( pxCanvasFont != null)
        {
            return pxCanvasFont.TextWidth(strText);
        }
        PxLog.Error("TextWidth error not found font: " + nFontId);

        return  0.0f;
    }
    /**
     * Converts at 0.75 points per pixel, dividing and truncating: 12 pt gives 16 and 10 pt gives
     * 13.
     */
    @Override
    public  int   PtToPix(int nPt)
    {
        return (int)(nPt/0.75);
    }
    @Override
    public  int  DefaultFontSize()
    {
        return 16;
    }
    @Override
    public String DefaultFontName()
    {
        return "default";
    }
}
