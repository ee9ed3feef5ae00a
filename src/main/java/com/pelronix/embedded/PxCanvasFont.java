package com.pelronix.embedded;

import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextPaint;

import java.io.File;

public class PxCanvasFont
{
    
    /**
     * DEFAULT_NAME is the font name that loads the app's default font path; the prefixes choose
     * the loading branch in LoadFont.
     */
    private  static final  String DEFAULT_NAME    = "default";
    private  static final  String ASSET_PREFIX    = "asset://";
    private  static final  String HTTP_PREFIX     = "http://";
    private  static final  String HTTPS_PREFIX    = "https://";

    private TextPaint       mFontPaint      = new TextPaint();

    private String          mFontName       = DEFAULT_NAME;
    /**
     * Ids from PxCanvasMgr.GetFreeId start at 1, so 0 marks the manager's default font or a font
     * after Clear.
     */
    private int             mFontId         = 0;    
    private int             mFontSize       = 16;
    /**
     * Holds the weight as the constructor left it, clamped only from Android P on, for reuse by
     * RefreshTypeFace.
     */
    private int             mFontWeight     = 300;
    private boolean         mItalic         = false;

    /**
     * Typeface.create with a numeric weight and italic flag exists from API 28 (Android P); older
     * versions only offer the four fixed styles.
     */
    private boolean      SupportCustomTypeFace()
    {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P);
    }

    private static Typeface LoadFontAssetByPath(String fontPath)
    {
        AssetManager AssetMgr = PxEmbeddedMgr.GetMainContext().getAssets();
        return Typeface.createFromAsset(AssetMgr, fontPath.substring(ASSET_PREFIX.length()));
    }

    private static boolean IsLocalFile(String url)
    {
        return url.startsWith(ASSET_PREFIX);
    }

    private static boolean IsRemoteFile(String url)
    {
        return url.startsWith(HTTP_PREFIX) || url.startsWith(HTTPS_PREFIX);
    }

    private static String GetCachePathForUrl(String url)
    {
        String[] tokens = url.split("/");
        if(tokens.length > 1)
        {
            String fontName = tokens[tokens.length - 1];
            String path = PxEmbeddedMgr.GetCachePath() + File.separator + "font" + File.separator + fontName;
            File fontFile = new File(path);
            if (fontFile.exists())
            {
                return path;
            }
        }
        return "";
    }

    private static boolean IsFontInCache(String url)
    {
        String path = GetCachePathForUrl(url);
        return !path.isEmpty();
    }

    /**
     * Results are cached per url in PxCanvasMgr, and the first face stored for a url wins. The
     * default face returned while a download runs is not cached, so later calls check the disk
     * again.
     */
    public static Typeface LoadFont(String fontFamily, String url)
    {
        if(PxCanvasMgr.IsFontLoaded(url))
        {
            return PxCanvasMgr.GetLoadedFont(url);
        }

        if (IsLocalFile(url))
        {
            PxCanvasMgr.AddLoadedFont(url, LoadFontAssetByPath(url));
        }
        else if(IsRemoteFile(url))
        {
            if(!IsFontInCache(url))
            {
                // 下载后会更新
                RemoteFileDownloadTask task = new RemoteFileDownloadTask(fontFamily);
                task.execute(url);

                return Typeface.DEFAULT;
            }
            // The file is on disk, so it is loaded and cached, and later calls skip the disk
            // check.
            PxCanvasMgr.AddLoadedFont(url, Typeface.createFromFile(GetCachePathForUrl(url)));
        }
        else
        {
            // Any other scheme or plain path maps to the default face, and that mapping is cached
            // for the url.
            PxCanvasMgr.AddLoadedFont(url, Typeface.DEFAULT);
        }
        return PxCanvasMgr.GetLoadedFont(url);
    }

    /**
     * fontName must be non-null because equals is called on it. A registered custom font for the
     * name is used first; otherwise the base face is the one loaded from the default font path.
     */
    public PxCanvasFont(int nFontid, String fontName, int nFontSize, int nWeight, int unDecoration, int nItalic)
    {
        mFontId = nFontid;
        mFontSize = nFontSize;
        mFontName = fontName;
        mFontPaint.setTextSize(nFontSize);
        mFontPaint.setAntiAlias(true);

        Typeface face = null;
        Typeface defaultFace = null;

        // defaultFace stays null for any other name, so such a name with no registered custom font
        // passes a null base face to Typeface.create.
        boolean isDefault = fontName.equals(DEFAULT_NAME);

        // 优先使用默认字体
        if(isDefault)
        {
            String defaultFontPath = PxEmbeddedMgr.GetDefaultFontPath();
            defaultFace = LoadFont(fontName, defaultFontPath);
        }

        // Only the value 1 means italic; every other value draws upright.
        boolean isItalic = nItalic == 1;

        if(SupportCustomTypeFace())
        {
            // The clamp runs on this branch only: 1200 becomes 1000, -5 becomes 100 rather than 0,
            // and 0 passes unchanged.
            if( nWeight > 1000)
            {
                PxLog.Warn("PxCanvasFont nWeight more 1000, to 1000");
                nWeight = 1000;
            }
            else if( nWeight < 0 )
            {
                PxLog.Warn("PxCanvasFont nWeight less 0, to 100");
                nWeight = 100;
            }

            if(PxEmbeddedMgr.HasCustomFont(fontName))
            {
                String path = PxEmbeddedMgr.GetCustomFontPath(fontName);
                face = Typeface.create(LoadFont(fontName, path), nWeight, isItalic);
            }
            else
            {
                face = Typeface.create(defaultFace, nWeight, isItalic);
            }
        }
        else
        {
            if(PxEmbeddedMgr.HasCustomFont(fontName))
            {
                String path = PxEmbeddedMgr.GetCustomFontPath(fontName);
                face = LoadFont(fontName, path);
            }
            else
            {
                face = defaultFace;
            }

            // Without weight support, weights below 450 map to NORMAL or ITALIC and weights of 450
            // or more to BOLD or BOLD_ITALIC; e.g. 400 draws regular and 500 draws bold.
            if( nWeight < 450 )
            {
                face = Typeface.create(face, isItalic ? Typeface.ITALIC : Typeface.NORMAL);
            }
            else
            {
                face = Typeface.create(face, isItalic ? Typeface.BOLD_ITALIC : Typeface.BOLD);
            }
        }

        mFontPaint.setTypeface(face);
        mFontWeight = nWeight;
        mItalic = isItalic;
    }

    /**
     * Uses the same version split and 450 threshold as the constructor, with the weight and italic
     * flag stored there.
     */
    public void RefreshTypeFace(Typeface customFace)
    {
        Typeface face = null;

        if(SupportCustomTypeFace())
        {
            face = Typeface.create(customFace, mFontWeight, mItalic);
        }
        else
        {
            if( mFontWeight < 450 )
            {
                face = Typeface.create(customFace, mItalic ? Typeface.ITALIC : Typeface.NORMAL);
            }
            else
            {
                face = Typeface.create(customFace, mItalic ? Typeface.BOLD_ITALIC : Typeface.BOLD);
            }
        }

        mFontPaint.setTypeface(face);
    }
    
    public int  GetId()
    {
        return mFontId;
    }

    public String  GetFontName()
    {
        return mFontName;
    }

    public float  TextWidth(String strText)
    {
        return mFontPaint.measureText(strText);
    }

    public int GetFontSize()
    {
        return mFontSize;
    }

    /**
     * Measures from top to bottom, the largest extent a glyph may use; top is negative, so both
     * sides add. Example: top -20.5 and bottom 5.2 give 25.7, truncated to 25.
     */
    public int GetFontHeight()
    {
        Paint.FontMetrics fontMetrics = mFontPaint.getFontMetrics();
        float height = fontMetrics.bottom - fontMetrics.top;

        return (int)(height);
    }

    /**
     * height minus bottom equals -top, the distance from the top of the line box down to the
     * baseline; with top -20.5 and bottom 5.2 this is 20.5, truncated to 20.
     */
    public int GetOffset()
    {
        Paint.FontMetrics fontMetrics = mFontPaint.getFontMetrics();
        float height = fontMetrics.bottom - fontMetrics.top;
        float offset = height - fontMetrics.bottom;

        return (int)offset;
    }

    /**
     * ascent is negative above the baseline; the cast truncates before abs, so -14.8 gives 14.
     */
    public int  GetFontAscent()
    {
        Paint.FontMetrics fontMetrics = mFontPaint.getFontMetrics();

        return Math.abs((int)fontMetrics.ascent );
    }

    public int  GetFontDescent()
    {
        Paint.FontMetrics fontMetrics = mFontPaint.getFontMetrics();

        return (int)(fontMetrics.descent);
    }

    /**
     * Computes descent minus ascent, the ascent-to-descent span; ascent -14.8 and descent 3.9 give
     * 18.7, truncated to 18.
     */
    public int  GetFontXHeight()
    {
        Paint.FontMetrics fontMetrics = mFontPaint.getFontMetrics();
        float height = (fontMetrics.descent - fontMetrics.ascent) ;

        return (int)height;
    }

    public boolean  GetFontDrawSpaces()
    {
        return  false;
    }

    /**
     * Returns the live paint itself, so a caller's changes to it affect every later measurement of
     * this font.
     */
    public Paint GetFontPaint()
    {
        return  mFontPaint;
    }

    /**
     * Only resets the id; the paint and its typeface stay as they are.
     */
    public void  Clear()
    {
        mFontId = 0;
    }
}
