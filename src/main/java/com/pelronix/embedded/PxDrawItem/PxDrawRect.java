package com.pelronix.embedded.PxDrawItem;

import android.graphics.Canvas;

public class PxDrawRect implements PxDrawItemBase{

	@Override
	public int Type() {
		return 3;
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
