/*
 * Starts a clipped region. UpdateData reads a 28-byte matrix and a 16-byte clip rectangle, and
 * OnDraw saves the canvas, applies the matrix and clips to the rectangle. The save is left open,
 * so later items draw clipped until a ClipPop restores it.
 */
package com.pelronix.embedded.PxDrawItem;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.pelronix.embedded.PxCanvas;
import com.pelronix.embedded.PxLog;

public class PxDrawClipPush extends PxDrawBase implements PxDrawItemBase
{
	private Matrix mMatrix = new Matrix();
	private Rect mClipRect = new Rect();

	@Override
	public int Type()
	{
		return PxCanvas.EPxDrawCMD_ClipPush;
	}

	@Override
	public int OnDraw(Canvas canvas)
	{
		try {
			canvas.save();
			canvas.setMatrix(mMatrix);
			canvas.clipRect(mClipRect);
		}
		catch (Exception e) {
			PxLog.Error(String.format("ClipPush err: %s", e.getMessage()));
		}

		return 0;
	}

	@Override
	public int UpdateData(byte[] buf, int offset)
	{
		Reset(offset);

		ParseMatrix(mMatrix, buf);
		ParseRect(mClipRect, buf);

		return GetOffsetLength();
	}
}
