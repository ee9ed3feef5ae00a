/*
 * Decodes little-endian 4-byte ints and floats from byte buffers and uses them to fill Android
 * Matrix, Rect and Point objects; the Set methods read consecutive floats through GetFloat
 * starting at a caller-given offset. It also offers small scans over the first nCount entries of
 * int and float arrays and packs four channel bytes into an ARGB colour int.
 */
package com.pelronix.embedded;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;

public class PxDrawUtil {

    /**
     * True when any two of the first nCount entries are equal, comparing each pair once; nCount of
     * 0 or 1 gives false, and nCount must not exceed arr.length. Example: {3,5,3} with nCount 3
     * matches index 0 against index 2 and returns true.
     */
    public static boolean HasSameElement(int[] arr, int nCount){

        for (int i = 0; i < nCount; i++){
            int dTmp = arr[i];
            for (int nIndex = i + 1; nIndex < nCount; nIndex++){
                if (dTmp == arr[nIndex])
                    return true;
            }
        }

        return false;
    }

    /**
     * True when the first nCount entries are not all equal; for {4,4,7} the pair at indexes 0 and
     * 2 differs, so it returns true.
     */
    public  static boolean HasDiffElement(int[] arr, int nCount){

        for (int i = 0; i < nCount; i++){
            int dTmp = arr[i];
            for (int nIndex = i + 1; nIndex < nCount; nIndex++){
                if (dTmp != arr[nIndex])
                    return true;
            }
        }

        return false;
    }

    /**
     * Only values strictly above zero count, so zero, negatives and NaN all yield false.
     */
    public static boolean HasPositiveElement(float[] arr, int nCount){

        for (int i = 0; i < nCount; i++){
            if (arr[i] > 0)
                return true;
        }

        return false;
    }

    /**
     * Assembles the four bytes least significant first and reinterprets the bits as an IEEE float;
     * bytes 00 00 80 3F give 0x3F800000, which is 1.0f. The index from+3 must lie inside the
     * array.
     */
    public static float GetFloat(byte[] arrybits, int from){
        int v = 0;
        // Masking with 0xFF stops a negative byte from sign-extending into the higher bits.
        v |= (arrybits[from + 0] & 0xFF) << 0;
        v |= (arrybits[from + 1] & 0xFF) << 8;
        v |= (arrybits[from + 2] & 0xFF) << 16;
        v |= (arrybits[from + 3] & 0xFF) << 24;

        return Float.intBitsToFloat(v);
    }

    /**
     * Same byte order as GetFloat but returns the raw int: bytes 01 00 00 00 give 1, and FF FF FF
     * FF give -1.
     */
    public static int GetInt(byte[] arrybits, int from){
        int v = 0;
        v |= (arrybits[from + 0] & 0xFF) << 0;
        v |= (arrybits[from + 1] & 0xFF) << 8;
        v |= (arrybits[from + 2] & 0xFF) << 16;
        v |= (arrybits[from + 3] & 0xFF) << 24;

        return v;
    }

    /**
     * Packs the channels as 0xAARRGGBB; r=0xFF, g=0, b=0, a=0xFF gives 0xFFFF0000.
     */
    public static int GetColor(byte r, byte g, byte b, byte a){
        int v = 0;
        v |= (a & 0xFF) << 24;
        v |= (r & 0xFF) << 16;
        v |= (g & 0xFF) << 8;
        v |= (b & 0xFF) << 0;

        return v;

    }

    /**
     * One scratch array reused by every SetMatrix call.
     */
    static float[] sMatrix = new float[9];

    /**
     * Reads six floats (24 bytes) column by column: scale-x, skew-y, skew-x, scale-y, then
     * translate-x and translate-y, and places each at its Matrix values index.
     */
    public static void SetMatrix(Matrix m, byte[] arrybits, int nFrom){
        sMatrix[0] = GetFloat(arrybits, nFrom + 0);
        sMatrix[3] = GetFloat(arrybits, nFrom + 4);
        sMatrix[1] = GetFloat(arrybits, nFrom + 8);
        sMatrix[4] = GetFloat(arrybits, nFrom + 12);
        sMatrix[2] = GetFloat(arrybits, nFrom + 16);
        sMatrix[5] = GetFloat(arrybits, nFrom + 20);
        // The fixed bottom row 0, 0, 1 keeps the matrix affine.
        sMatrix[6] = 0.f;
        sMatrix[7] = 0.f;
        sMatrix[8] = 1.f;
        m.setValues(sMatrix);
    }

    /**
     * Reads x, y, width and height and truncates each toward zero before adding, so x=10.7 and
     * w=5.9 give left 10 and right 15.
     */
    public static void SetRect(Rect r, byte[] arrybits, int nFrom){
        int fx = (int)GetFloat(arrybits, nFrom + 0); //x
        int fy = (int)GetFloat(arrybits, nFrom + 4); // y

        int w = (int)GetFloat(arrybits, nFrom + 8); // w
        int h = (int)GetFloat(arrybits, nFrom + 12); // h
        r.set(fx, fy, fx + w, fy + h);
    }

    public static void SetPoint(Point p, byte[] arrybits, int nFrom){
        int fx = (int)GetFloat(arrybits, nFrom + 0); //x
        int fy = (int)GetFloat(arrybits, nFrom + 4); // y
        p.set(fx, fy);
    }
}
