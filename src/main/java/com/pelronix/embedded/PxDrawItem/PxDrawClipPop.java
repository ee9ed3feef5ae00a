/*
 * Ends a clip started by a ClipPush item by restoring the canvas state that ClipPush saved. It
 * reads no data, so UpdateData reports 0 bytes consumed.
 */
package com.pelronix.embedded.PxDrawItem;

import android.graphics.Canvas;

import com.pelronix.embedded.PxCanvas;
import com.pelronix.embedded.PxLog;

public class PxDrawClipPop implements PxDrawItemBase
{
	@Override
	public int Type()
	{
		return PxCanvas.EPxDrawCMD_ClipPop;
	}

	@Override
	public int OnDraw(Canvas canvas)
	{
		try {
			canvas.restore();
		}
		catch (Exception e) {
			PxLog.Error(String.format("ClipPop err: %s", e.getMessage()));
		}

		return 0;
	}

	@Override
	public int UpdateData(byte[] buf, int offset)
	{
		return 0;
	}
}
