/*
 * Contract for draw commands: a type code, byte parsing and canvas drawing.
 */
package com.pelronix.embedded.PxDrawItem;

import android.graphics.Canvas;

public interface PxDrawItemBase {
	int Type();
	int OnDraw(Canvas canvas);
	int UpdateData(byte[] data, int offset);
}
