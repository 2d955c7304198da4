/*
 * Fills a FrameLayout with a grid of PicView tiles for choosing either a background or a card
 * back, and writes the choice into GameSettings. The constructor reads the picture names from a
 * plist raw resource. populate then creates one tile per name plus an extra tile for a custom
 * picture, and layoutViews must follow once the container has a width, because tiles start
 * off-screen. Taps arrive through onPicSelected; choosing a custom slot is passed to
 * PicPanelListener, and selectLastPic completes that flow by showing the picture stored under the
 * last name.
 */
package com.beltenex.solitaire.view;

import android.app.Activity;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.beltenex.solitaire.R;
import com.beltenex.solitaire.game.GameSettings;
import com.beltenex.solitaire.util.PlistParser;
import com.beltenex.solitaire.util.ScreenUtil;
import com.beltenex.solitaire.view.PicView.PicType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class PicPanel implements PicView.PicSelectListener {
	private Activity activity;
	private FrameLayout container;
	private PicType picType;
	private GameSettings game;
	/**
	 * Parsed plist result, keyed by the strings "0", "1", and so on; it stays null if parsing
	 * fails.
	 */
	private HashMap<String, Object> picMap = null;
	private ArrayList<String> picNames = null;
	private ArrayList<PicView> views;
	/**
	 * In pixels; itemHeight is always itemWidth times 1.51408, set in populate.
	 */
	private int itemWidth, itemHeight;
	private int hSpacing, vSpacing; 
	private String selectedPic;
	/**
	 * True once a custom picture exists for this picture type, which changes what the last slot
	 * shows and what tapping it does.
	 */
	private boolean hasCustom;
	private PicPanelListener listener;
	public interface PicPanelListener{
		void onPicSelected(PicType type, String pic);
		void onCustomPicSelected(PicType type);
	}
	
	public PicPanel(Activity activity, FrameLayout container, PicType type, GameSettings game, PicPanelListener listener){
		this.container = container;
		this.activity = activity;
		this.game = game;
		this.picType = type;
		this.listener = listener;
		loadPicNames();
	}
	
	/**
	 * Picks the background or card-back plist by picType and parses it with PlistParser. On any
	 * parse or I/O error it returns early, leaving picMap and picNames null.
	 */
	private void loadPicNames(){
		 PlistParser plistHandler = new PlistParser();
		 try {
			 SAXParser parser = SAXParserFactory.newInstance().newSAXParser();			 
			 int resId = picType == PicType.PIC_BACKGROUND ? R.raw.background: R.raw.cardback;
			 InputStream is = activity.getResources().openRawResource(resId);
			 if(is == null){
				 return;
			 }
			 parser.parse(is, plistHandler);
			 is.close();
		 } catch (ParserConfigurationException e) {
			 e.printStackTrace();
			 return;
		 } catch (SAXException e) {
			 e.printStackTrace();
			 return;
		 } catch (IOException e) {
			 e.printStackTrace(); 
			 return;
		 } 
		 picMap = plistHandler.getResult();
		 picNames = new ArrayList<String>();
		 // Relies on the map keys running from "0" to size-1 without gaps, so picNames follows the
		 // plist's index order.
		 for(int i = 0; i < picMap.size(); ++i){
			 picNames.add(picMap.get(String.valueOf(i)).toString());
		 }
	}
	public void populate(){
		if(picType == PicType.PIC_CARDBACK){
			selectedPic = game.getCardBack();
			hasCustom = game.isUserDefinedBackcard();
		}else{
			selectedPic = game.getBackground();
			hasCustom = game.isUserDefinedBackground();
		}
		if(ScreenUtil.isTablet()){
			// For example, if dpToPx(90) returns 180, itemHeight is (int)(180 * 1.51408) = 272.
			itemWidth = ScreenUtil.dpToPx(90); itemHeight = (int)(itemWidth*1.51408); hSpacing = ScreenUtil.dpToPx(20); vSpacing = ScreenUtil.dpToPx(20);
		}else{
			itemWidth = ScreenUtil.dpToPx(70); itemHeight = (int)(itemWidth*1.51408); hSpacing = ScreenUtil.dpToPx(20); vSpacing = ScreenUtil.dpToPx(0);
		}
		views = new ArrayList<PicView>();
		for(int i = 0; i < picMap.size(); ++i){
			// Tiles are created at -900,-900 so they sit off-screen until layoutViews gives each
			// one its grid cell.
			PicView view= new PicView(activity, new Rect(-900,-900,itemWidth-900,itemHeight-900), 0.0f);
			// The last plist name is the custom slot: it shows the saved picture read from a file
			// when one exists, and otherwise the "custom_bg" placeholder.
			if(i + 1 == picNames.size()){
				if(hasCustom){
					view.loadPic(picNames.get(picNames.size()-1), true, i, picType);					
				}else{
					view.loadPic("custom_bg", false, i, picType);	
				}
			}else{
				if(picType == PicType.PIC_BACKGROUND){
					// Background tiles use the "_small" variant of each picture; card backs load
					// the name as is.
					view.loadPic(picNames.get(i)+"_small", false, i, picType);	
				}else{
					view.loadPic(picNames.get(i), false, i, picType);	
				}				
			}
			view.setCheck(false);
			view.setPicViewSelectListener(this);
			views.add(view);
			container.addView(view);
		}
		// extra tile for choosing a custom picture, shown only once one exists
		PicView view2 = new PicView(activity, new Rect(-900,-900,itemWidth-900,itemHeight-900), 0.0f);
		// The extra tile takes index picNames.size(), one past the last name, so layoutViews
		// places it in the next cell.
		view2.loadPic("custom_bg", false, picNames.size(), picType);	
		view2.setCheck(false);
		view2.setPicViewSelectListener(this);
		views.add(view2);
		container.addView(view2);
		if(!hasCustom){
			view2.setVisibility(View.INVISIBLE);
		}
	}
	@Override
	public void onPicSelected(PicType t, int idx) {
		// True when the tap should start choosing a custom picture: either the last slot while no
		// custom picture exists, or the extra tile. With 10 names, that is index 9 without a
		// custom picture, or index 10.
		boolean b = (idx == picNames.size()-1 && (!hasCustom))|| idx == picNames.size();
     	if(b){
     		if(listener != null){
     			listener.onCustomPicSelected(t);
     		}
     	}else{
	    	for(int i = 0; i < views.size(); ++i){
				PicView view = views.get(i);
				// Tiles are matched by their stored index, so exactly the tapped tile shows the
				// check mark.
				if(view.getIdx() == idx){
					view.setCheck(true);
				}else{
					view.setCheck(false);
				}
				view.postInvalidate();
			}
	    	selectedPic = picNames.get(idx);
	    	if(t == PicType.PIC_CARDBACK){
	    		game.setCardBack(selectedPic);
	    	}else{
		    	game.setBackground(selectedPic);
	    	}
	    	// Card-back choices are only saved to GameSettings; only background choices notify the
	    	// listener.
	    	if(listener != null && t== PicType.PIC_BACKGROUND){
	    		listener.onPicSelected(t,selectedPic);
	    	}
     	}
	}
	
	public void layoutViews() {
		int wSpace = itemWidth + hSpacing;
		int	hSpace = itemHeight + vSpacing;
		// number is the column count. For example, a width of 1000 with wSpace 180 gives 5 columns
		// of cellWidth 200 and leftOffset 20, so column 0 starts at 20 / 2 + 20 / 2 = 20 when
		// hSpacing is 40. The container must be at least wSpace wide, or number is 0 and the
		// divisions fail.
		int number = container.getWidth()/wSpace;
		int numHeight = (views.size() + number - 1) / number;
		int cellWidth = container.getWidth() / number;
		int leftOffset = cellWidth - wSpace;
		container.setMinimumHeight(hSpace*numHeight);
		// selectedPic must be one of picNames here; otherwise indexOf returns -1 and views.get
		// throws.
		int selectedPicIdx = picNames.indexOf(selectedPic);
		views.get(selectedPicIdx).setCheck(true);
		for(int i = 0; i < views.size(); ++i){
			PicView view = views.get(i);
			int idx = view.getIdx();
			view.layout(
					(idx%number)*cellWidth+hSpacing / 2+ leftOffset / 2, 
					(idx/number)*hSpace+vSpacing /2, 
					(idx%number)*cellWidth+hSpacing/2+leftOffset/2+itemWidth, 
					(idx/number)*hSpace+vSpacing/2+itemHeight);
			view.postInvalidate();
		}		
	}
	public void recycleBitmaps() {
		for(int i = 0; i < views.size(); ++i){
			PicView view = views.get(i);
			if(view != null){
				view.recycleBitmap();
			}
		}
	}
	public String getLastPicName() {
		return picNames.get(picNames.size()-1);
	}
	
	/**
	 * Unchecks the current tile, makes the last name the selection, and sets the custom flag in
	 * GameSettings. It reloads the last slot from its file and reveals the extra tile. Unlike
	 * onPicSelected, it notifies the listener for both picture types.
	 */
	public void selectLastPic() {
		int selectedPicIdx = picNames.indexOf(selectedPic);
		views.get(selectedPicIdx).setCheck(false);
		views.get(selectedPicIdx).postInvalidate();
    	selectedPic = getLastPicName();
    	if(picType == PicType.PIC_CARDBACK){
    		game.setCardBack(selectedPic); 
    		game.setUserDefinedBackcard();
    	}else{
	    	game.setBackground(selectedPic);
	    	game.setUserDefinedBackgroundFlag();
    	}
    	hasCustom = true;
		PicView view = views.get(picNames.size()-1);
		view.setCheck(true);
		view.loadPic(selectedPic, true, picNames.size()-1, picType);
		Log.i("debug", "l: "+view.getLeft() + "t: "+view.getTop()+"w: "+view.getWidth() +" h: "+view.getHeight());
		view.postInvalidate();
		views.get(views.size()-1).setVisibility(View.VISIBLE);
    	if(listener != null){
    		listener.onPicSelected(picType,selectedPic);
    	}
	}
}
