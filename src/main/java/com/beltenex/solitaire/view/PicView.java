/*
 * ImageView tile that shows one selectable picture, draws a shared check mark in its top-right
 * corner when checked, and reports touches. A touch down sends a local broadcast named after the
 * picture type, calls PicSelectListener with the tile's index, and starts a short fade; a touch up
 * fades it back. Size and position come from the Rect given at construction, while loadPic sets
 * the image, the index and the type that the touch handler reports.
 */
package com.beltenex.solitaire.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.beltenex.solitaire.util.BitmapUtil;
import com.beltenex.solitaire.util.ScreenUtil;

import java.io.FileNotFoundException;

public class PicView extends ImageView implements View.OnTouchListener{

	private Rect clipRect;
	/**
	 * Static, so one check-mark bitmap is shared by all PicView instances.
	 */
	private static Bitmap checkBitmap = null;
	private boolean checked;
	public enum PicType {
		PIC_BACKGROUND,
		PIC_CARDBACK
	}
	/**
	 * Set only by loadPic; until then, touches report index 0 and a null picType.
	 */
	private int index;
	private PicType picType;
	private PicSelectListener listener;
	
	public interface PicSelectListener{
		void onPicSelected(PicType t, int idx);
	}
	
	public int getIdx(){
		return index;
	}
	
	public PicView(Context context, Rect r, float rectRatio) {
		super(context);
		// The Rect becomes the layout size, and its left and top become FrameLayout margins, so
		// the tile's position comes from the margins until it is laid out directly.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(r.right - r.left, r.bottom-r.top);
		params.leftMargin = r.left;
		params.topMargin = r.top;
		this.setLayoutParams(params);
		this.setOnTouchListener(this);
		
		int xPadding = ScreenUtil.dpToPx(5);
		int yPadding = ScreenUtil.dpToPx(5);
		this.setPadding(xPadding, yPadding, xPadding, yPadding);
		
		// the shared check mark is a quarter of the view height
		int gouWidth = (r.bottom - r.top)/4;
		// The shared bitmap is reloaded only when its height differs from a quarter of this view's
		// height. Replacing it recycles the old bitmap, which every other PicView draws as well.
		if(checkBitmap == null || checkBitmap.getHeight() != gouWidth){
			if(checkBitmap != null){
				checkBitmap.recycle();
			}
			checkBitmap = CardImageView.loadBitmapScaled(getContext(), "gou", gouWidth, gouWidth);
		}
		
		clipRect = new Rect();
	}
	
	public void recycleBitmap(){
		// Assumes the drawable is a BitmapDrawable, as set by setImageBitmap in loadPic; the image
		// is cleared only when a live bitmap was recycled.
		BitmapDrawable bmd = (BitmapDrawable)getDrawable();
		if(bmd != null && bmd.getBitmap() != null && !bmd.getBitmap().isRecycled()){
			bmd.getBitmap().recycle();
			setImageBitmap(null);
		}
	}
	
	public void loadPic(String name, boolean external, int idx, PicType type){
		ViewGroup.LayoutParams params = getLayoutParams();
		if(external){
			try {
				// An external picture is read from the app's private files and decoded at a sample
				// size fitted to the layout size; if the file is missing, the previous image stays
				// while index and type still update.
				Bitmap bmp = BitmapUtil.decodeSampledStream(getContext().openFileInput(name), params.width, params.height);
				setImageBitmap(bmp);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} 
		}else{
			Bitmap bmp = CardImageView.loadBitmapScaled(getContext(), name, params.width, params.height);
			setImageBitmap(bmp);
		}
		index = idx;
		picType = type;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(checked){
			if(checkBitmap != null){
				canvas.getClipBounds(clipRect);
				int count = canvas.getSaveCount();
				canvas.save();
				// Shifts the origin so the check mark's right edge meets the right edge of the
				// clip bounds; restoreToCount undoes the shift for later drawing.
				canvas.translate(clipRect.width()-checkBitmap.getWidth(), 0);
				canvas.drawBitmap(checkBitmap, 0, 0, null);
				canvas.restoreToCount(count);
			}			
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:{
			// The broadcast action is "backgroundpic" or "cardbackpic", with the index under
			// "selectidx"; no broadcast is sent while picType is null.
			if(picType == PicType.PIC_BACKGROUND){
		        Intent intent = new Intent();
		        intent.setAction("backgroundpic");
		        intent.putExtra("selectidx", index);
		        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent); 
			}else if(picType == PicType.PIC_CARDBACK){
				Intent intent = new Intent();
		        intent.setAction("cardbackpic");
		        intent.putExtra("selectidx", index);
		        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent); 
			}
			if(listener != null){
				listener.onPicSelected(picType, index);
			}
			AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f,0.8f);
			alphaAnimation.setDuration(200);
			this.startAnimation(alphaAnimation);
		}
			break;
			
		case MotionEvent.ACTION_UP:{
			AlphaAnimation alphaAnimation = new AlphaAnimation(0.8f,1.0f);
			alphaAnimation.setDuration(200);
			this.startAnimation(alphaAnimation);
		}
			break;

		}
		// Returning true consumes every touch event, so the tile keeps receiving the gesture
		// through to ACTION_UP.
		return true;
	}
	public void setCheck(boolean b) {
		checked = b;		
		invalidate();
	}
	
	public void setPicViewSelectListener(PicSelectListener listener){
		this.listener = listener;
	}
	
}
