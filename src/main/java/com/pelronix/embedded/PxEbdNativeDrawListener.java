/*
 * Declares image and font operations that an implementation supplies. Images and fonts are passed
 * around as int handles, so the create methods hand back ints and the query, update and delete
 * methods take an int. Text width is returned as a float, while the font metrics are ints.
 */
package com.pelronix.embedded;

interface PxEbdNativeDrawListener {

    //create
    public int CreateImage(String pszFile);
    public int InitImageByData(int image, byte[] data);
    public int InitImageByRawData(int image, int nWidth, int nHeight, int nImageFlag, int format, byte[] data);
    public int UpdateImage(int image, int format, byte[] data);
    public boolean IsImageExternal(int image);
    public int GetImageWidth(int image);
    public int GetImageHeight(int image);
    public boolean DeleteImage(int image);


    public int CreateFont(String pszName, int lSize, int nWeight, int unDecoration, int nItalic);
    public int GetFontHeight(int hFont);
    public int GetFontAscent(int hFont);
    public int GetFontDescent(int hFont);
    public int GetFontXHeight(int hFont);
    public boolean GetFontDrawSpaces(int hFont);
    public boolean DeleteFont(int hFont);
    public boolean RegFont(String pszFontFamily, String pszFontSrc, String pszFontWeight, String pszFontStyle);
    public float TextWidth(int hFont, String pszText);
    public int PtToPix(int lPt);
    public int DefaultFontSize();
    public String DefaultFontName();
}
