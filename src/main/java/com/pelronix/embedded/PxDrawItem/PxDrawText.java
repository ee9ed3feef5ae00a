/*
 * Draws one text string command. UpdateData first checks the remaining length, then reads the
 * string length, font id, matrix, string bytes, color, text rectangle and blur value. OnDraw gets
 * a Paint for the font id, falling back to the default font. It draws the string at the
 * rectangle's left edge and at its top plus the font's offset, under the stored matrix.
 * GetPaintByFontId also stores that offset, so it must run before drawText reads mTextOffset.
 */
package com.pelronix.embedded.PxDrawItem;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.pelronix.embedded.PxCanvas;
import com.pelronix.embedded.PxCanvasFont;
import com.pelronix.embedded.PxCanvasMgr;
import com.pelronix.embedded.PxLog;

import java.util.Arrays;

public class PxDrawText extends PxDrawBase implements  PxDrawItemBase{
	private Matrix mMatrix = new Matrix();
	private Rect mTextRect = new Rect();
	private String mDrawText = "";
	private int mColor = 0;
	private int mFontId = 0;
	private float mBlur = 0;
	private float mTextOffset = 0;
	
	@Override
	public int Type() {
		return PxCanvas.EPxDrawCMD_DrawText;
	}

	@Override
	public int OnDraw(Canvas canvas) {
		try{
			Paint paint = this.GetPaintByFontId();
			if(paint != null){
				canvas.save();
				canvas.setMatrix(mMatrix);
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(mColor);
				canvas.drawText(mDrawText, mTextRect.left, mTextRect.top + mTextOffset, paint);  
				canvas.restore();
			}
		}catch(Exception err){
			PxLog.Error(String.format("DrawText err: %s", err.getMessage()));
		}
		
		return 0;
	}

	/**
	 * The bytes left after the start offset must exceed 0x3d before any field is read.
	 */
	private boolean ValidLen(int nLen){
		return nLen > 0x3d;
	}
	
	@Override
	public int UpdateData(byte[] data, int nStartTotal) {

		if(ValidLen(data.length - nStartTotal)){
			Reset(nStartTotal);

			/*字符串长度*/
			int nStrLen = ParseInt(data);
			
			/*字体ID*/
			this.mFontId = ParseInt(data);

			/*Matrix*/
			ParseMatrix(mMatrix, data);

			/*字符串*/

            if (mOffset + nStrLen < data.length) {
                // Decodes with the platform default charset.
                mDrawText = new String(Arrays.copyOfRange(data, mOffset, mOffset + nStrLen));
            }else {
				PxLog.Error("DrawText parse errror  29 + strLen:"+(mOffset+nStrLen)+" < data.length:"+data.length);
			}
			// Advances by the declared length even when the string was not read, so the fields
			// after it are read at the positions the length gives.
			mOffset += nStrLen;


            /*画文字的颜色*/
			mColor = ParseColor(data);

			/*文字区域*/
			ParseRect(mTextRect, data);

			/*模糊*/
		    this.mBlur = ParseFloat(data);

		}else {
			PxLog.Error("Draw Text Error len:" + data.length);
			// A too-short buffer returns a fixed 10 instead of a parsed length, and leaves every
			// field unchanged.
			return 10;
		}

		return GetOffsetLength();
	}

	
	
	/**
	 * Sets mTextOffset from the chosen font as a side effect before returning that font's Paint.
	 */
	private Paint GetPaintByFontId(){
		PxCanvasFont font = PxCanvasMgr.Ptr().GetFontById(mFontId);
		if(font == null){
			font = PxCanvasMgr.Ptr().GetDefaultFont();
		}
		this.mTextOffset = font.GetOffset();
		return font.GetFontPaint();
	}
}
