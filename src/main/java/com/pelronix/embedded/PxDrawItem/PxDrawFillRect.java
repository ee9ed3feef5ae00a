/*
 * Fills a rectangle in one color, with rounded corners when a radius is positive and the device
 * runs Lollipop or later. UpdateData reads the matrix, the rectangle, one color and eight radii,
 * 80 bytes after the skipped leading byte. OnDraw sets the fill style and color, replaces the
 * canvas matrix with the stored one, and draws between save and restore.
 */
package com.pelronix.embedded.PxDrawItem;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.pelronix.embedded.PxCanvas;
import com.pelronix.embedded.PxDrawUtil;
import com.pelronix.embedded.PxLog;

public class PxDrawFillRect extends PxDrawBase implements PxDrawItemBase
{
	private Matrix mMatrix = new Matrix();
	private Rect mRect = new Rect();
	private Paint mPaint = new Paint();
	private Path mPath = new Path();
	private float mRadius[] = {0, 0, 0, 0, 0, 0, 0, 0};
	private int mColor = 0;

	private boolean HasRadius()
	{
		return  PxDrawUtil.HasPositiveElement(mRadius, 8);
	}

	private boolean SupportRadius()
	{
		return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
	}

	@Override
	public int Type()
	{
		return PxCanvas.EPxDrawCMD_FillRect;
	}

	private void DrawRect(Canvas c)
	{
		// On older API levels, or when no radius is positive, the radii are ignored and a plain
		// rectangle is drawn.
		if (HasRadius() && SupportRadius()) {
			mPaint.setAntiAlias(true);
			mPath.reset();
			mPath.addRoundRect(mRect.left, mRect.top, mRect.right, mRect.bottom, mRadius, Path.Direction.CW);
			c.drawPath(mPath, mPaint);
		}
		else {
			c.drawRect(mRect, mPaint);
		}
	}

	@Override
	public int OnDraw(Canvas canvas)
	{
		// An empty rectangle returns before the canvas is saved, so nothing is drawn.
		if (mRect.width() == 0 || mRect.height() == 0)
			return 0;

		try {
			canvas.save();

			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(mColor);
			canvas.setMatrix(mMatrix);
			DrawRect(canvas);

			canvas.restore();
		}
		catch (Exception e) {
			PxLog.Error(String.format("FillRect err: %s", e.getMessage()));
		}

		return 0;
	}

	@Override
	public int UpdateData(byte[] buf, int offset)
	{
		Reset(offset);

		ParseMatrix(mMatrix, buf);
		ParseRect(mRect, buf);
		mColor = ParseColor(buf);
		ParseRadius(mRadius, buf);

		return GetOffsetLength();
	}
}
