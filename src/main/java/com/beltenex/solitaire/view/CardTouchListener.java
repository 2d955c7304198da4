package com.beltenex.solitaire.view;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.beltenex.solitaire.activity.MainActivity;
import com.beltenex.solitaire.cards.Card;

import java.util.ArrayList;

/**
 * One listener serves all card views, so the drag state below covers one gesture at a time.
 */
public class CardTouchListener implements View.OnTouchListener {
	
	private int moveCount;
	
	private MainActivity activity;
	
	/**
	 * For calculating the cards position
	 * while dragging
	 */
	private int[] dragOffset = {0,0};
	/**
	 * touching is set on down and cleared on up or cancel, which blocks a second drag from
	 * starting meanwhile.
	 */
	private boolean moved = false,touching=false;
	private float downX = 0,downY=0;
	public CardTouchListener(MainActivity a) {
		activity = a;
	}
	
	/**
	 * Starts a drag on the touched card unless
	 * a drag is already running or the card is locked.
	 * @param view The card that is touched
	 * @param event The touch event
	 * @return true if the event was handled
	 */
	private boolean onActionDown(View view, MotionEvent event) {
		
		// If a drag is already in progress
		if (touching) { 
			return false;
		}
		
		if(activity.isHintShowing()){
			  activity.stopHint();
		}
		if(activity.isGameOver())
			return false;
		

		// Locked cards, and placeholder views that have no card, can't be dragged
		Card card = ((CardImageView)view).getCard();
		if (card == null || card.isLocked()) {
			return false;
		} 
		else {  
			// Get the amount we need to offset the stack
			int rawY = (int) event.getRawY();
			// X is kept in view coordinates and Y as raw minus the view top. Subtracting these on
			// move keeps the grabbed point under the finger.
			dragOffset[0]=(int) event.getX();
			dragOffset[1]=rawY-view.getTop();
			moved = false;
			touching=true;
			moveCount=0;
			downX = event.getRawX();
			downY = event.getRawY();
		}
		
		return true;
	}
	
	
	/***
	 * Lays out the dragged card and the cards stacked on it
	 * at the current touch position.
	 * @param view The card touched
	 * @param event The touch event
	 * @return true if event handled else false
	 */
	private boolean onActionMove(View view, MotionEvent event) {
		if(activity.isBusy())
			return false;
	
		if(activity.isHintShowing()){
			  activity.stopHint();
			  return false;
		}
		// Get the x and y coordinates of the view
		int rawX = (int)event.getRawX();
		int rawY = (int)event.getRawY();
		CardImageView v = ((CardImageView) (view));
		final Card c = v.getCard();
		if (c == null) {
			// Placeholder views have no card, so the move is consumed without moving anything.
			return true;
		}
		// Get the children
		final ArrayList<Card> cards = activity.getGameState().getCardsFrom(c);
		
		// Each following card is laid out one spacing lower. For example, with spacing 30, the
		// third card (i = 2) sits 60 below the first. Bringing each card to front in order leaves
		// the last one on top.
		if (cards != null) {
			// Loop through them
			for(int i = 0; i < cards.size(); i++) {
				// Get view to move
				CardImageView u = activity.getCardView(cards.get(i));
				
				// Calculate position based on offset from when 
				// first touched and current location then add padding
				// for stack
				u.layout(rawX - dragOffset[0], rawY - dragOffset[1] + (i * activity.getFaceUpStep()),
						(u.getWidth() + rawX - dragOffset[0]), (rawY - dragOffset[1] 
						+ u.getHeight()) + (i * activity.getFaceUpStep()));
				
				// Move to top
				u.bringToFront();
				u.postInvalidate();
				
			}
		}
		
		// We moved
		moved = true;
		moveCount++;
		
		return true;
	}

	/**
	 * Ends the touch and hands the card to the activity,
	 * flagged as moved when the touch went beyond a click
	 * @param view The view touched
	 * @param event The touch event
	 * @return the activity's result
	 */
	private boolean onActionUp(View view, MotionEvent event) {
		if(activity.isBusy())
			return false;
	
		// Moved too much for a click
		if(moveCount>5||Math.abs(event.getRawX()-downX)>10||Math.abs(event.getRawY()-downY)>10){
			
			// More than 5 move events, or more than 10 px in either axis, counts as a drag. For
			// example, 3 moves and 8 px counts as a click.
			moved=true;
		}
		else{
			moved=false;
		}
		boolean b = activity.onCardTouched((CardImageView) view,
				new Point(dragOffset[0], dragOffset[1]),
				new Point((int)event.getRawX(), (int)event.getRawY()), moved);
		
		
		
		// Cleared only after the activity has handled the release.
		touching=false;  

		return b;
	}
	
	
	/**
	 * Drops the activity. The listener must not get touches after this.
	 */
	public void release(){
		
		activity=null;
	}
	
	/**
	 * Dispatches card touch events by action
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		
		// Only card views carry a card to drag.
		if (!(view instanceof CardImageView)) {
			
			return false;
			
		}
		
		if(activity.isBusy()) {
			// A finger lifted meanwhile still ends the touch, so the next drag can start.
			if (event.getAction() == MotionEvent.ACTION_UP)
				touching = false;
			return false;
		}
		
		boolean returnVal = false;
		
		// See which action we need to take
		switch (event.getAction()) {
		
		// Start the drag
		case MotionEvent.ACTION_DOWN:
			returnVal = onActionDown(view, event);
			break;
		
		// Move the dragged cards
		case MotionEvent.ACTION_MOVE:
			returnVal = onActionMove(view, event);
			break;
		
		// Finish drag / click	
		case MotionEvent.ACTION_UP:
			 returnVal = onActionUp(view, event);
		
			break;
		
		// The system took the gesture away: the touch ends with no release to handle.
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			returnVal = true;
			break;
			
		default:
			// Other actions are reported handled but change no state.
			returnVal = true;
			break;
		}
		
		return returnVal;
	}
	

}
