/*
 * Draws one bitmap command onto an Android Canvas. UpdateData reads the image id, transform
 * matrix, destination and source rectangles, repeat mode, slice insets, color and corner radii
 * from the command bytes, then looks up the bitmap. OnDraw applies the matrix and an optional
 * rounded clip. When all four slice insets are nonzero it draws a nine-slice image; otherwise it
 * draws plainly or tiled. Every path ends in DrawOneImage, which either scales a source rectangle
 * into a destination rectangle or tiles it.
 */
package com.pelronix.embedded.PxDrawItem;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;

import com.pelronix.embedded.PxCanvas;
import com.pelronix.embedded.PxCanvasImage;
import com.pelronix.embedded.PxCanvasMgr;
import com.pelronix.embedded.PxDrawUtil;
import com.pelronix.embedded.PxLog;

public class PxDrawImage extends PxDrawBase implements  PxDrawItemBase{

	/**
	 * Bitmap found by UpdateData; OnDraw draws nothing while it is null or recycled.
	 */
	private Bitmap mBitmap = null;
	/**
	 * Matrix that OnDraw sets on the canvas for the whole draw of this command.
	 */
	private Matrix mMatrix = new Matrix();
	/**
	 * Destination rectangle in the matrix's coordinate space; pxSrcRect is the part of the bitmap
	 * that is mapped into it.
	 */
	private Rect pxDstRect = new Rect();
	private Rect pxSrcRect = new Rect();
	/**
	 * Scratch rectangles reused by each drawing step. DrawOneImage's tiling loop rewrites them
	 * while it still reads its own arguments, so any caller whose call may tile passes fresh Rect
	 * objects instead.
	 */
	private Rect pxTempDstRect = new Rect();
	private Rect pxTempSrcRect = new Rect();
	
	private Paint mPaint = new Paint();
	/**
	 * Rebuilt on every draw to clip to the rounded destination rectangle.
	 */
	Path mClipPath = new Path(); 
	/**
	 * Slice insets as DrawSliceImage uses them: sliceTopX is the left inset, sliceTopY the top,
	 * sliceBottomX the right and sliceBottomY the bottom.
	 */
	SliceImage  mSliceImage = new SliceImage();
    /**
     * Four x/y radius pairs in the layout Path.addRoundRect expects; any positive entry turns on
     * the rounded clip.
     */
    private float[] mRadius = new float[]{0,0,0,0,0,0,0,0};
	
	/*属性*/
    private int mImageId = 0;
	private int mColor = 0;
	/**
	 * Index into ImageRepeatType.values(), in the enum's declaration order.
	 */
	private int mRepeate = 0;
	private int mAttachment = 0;
	/**
	 * Recomputed by OnDraw on every draw from the current slice insets.
	 */
	private boolean mIsSliceImage = false;
	/**
	 * Bitmap pixel size, set when UpdateData finds the image; the tiling modes use it as the
	 * full-image source rectangle.
	 */
	private int mSizeWidth = 0;
	private int mSizeHeight = 0;
	
	
	/*Android：如果需要支持圆角，需要版本 5.0 之后*/
	private boolean SupportRadius(){
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	private boolean HasRadius(){
		return PxDrawUtil.HasPositiveElement(mRadius, 8);
	}
	
	
	/**
	 * A single zero inset turns nine-slice mode off, and OnDraw falls back to DrawNormalImage.
	 */
	private boolean IsSliceValid(){
		if(mSliceImage.sliceTopX == 0 || mSliceImage.sliceTopY == 0 
				|| mSliceImage.sliceBottomX == 0 || mSliceImage.sliceBottomY == 0)
			return false;
		return true;
	}
	
	@Override
	public int Type() {
		return PxCanvas.EPxDrawCMD_DrawImage;
	}

	/*绘制单张图片，可按源区域平铺*/
	private void DrawOneImage(Canvas canvas, Rect dstRect, Rect srcRect, ImageRepeatType repeatType){
		if(repeatType == ImageRepeatType.NoRepeat){
			canvas.drawBitmap(mBitmap, srcRect, dstRect, mPaint);
		}else{
			canvas.save();
			canvas.clipRect(dstRect.left, dstRect.top, dstRect.right, dstRect.bottom);
			// The integer division has already dropped the remainder; the +1 adds the partial
			// tile. A zero source width or height throws here, and OnDraw's catch logs it.
			int nRepeateX = (int)(Math.floor(dstRect.width()/srcRect.width()))+1;
			int nRepeateY = (int)(Math.floor(dstRect.height()/srcRect.height()))+1;
			for(int i = 0; i < nRepeateY; i++){
				for(int j = 0; j < nRepeateX; j++){
					int left = dstRect.left + j * srcRect.width();
					int top = dstRect.top + i * srcRect.height();
					pxTempDstRect.set(left, top, left + srcRect.width(), top + srcRect.height());
					pxTempSrcRect.set(srcRect.left, srcRect.top, srcRect.width() + srcRect.left, 
							srcRect.height()+srcRect.top);
					this.DrawOneImage(canvas, pxTempDstRect, pxTempSrcRect, ImageRepeatType.NoRepeat);
				}
			}
			canvas.restore();
		}
	}
	

	/*绘制 nine Image*/
	private void DrawSliceImage(Canvas canvas){
		float fWDraw = 0;
		float fHDraw = 0;
		
		/*左上*/
		fWDraw = mSliceImage.sliceTopX;
		fHDraw = mSliceImage.sliceTopY;
		// When the destination is smaller than the inset, the corner shrinks to fit, and the same
		// size is taken from the source so the corner keeps a 1:1 scale.
		if(this.pxDstRect.width() < fWDraw) fWDraw = this.pxDstRect.width();
		if(this.pxDstRect.height() < fHDraw) fHDraw = this.pxDstRect.height();
		pxTempDstRect.set(this.pxDstRect.left, this.pxDstRect.top, (int)(fWDraw + this.pxDstRect.left), 
				(int)(fHDraw + this.pxDstRect.top));
		pxTempSrcRect.set(this.pxSrcRect.left, this.pxSrcRect.top, (int)(fWDraw + this.pxSrcRect.left), 
				(int)(fHDraw + this.pxSrcRect.top));
		this.DrawOneImage(canvas, pxTempDstRect, pxTempSrcRect, ImageRepeatType.NoRepeat); //不重复
		
		/*右上*/
		fWDraw = mSliceImage.sliceBottomX;
		fHDraw = mSliceImage.sliceTopY;
		if(this.pxDstRect.width() < fWDraw) fWDraw = this.pxDstRect.width();
		if(this.pxDstRect.height() < fHDraw) fHDraw = this.pxDstRect.height();
		int nDestDrawLeftTemp = (int)(this.pxDstRect.left + this.pxDstRect.width() - fWDraw); 
		int nDestDrawTopTemp = this.pxDstRect.top;
		// The source corner starts a full inset in from the source's right edge, while the
		// destination corner is placed by the clamped width.
		int nSrcDrawLeftTemp = this.pxSrcRect.left + this.pxSrcRect.width() - mSliceImage.sliceBottomX;
		int nSrcDrawTopTemp = this.pxSrcRect.top;
		pxTempDstRect.set(nDestDrawLeftTemp, nDestDrawTopTemp, (int)(fWDraw + nDestDrawLeftTemp), 
				(int)(fHDraw + nDestDrawTopTemp));
		pxTempSrcRect.set(nSrcDrawLeftTemp, nSrcDrawTopTemp, (int)(fWDraw + nSrcDrawLeftTemp), 
				(int)(fHDraw + nSrcDrawTopTemp));
		this.DrawOneImage(canvas, pxTempDstRect, pxTempSrcRect, ImageRepeatType.NoRepeat); //不重复

		/*左下*/
		fWDraw = mSliceImage.sliceTopX;
		fHDraw = mSliceImage.sliceBottomY;
		if(this.pxDstRect.width() < fWDraw) fWDraw = this.pxDstRect.width();
		if(this.pxDstRect.height() < fHDraw) fHDraw = this.pxDstRect.height();
		nDestDrawLeftTemp = this.pxDstRect.left;
		nDestDrawTopTemp =   (int)(this.pxDstRect.top + this.pxDstRect.height() - fHDraw);
		nSrcDrawLeftTemp = this.pxSrcRect.left;
		nSrcDrawTopTemp = this.pxSrcRect.top + this.pxSrcRect.height() - mSliceImage.sliceBottomY;
		pxTempDstRect.set(nDestDrawLeftTemp, nDestDrawTopTemp, (int)(fWDraw + nDestDrawLeftTemp), 
				(int)(fHDraw + nDestDrawTopTemp));
		pxTempSrcRect.set(nSrcDrawLeftTemp, nSrcDrawTopTemp, (int)(fWDraw + nSrcDrawLeftTemp), 
				(int)(fHDraw + nSrcDrawTopTemp));
		this.DrawOneImage(canvas, pxTempDstRect, pxTempSrcRect, ImageRepeatType.NoRepeat); //不重复

		/*右下*/
		fWDraw = mSliceImage.sliceBottomX;
		fHDraw = mSliceImage.sliceBottomY;
		if(this.pxDstRect.width() < fWDraw) fWDraw = this.pxDstRect.width();
		if(this.pxDstRect.height() < fHDraw) fHDraw = this.pxDstRect.height();
		nDestDrawLeftTemp = (int)(this.pxDstRect.left + this.pxDstRect.width() - fWDraw);
		nDestDrawTopTemp =   (int)(this.pxDstRect.top + this.pxDstRect.height() - fHDraw);
		nSrcDrawLeftTemp = this.pxSrcRect.left + this.pxSrcRect.width() - mSliceImage.sliceBottomX;
		nSrcDrawTopTemp = this.pxSrcRect.top + this.pxSrcRect.height() - mSliceImage.sliceBottomY;
		pxTempDstRect.set(nDestDrawLeftTemp, nDestDrawTopTemp, (int)(fWDraw + nDestDrawLeftTemp), 
				(int)(fHDraw + nDestDrawTopTemp));
		pxTempSrcRect.set(nSrcDrawLeftTemp, nSrcDrawTopTemp, (int)(fWDraw + nSrcDrawLeftTemp), 
				(int)(fHDraw + nSrcDrawTopTemp));
		this.DrawOneImage(canvas, pxTempDstRect, pxTempSrcRect, ImageRepeatType.NoRepeat); //不重复

		/*填充X方向图片*/
		float fDrawWidthDstTemp = this.pxDstRect.width() - mSliceImage.sliceTopX - mSliceImage.sliceBottomX;
		float fDrawWidthSrcTemp = this.pxSrcRect.width() - mSliceImage.sliceTopX - mSliceImage.sliceBottomX;
		float fDrawHeightDstTemp = this.pxDstRect.height() - mSliceImage.sliceTopY - mSliceImage.sliceBottomY;
		float fDrawHeightSrcTemp = this.pxSrcRect.height() - mSliceImage.sliceTopY - mSliceImage.sliceBottomY;
		// When the left and right insets fill the destination width, no top or bottom strip is
		// drawn and only the corners remain.
		if(fDrawWidthDstTemp > 0){
			nDestDrawLeftTemp = this.pxDstRect.left + mSliceImage.sliceTopX;
			nDestDrawTopTemp =   this.pxDstRect.top;
			nSrcDrawLeftTemp = this.pxSrcRect.left + mSliceImage.sliceTopX;
			nSrcDrawTopTemp = this.pxSrcRect.top;
			// Fresh Rects here because RepeatX sends DrawOneImage into its tiling loop, which
			// rewrites the scratch rectangles.
			DrawOneImage(canvas, new Rect(nDestDrawLeftTemp, nDestDrawTopTemp, (int)(nDestDrawLeftTemp + fDrawWidthDstTemp), 
					nDestDrawTopTemp + mSliceImage.sliceTopY),
					new Rect(nSrcDrawLeftTemp, nSrcDrawTopTemp, (int)(nSrcDrawLeftTemp + fDrawWidthSrcTemp), nSrcDrawTopTemp + mSliceImage.sliceTopY), 
					mSliceImage.repeat == BorderImageRepeatType.Stretch ? ImageRepeatType.NoRepeat : ImageRepeatType.RepeatX);
			nDestDrawLeftTemp = this.pxDstRect.left + mSliceImage.sliceTopX;
			nDestDrawTopTemp =   this.pxDstRect.top + this.pxDstRect.height() - mSliceImage.sliceBottomY;
			nSrcDrawLeftTemp = this.pxSrcRect.left + mSliceImage.sliceTopX;
			nSrcDrawTopTemp = this.pxSrcRect.top + this.pxSrcRect.height() - mSliceImage.sliceBottomY;
			DrawOneImage(canvas, new Rect(nDestDrawLeftTemp, nDestDrawTopTemp, (int)(nDestDrawLeftTemp + fDrawWidthDstTemp), 
					nDestDrawTopTemp + mSliceImage.sliceBottomY), 
					new Rect(nSrcDrawLeftTemp, nSrcDrawTopTemp, (int)(nSrcDrawLeftTemp + fDrawWidthSrcTemp), nSrcDrawTopTemp + mSliceImage.sliceBottomY), 
					mSliceImage.repeat == BorderImageRepeatType.Stretch ? ImageRepeatType.NoRepeat : ImageRepeatType.RepeatX);
		}

		/*填充Y方向图片*/
		if(fDrawHeightDstTemp > 0){
			nDestDrawLeftTemp = this.pxDstRect.left;
			nDestDrawTopTemp =   this.pxDstRect.top + mSliceImage.sliceTopY;
			nSrcDrawLeftTemp = this.pxSrcRect.left;
			nSrcDrawTopTemp = this.pxSrcRect.top + mSliceImage.sliceTopY;
			DrawOneImage(canvas, new Rect(nDestDrawLeftTemp, nDestDrawTopTemp, nDestDrawLeftTemp + mSliceImage.sliceTopX, 
					(int)(nDestDrawTopTemp + fDrawHeightDstTemp)),
					new Rect(nSrcDrawLeftTemp, nSrcDrawTopTemp, nSrcDrawLeftTemp + mSliceImage.sliceTopX, (int)(nSrcDrawTopTemp + fDrawHeightSrcTemp)),
					mSliceImage.repeat == BorderImageRepeatType.Stretch ? ImageRepeatType.NoRepeat : ImageRepeatType.RepeatY);

			nDestDrawLeftTemp = this.pxDstRect.left + this.pxDstRect.width() - mSliceImage.sliceBottomX;
			nDestDrawTopTemp =   this.pxDstRect.top + mSliceImage.sliceTopY;
			nSrcDrawLeftTemp = this.pxSrcRect.left + this.pxSrcRect.width() - mSliceImage.sliceBottomX;
			nSrcDrawTopTemp = this.pxSrcRect.top + mSliceImage.sliceTopY;
			DrawOneImage(canvas, new Rect(nDestDrawLeftTemp, nDestDrawTopTemp, nDestDrawLeftTemp + mSliceImage.sliceBottomX, 
					(int)(nDestDrawTopTemp + fDrawHeightDstTemp)),
					new Rect(nSrcDrawLeftTemp, nSrcDrawTopTemp, nSrcDrawLeftTemp + mSliceImage.sliceBottomX, (int)(nSrcDrawTopTemp + fDrawHeightSrcTemp)),
					mSliceImage.repeat == BorderImageRepeatType.Stretch ? ImageRepeatType.NoRepeat : ImageRepeatType.RepeatY);
		}


		/*填充中间图片*/
		if(fDrawWidthDstTemp > 0 && fDrawHeightDstTemp > 0){
			// Only the Fill model draws the center, scaled from the source middle; other models
			// leave it empty.
			if(mSliceImage.model == BorderImageModel.Fill){
				pxTempDstRect.set(this.pxDstRect.left + mSliceImage.sliceTopX, this.pxDstRect.top + mSliceImage.sliceTopY, 
						(int)(fDrawWidthDstTemp + this.pxDstRect.left + mSliceImage.sliceTopX),
						(int)(fDrawHeightDstTemp + this.pxDstRect.top + mSliceImage.sliceTopY));
				pxTempSrcRect.set(this.pxSrcRect.left + mSliceImage.sliceTopX, this.pxSrcRect.top + mSliceImage.sliceTopY, 
						(int)(fDrawWidthSrcTemp + this.pxSrcRect.left + mSliceImage.sliceTopX),
						(int)(fDrawHeightSrcTemp + this.pxSrcRect.top + mSliceImage.sliceTopY));
				this.DrawOneImage(canvas, pxTempDstRect, pxTempSrcRect, ImageRepeatType.NoRepeat);
			}
		}
	}
	
	/*绘制图*/
	private void DrawNormalImage(Canvas canvas){
		// A stored value outside the enum's range throws here, and OnDraw's catch logs it.
		ImageRepeatType repeatType = ImageRepeatType.values()[mRepeate];
		/*不重复*/
		if(repeatType == ImageRepeatType.NoRepeat){
			canvas.drawBitmap(mBitmap, this.pxSrcRect, this.pxDstRect, mPaint);
		}else{
			/*X/Y 方向重复*/
			if(repeatType == ImageRepeatType.RepeatX){
				canvas.save();
				canvas.clipRect(pxDstRect.left, pxDstRect.top, pxDstRect.right, pxDstRect.bottom);
				// Tiles the whole bitmap in a row, each tile as tall as the destination plus the
				// source top and as wide as the bitmap's aspect ratio gives. For example, a 40x20
				// bitmap has ratio 2; a destination 50 high with source top 0 gives 100x50 tiles,
				// and a width of 250 gives 250/100 = 2, plus 2 = 4 tiles.
				float fRatio = (float)this.mSizeWidth/(float)this.mSizeHeight;  
				int nDrawHeightTemp = pxDstRect.height() + pxSrcRect.top;
				int nDrawWidthTemp = (int)(fRatio * nDrawHeightTemp);
				int nCountTemp = (int)Math.floor(pxDstRect.width()/nDrawWidthTemp) + 2;
				// Source offsets are scaled by the destination-to-source height ratio, and the
				// tiles are shifted by them; the two extra tiles cover that shift.
				float fDrawSrcLeftOffset = this.pxSrcRect.left / (float)this.pxSrcRect.height() * this.pxDstRect.height();
				float fDrawSrcTopOffset = this.pxSrcRect.top / (float)this.pxSrcRect.height() * this.pxDstRect.height();
				for(int i = 0; i < nCountTemp; i++){
					int left_dst = (int)(this.pxDstRect.left + i * nDrawWidthTemp - fDrawSrcLeftOffset);
					int top_dst = (int)(this.pxDstRect.top - fDrawSrcTopOffset);
					this.pxTempDstRect.set(left_dst, top_dst, left_dst + nDrawWidthTemp, 
							top_dst + nDrawHeightTemp);
					this.pxTempSrcRect.set(0, 0, this.mSizeWidth, this.mSizeHeight);
					this.DrawOneImage(canvas, this.pxTempDstRect, this.pxTempSrcRect, ImageRepeatType.NoRepeat);
				}
				canvas.restore();
			}else if(repeatType == ImageRepeatType.RepeatY){
				canvas.save();
				canvas.clipRect(pxDstRect.left, pxDstRect.top, pxDstRect.right, pxDstRect.bottom);
				// Mirror of RepeatX: tiles run down a column, each as wide as the destination plus
				// the source left, with the height taken from the aspect ratio.
				float fRatio = (float)this.mSizeHeight/(float)this.mSizeWidth; 
				int nDrawWidthTemp = pxDstRect.width() + pxSrcRect.left;
				int nDrawHeightTemp = (int)(fRatio * nDrawWidthTemp);

				int nCountTemp = (int)Math.floor(pxDstRect.height()/nDrawHeightTemp) + 2;
				float fDrawSrcLeftOffset = this.pxSrcRect.left / (float)this.pxSrcRect.height() * this.pxDstRect.height();
				float fDrawSrcTopOffset = this.pxSrcRect.top / (float)this.pxSrcRect.height() * this.pxDstRect.height();
				for(int i = 0; i < nCountTemp; i++){
					int left_dst = (int)(this.pxDstRect.left - fDrawSrcLeftOffset);
					int top_dst = (int)(this.pxDstRect.top + i * nDrawHeightTemp - fDrawSrcTopOffset);
					this.pxTempDstRect.set(left_dst, top_dst, left_dst + nDrawWidthTemp, 
							top_dst + nDrawHeightTemp);
					this.pxTempSrcRect.set(0, 0, this.mSizeWidth, this.mSizeHeight);
					this.DrawOneImage(canvas, this.pxTempDstRect, this.pxTempSrcRect, ImageRepeatType.NoRepeat);
				}
				canvas.restore();
			}else if(repeatType == ImageRepeatType.RepeatXAndY){
				canvas.save();
				canvas.clipRect(pxDstRect.left, pxDstRect.top, pxDstRect.right, pxDstRect.bottom);
				// Tiles at the bitmap's own pixel size in both directions, shifted by the scaled
				// source offsets, with two extra tiles per axis to cover the shift.
				int nDrawWidthTemp = this.mSizeWidth;
				int nDrawHeightTemp = this.mSizeHeight;
				int nCountX = (int)Math.floor(pxDstRect.width()/nDrawWidthTemp) + 2;
				int nCountY = (int)Math.floor(pxDstRect.height()/nDrawHeightTemp) + 2;
				int nDrawSrcLeftOffset =(int)((float)this.pxSrcRect.left / (float)this.pxSrcRect.height() * this.pxDstRect.height());
				int nDrawSrcTopOffset = (int)((float)this.pxSrcRect.top / (float)this.pxSrcRect.height()* this.pxDstRect.height());
				for(int i = 0; i < nCountY; i++){
					for(int j = 0; j < nCountX; j++){
						int left_dst = this.pxDstRect.left + j * nDrawWidthTemp - nDrawSrcLeftOffset;
						int top_dst = this.pxDstRect.top + i * nDrawHeightTemp - nDrawSrcTopOffset;
						this.pxTempDstRect.set(left_dst, top_dst, left_dst + nDrawWidthTemp, top_dst + nDrawHeightTemp);
						this.pxTempSrcRect.set(0, 0, this.mSizeWidth, this.mSizeHeight);
						this.DrawOneImage(canvas, this.pxTempDstRect, this.pxTempSrcRect, ImageRepeatType.NoRepeat);
					}
				}
				canvas.restore();
			}
		}
	}
	
	@Override
	public int OnDraw(Canvas canvas) {
		// Kept so the catch can undo every save made before an exception.
		int nSaveCount = canvas.getSaveCount();
		try{
			if(mBitmap == null || mBitmap.isRecycled()) 
				return 0;
			
			int dwImageWidth = mBitmap.getWidth();
			int dwImageHeight = mBitmap.getHeight();
			if(dwImageWidth <= 0 || dwImageHeight <= 0)
				return 0;
			
			canvas.save();
			// setMatrix replaces the canvas's current matrix rather than combining with it; the
			// matching restore below puts the old one back.
			canvas.setMatrix(this.mMatrix);
			this.mPaint.setAntiAlias(true);
			this.mPaint.setColor(this.mColor);

			// The rounded clip gets its own save level, so it applies only to this image.
			if(HasRadius() && SupportRadius()) {
				this.mPaint.setAntiAlias(true);
				canvas.save(); 
				this.mClipPath.reset();
				this.mClipPath.addRoundRect(pxDstRect.left, pxDstRect.top, pxDstRect.right, pxDstRect.bottom, 
						mRadius, Path.Direction.CW);  
				canvas.clipPath(this.mClipPath);  
			}

			this.mIsSliceImage = IsSliceValid();
			if(mIsSliceImage){
				this.DrawSliceImage(canvas);
			}else{
				this.DrawNormalImage(canvas);
			}
			
			// The same condition as the save above, and mRadius does not change during the draw,
			// so this restore always matches that save.
			if(HasRadius() && SupportRadius())
				canvas.restore();
			canvas.restore();
		}catch(Exception err){
			PxLog.Error(String.format("DrawImage err: %s", err.getMessage()));
			canvas.restoreToCount(nSaveCount);
		}
		
		return 0;
	}


	@Override
	public int UpdateData(byte[] data, int nStartTotal) {
		Reset(nStartTotal);
		
		/*图片 ID*/
		this.mImageId = ParseInt(data);
		
		/*矩阵信息*/
		ParseMatrix(this.mMatrix, data);

		/*目标区域范围*/
		ParseRect(pxDstRect, data);

		/*Src*/
		ParseRect(pxSrcRect, data);

		/*X/Y Repeat*/
		mRepeate = ParseInt(data);

		/*Attachment */
		mAttachment = ParseInt(data);

		/*SliceImage*/
		ParseImageSlice(data, mSliceImage);

		/*Color*/
		this.mColor = ParseColor(data);
		
		/*圆角*/
		ParseRadius(this.mRadius, data);
		
		// When no image matches the id, the previous bitmap and sizes stay in place.
		PxCanvasImage image = PxCanvasMgr.Ptr().GetImageById(this.mImageId);
		if(image != null){
			mBitmap = image.GetBitmap();
			this.mSizeWidth = mBitmap.getWidth();
			this.mSizeHeight = mBitmap.getHeight();
		}
		
		return GetOffsetLength();
	}
}
