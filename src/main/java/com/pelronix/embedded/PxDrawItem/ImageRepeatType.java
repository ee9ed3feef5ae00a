package com.pelronix.embedded.PxDrawItem;

/**
 * Axes along which an image tiles; NoRepeat tiles along neither.
 */
enum ImageRepeatType
{
	// x & y
	RepeatXAndY,

	// 仅x方向
	RepeatX,

	// 仅y方向
	RepeatY,

	// 不重复
	NoRepeat,
}
