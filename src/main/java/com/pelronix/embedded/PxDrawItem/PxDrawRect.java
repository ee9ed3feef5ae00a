/*
 * Rectangle command that reports the DrawRect type code, draws nothing, and returns a fixed 0x45
 * from UpdateData without reading the data.
 */
package com.pelronix.embedded.PxDrawItem;

import android.graphics.Canvas;

import com.pelronix.embedded.PxCanvas;

public class PxDrawRect implements PxDrawItemBase{

	@Override
	public int Type() {
		return PxCanvas.EPxDrawCMD_DrawRect;
	}

	@Override
	public int OnDraw(Canvas canvas) {
		return 0;
	}

	@Override
	public int UpdateData(byte[] data, int offset) {
		return 0x45;
	}

}
