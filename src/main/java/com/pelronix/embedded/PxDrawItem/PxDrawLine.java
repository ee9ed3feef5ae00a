/*
 * Draws one straight line command. UpdateData reads the matrix, stroke width, a type value, the
 * color and both endpoints from the bytes, in that order. OnDraw then strokes the line between the
 * endpoints under that matrix, with the parsed width and color, and logs any exception.
 */
package com.pelronix.embedded.PxDrawItem;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.pelronix.embedded.PxCanvas;
import com.pelronix.embedded.PxLog;

public class PxDrawLine extends PxDrawBase implements  PxDrawItemBase{
	private Matrix mMatrix = new Matrix();
	private Paint mPaint = new Paint();
	private float[] mPointStart = new float[]{0,0};
	private float[] mPointEnd = new float[]{0,0};
	
	/*属性*/
	private int mColor = 0;
	private int mWidth = 0;
	private int mType = 0;
	

	@Override
	public int Type() {
		return PxCanvas.EPxDrawCMD_DrawLine;
	}

	@Override
	public int OnDraw(Canvas canvas) {
		// A zero width draws nothing here, unlike the one-pixel hairline a zero stroke width gives
		// in Android.
		if(mWidth == 0) return 0;
		try{
			canvas.save();
			// Replaces the canvas matrix for this line; the restore below puts the previous one
			// back.
			canvas.setMatrix(this.mMatrix);
			this.mPaint.setStyle(Paint.Style.STROKE);
			this.mPaint.setStrokeWidth(this.mWidth);	
			this.mPaint.setColor(mColor);
			canvas.drawLine(mPointStart[0], mPointStart[1], mPointEnd[0], mPointEnd[1], mPaint);
			canvas.restore();
		}catch(Exception err){
			PxLog.Error(String.format("DrawLine err: %s", err.getMessage()));
		}
		
		return 0;
	}

	@Override
	public int UpdateData(byte[] data, int nStartTotal) {
		// Read order must match the byte layout of the command.
		Reset(nStartTotal);
		
		/*矩阵信息*/
		ParseMatrix(this.mMatrix, data);
		
		/*宽度*/
		this.mWidth = ParseInt(data);
		
		/*类型*/
		this.mType = ParseInt(data);
		
		/*颜色*/
		this.mColor = ParseColor(data);
		
		/*起点*/
		ParsePoint(this.mPointStart, data);
		
		/*终点*/
		ParsePoint(this.mPointEnd, data);
		
		return GetOffsetLength();
	}

}
