/*
 * Reads draw-command fields in order from a byte buffer through a shared cursor, mOffset. Each
 * Parse method reads at the cursor and then moves it past the bytes it used. Subclasses call Reset
 * first, then the Parse methods in the order the fields are stored, then GetOffsetLength to report
 * the bytes consumed. For example, Reset(10) puts the cursor at 11, ParseMatrix moves it to 39,
 * ParseRect to 55, and GetOffsetLength returns 44.
 */
package com.pelronix.embedded.PxDrawItem;

import android.graphics.Matrix;
import android.graphics.Rect;

import com.pelronix.embedded.PxDrawUtil;

public class PxDrawBase
{
	enum BorderImageRepeatType {
		// 拉伸覆盖
		Stretch,

		// 重复
		Repeat,
	};

	enum BorderImageModel {
		// 填充
		Fill,

		// 边界
		Border
	};

	protected int mOffset = 0;
	protected int mStart = 0;

	/**
	 * The cursor starts one byte past the given offset, and mStart keeps that position so
	 * GetOffsetLength counts only the fields parsed after it.
	 */
	protected void Reset(int offset)
	{
		mOffset = offset + 1;
		mStart = mOffset;
	}

	protected void ParseMatrix(Matrix matrix, byte[] buf)
	{
		PxDrawUtil.SetMatrix(matrix, buf, mOffset);
		// The matrix takes seven 4-byte values, 28 bytes.
		mOffset += 7 * 4;
	}

	protected void ParseRect(Rect rect, byte[] buf)
	{
		PxDrawUtil.SetRect(rect, buf, mOffset);
		mOffset += 4 * 4;
	}

	protected void ParseWidth(int[] a, byte[] buf)
	{
		for (int i = 0; i < 4; ++i)
			a[i] = ParseInt(buf);
	}

	protected void ParseColor(int[] a, byte[] buf)
	{
		for (int i = 0; i < 4; ++i)
			a[i] = ParseColor(buf);
	}

	protected void ParsePoint(float[] a, byte[] buf)
	{
		for (int i = 0; i < 2; ++i)
			a[i] = ParseFloat(buf);
	}

	/**
	 * Bytes are stored in b, g, r, a order and are passed to GetColor reordered as r, g, b, a.
	 */
	protected int ParseColor(byte[] buf)
	{
		byte b = buf[mOffset];
		byte g = buf[mOffset + 1];
		byte r = buf[mOffset + 2];
		byte a = buf[mOffset + 3];
		mOffset += 4;

		return PxDrawUtil.GetColor(r, g, b, a);
	}

	protected int ParseLineType(byte[] data)
	{
		// 暂时不支持
		mOffset += 4;

		return 0;
	}

	protected void ParseRadius(float[] radius, byte[] data)
	{
		for (int i = 0; i < 8; i++)
			radius[i] = ParseFloat(data);
	}

	protected float ParseFloat(byte[] data)
	{
		float ret = PxDrawUtil.GetFloat(data, mOffset);
		mOffset += 4;

		return ret;
	}

	protected int ParseInt(byte[] data)
	{
		int ret = PxDrawUtil.GetInt(data, mOffset);
		mOffset += 4;

		return ret;
	}

	protected void ParseImageSlice(byte[] data, SliceImage slice)
	{
		// Each enum is stored as a 4-byte ordinal, so the value must be a valid index into
		// values().
		slice.repeat = BorderImageRepeatType.values()[PxDrawUtil.GetInt(data, mOffset)];
		mOffset += 4;

		slice.model = BorderImageModel.values()[PxDrawUtil.GetInt(data, mOffset)];
		mOffset += 4;

		slice.sliceTopX = PxDrawUtil.GetInt(data, mOffset);
		mOffset += 4;

		slice.sliceTopY = PxDrawUtil.GetInt(data, mOffset);
		mOffset += 4;

		slice.sliceBottomX = PxDrawUtil.GetInt(data, mOffset);
		mOffset += 4;

		slice.sliceBottomY = PxDrawUtil.GetInt(data, mOffset);
		mOffset += 4;
	}

	protected int GetOffsetLength()
	{
		return mOffset - mStart;
	}

	public class SliceImage {
		public BorderImageRepeatType repeat = BorderImageRepeatType.Repeat;
		public BorderImageModel model = BorderImageModel.Fill;
		public int sliceTopX = 0;
		public int sliceTopY = 0;
		public int sliceBottomX = 0;
		public int sliceBottomY = 0;

		SliceImage() {}
	}
}
