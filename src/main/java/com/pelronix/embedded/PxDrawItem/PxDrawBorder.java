/*
 * Draws a rectangular border on an Android canvas from a fixed-layout record in a byte buffer.
 * UpdateData parses the transform, rectangle, four widths, a skipped line-type field, four colors
 * and eight corner radii. SelectBorderType then picks one of three drawing styles from those
 * values. Until UpdateData has filled a non-empty rectangle, OnDraw draws nothing.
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

public class PxDrawBorder extends PxDrawBase implements PxDrawItemBase
{
	private Matrix mMatrix = new Matrix();
	private Rect mRect = new Rect();
	private Paint mPaint = new Paint();
	private Path mPath = new Path();
	private int mWidths[] = {0, 0, 0, 0};
	private int mColors[] = {0, 0, 0, 0};
	/**
	 * Eight values, a pair per corner, in the layout Path.addRoundRect takes.
	 */
	private float mRadius[] = {0, 0, 0, 0, 0, 0, 0, 0};
	private BorderType mBorderType = BorderType.Simple;

	@Override
	public int Type()
	{
		return PxCanvas.EPxDrawCMD_DrawBorder;
	}

	private boolean HasRadius()
	{
		return  PxDrawUtil.HasPositiveElement(mRadius, 8);
	}

	private boolean SupportRoundBorder()
	{
		return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
	}

	@Override
	public int OnDraw(Canvas canvas)
	{
		if (mRect.width() == 0 || mRect.height() == 0)
			return 0;

		try {
			canvas.save();

			canvas.setMatrix(mMatrix);
			mPaint.setStyle(Paint.Style.STROKE);

			// Round style uses only the first width and color for the whole outline, and a zero
			// width draws nothing. The API level is checked here because the float-coordinate
			// addRoundRect overload needs Lollipop.
			if (mBorderType == BorderType.Round && SupportRoundBorder() && mWidths[0] > 0) {
				// A stroke is centered on its path, so the shape is inset by half the width to
				// keep the stroke inside mRect; a width of 4 insets each edge by 2.
				float offset = mWidths[0] / 2.0f;

				mPaint.setStrokeWidth(mWidths[0]);
				mPaint.setColor(mColors[0]);
				mPaint.setAntiAlias(true);
				mPath.reset();
				mPath.addRoundRect(mRect.left + offset, mRect.top + offset, mRect.right - offset, mRect.bottom - offset,
								   mRadius, Path.Direction.CW);
				canvas.drawPath(mPath, mPaint);
			} else if (mBorderType == BorderType.Simple && mWidths[0] > 0) {
				float offset = mWidths[0] / 2.0f;

				mPaint.setStrokeWidth(mWidths[0]);
				mPaint.setColor(mColors[0]);
				canvas.drawRect(mRect.left + offset, mRect.top + offset, mRect.right - offset, mRect.bottom - offset,
								mPaint);
			} else if (mBorderType == BorderType.Colorful) {
				// Each side is drawn on its own, with indexes 0 to 3 being left, top, right and
				// bottom, and a side with zero width is skipped.
				float offset = 0;

				if (mWidths[0] > 0) {
					offset = mWidths[0] / 2.0f;
					mPaint.setStrokeWidth(mWidths[0]);
					mPaint.setColor(mColors[0]);
					canvas.drawLine(mRect.left + offset, mRect.top, mRect.left + offset, mRect.top + mRect.height(),
									mPaint); // left
				}

				if (mWidths[1] > 0) {
					offset = mWidths[1] / 2.0f;
					mPaint.setStrokeWidth(mWidths[1]);
					mPaint.setColor(mColors[1]);
					canvas.drawLine(mRect.left, mRect.top + offset, mRect.left + mRect.width(), mRect.top + offset,
									mPaint); // top
				}

				if (mWidths[2] > 0) {
					offset = mWidths[2] / 2.0f;
					mPaint.setStrokeWidth(mWidths[2]);
					mPaint.setColor(mColors[2]);
					canvas.drawLine(mRect.left + mRect.width() - offset, mRect.top,
									mRect.left + mRect.width() - offset, mRect.top + mRect.height(),
									mPaint); // right
				}

				if (mWidths[3] > 0) {
					offset = mWidths[3] / 2.0f;
					mPaint.setStrokeWidth(mWidths[3]);
					mPaint.setColor(mColors[3]);
					canvas.drawLine(mRect.left, mRect.top + mRect.height() - offset, mRect.left + mRect.width(),
									mRect.top + mRect.height() - offset,
									mPaint); // bottom
				}
			}

			canvas.restore();
		}
		catch (Exception e) {
			PxLog.Error(String.format("Draw Border err: %s", e.getMessage()));
		}

		return 0;
	}

	private void SelectBorderType()
	{
		// Rounded corners take priority; otherwise Simple is chosen when HasDiffElement returns
		// false for both widths and colors, and Colorful for any other mix.
		if (HasRadius() && SupportRoundBorder()) {
			mBorderType = BorderType.Round;
		} else if (PxDrawUtil.HasDiffElement(mWidths, 4) == false && PxDrawUtil.HasDiffElement(mColors, 4) == false) {
			mBorderType = BorderType.Simple;
		} else {
			mBorderType = BorderType.Colorful;
		}
	}

	@Override
	public int UpdateData(byte[] buf, int offset)
	{
		// Fields are read in stored order: matrix 28 bytes, rect 16, widths 16, line type 4,
		// colors 16 and radii 32. That is 112 bytes after the skipped leading byte.
		Reset(offset);

		ParseMatrix(mMatrix, buf);
		ParseRect(mRect, buf);
		ParseWidth(mWidths, buf);
		ParseLineType(buf);
		ParseColor(mColors, buf);
		ParseRadius(mRadius, buf);
		SelectBorderType();

		return GetOffsetLength();
	}
}
