package com.pelronix.embedded.PxDrawItem;

/**
 * Chosen by PxDrawBorder.SelectBorderType from the parsed radii, widths and colors.
 */
enum BorderType
{
	// 普通border
	Simple,

	// 圆border
	Round,

	// 彩色多边border
	Colorful,
}
