/*
 * Draws one solitaire card or one empty pile spot as an image view. The card size, the inset and
 * every pile and card-back bitmap are static and shared by all views, while each card view owns
 * its face bitmap. Static setters fix the card size first, then the card constructor derives the
 * inset; shared bitmaps load lazily on first use and recycleAll frees them together. onDraw paints
 * the hint glow around locked cards, the back for face-down cards, and otherwise the face, inset
 * and clipped when locked, plus an overlay while gray. flip animates the turn and marks the card
 * face up halfway through.
 */
package com.beltenex.solitaire.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatImageView;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.beltenex.solitaire.activity.MainActivity;
import com.beltenex.solitaire.cards.Card;
import com.beltenex.solitaire.util.BitmapUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import org.a.a.util.AppContext;
import org.a.a.util.AppLog;

import java.io.IOException;
import java.io.InputStream;

public class CardImageView extends AppCompatImageView {
	final Context appContext = AppContext.getAppContext();
	/**
	 * Shared by all views. setCardWidth()/setCardHeight() must run before any views are built, because the inset
	 * and scaled bitmaps use these sizes.
	 */
	private static int cardInset;
	private static int cardWidth, cardHeight;
	private static String cardBackName = "cardback_bluegrid";
	private static String emptyImageName = "spottableaublack";
	private static String stockImageName = "spotstockblack";
	private static String foundationImageName = "spotfoundationblack";
	private static String blackTransparent3Name = "black_transparent3";
	private static String blackTransparent4Name = "black_transparent4";
	private static String hintGlowName = "hintglow";
	/**
	 * Set in getGlowBitmap to one of the two transparent overlay names, chosen by whether the
	 * card's image name ends in "4".
	 */
	private String glowName = "black_transparent3";
	private static Bitmap cardBackBitmap = null;
	private static Bitmap emptyBitmap = null;
	private static Bitmap stockBitmap = null;
	private static Bitmap foundationBitmap = null;
	private static Bitmap hintGlowBitmap = null;

	private Card card;

	/**
	 * Gray overlay drawn over face-up faces while gray is set; static, so it is loaded by the
	 * first gray view to draw and then reused by every view.
	 */
	private static Bitmap glowBitmap = null;
	final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
	final AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();

	/**
	 * Pile views point at one of the shared static spot bitmaps; card views hold a bitmap loaded
	 * from the card's image name, which updateFace and setNewCard recycle before replacing.
	 */
	private Bitmap faceBitmap;
	private Rect clipBounds;
	/**
	 * Hint-glow opacity from 0 to 255, written by setGlowAlpha.
	 */
	private int glowAlpha = 255;
	private boolean gray;
	private Paint paint;

	
	/**
	 * Builds an empty pile spot with no card. Only the stock spot gets the activity's touch
	 * listener, so taps on it reach the game. Unlike the card constructor, it does not lay the
	 * view out at left and top.
	 */
	public CardImageView(Card.PileType pt, float left, float top, float w,
			float h, Context context) {

		super(context);
		// Bitmap depends on the pile type
		if (pt == Card.PileType.TYPE_EMPTY) {
			faceBitmap = getEmptyBitmap();
		} else if (pt == Card.PileType.TYPE_STOCK) {
			faceBitmap = getStockBitmap();
			setOnTouchListener(MainActivity.touchListener);
		} else if (pt == Card.PileType.TYPE_FOUNDATION) {
			faceBitmap = getFoundationBitmap();
		} else {
			faceBitmap = getEmptyBitmap();
			// Any other pile type still shows the empty spot, and the type is logged.
			AppLog.logBd("empty: " + pt);
		}
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams((int) w,
				(int) h);
		p.gravity = 6;
		setLayoutParams(p);
		setScaleType(ScaleType.FIT_CENTER);
		clipBounds = new Rect();
		gray = false;
		
	}

	/**
	 * Builds a card view at left, top with size w by h. A null card gives a placeholder that shows
	 * the empty spot, has no Paint, and is refused by the touch listener.
	 */
	public CardImageView(Card c, float left, float top, float w, float h,
			Context context) {
		super(context);
		// Get the file drawable name from Card class
		if (c == null) {
			faceBitmap = getEmptyBitmap();
		} else {
			faceBitmap = loadImage(c.getImageName());
			card = c;
			paint = new Paint();
		}
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams((int) w,
				(int) h);
		p.gravity = 6;
		setLayoutParams(p);
		setScaleType(ScaleType.FIT_CENTER);
		// Places the view at once, so it has bounds before any layout pass.
		layout((int) left, (int) top, (int) (left + w), (int) (top + h));
		clipBounds = new Rect();
		setOnTouchListener(MainActivity.touchListener);
		gray = false;
		// Recomputed by every card view. For example, width 140 gives inset 40. It is 0 if setCardWidth()
		// has not run yet.
		cardInset = (int) (CardImageView.cardWidth / 3.5);

	}

	public static int getCardInset() {
		return cardInset;
	}

	/**
	 * Loaded once at the card size widened by the inset on every side, so a 140 by 200 card with
	 * inset 40 gives 220 by 280. That margin is the border left around the face, which onDraw
	 * shifts in by the inset.
	 */
	public static Bitmap getHintGlow(Context context) {
		if (hintGlowBitmap == null) {
			int delta = getCardInset();
			hintGlowBitmap = loadBitmapScaled(context, CardImageView.hintGlowName,
					getCardWidth() + delta * 2, getCardHeight() + delta * 2);

		}
		return hintGlowBitmap;
	}

	public static Bitmap loadBitmap(Context context, String name) {
		return BitmapUtil.loadScaledBitmap(context, name,
				getCardWidth(), getCardHeight());
	}

	public static Bitmap loadBitmapScaled(Context context, String name,
			int width, int height) {

		return BitmapUtil.loadScaledBitmap(context, name, width, height);
	}

	/**
	 * Switches every view to a new back. The old back is recycled and reloaded when the name
	 * differs, and always for user-defined backs, whose stream may hold a new image under the same
	 * name. The stream is read only for a user-defined name. The result is decoded at the card
	 * size and given a border.
	 */
	public static void setCardBack(Context context, String cardBackname,
			InputStream is) {
		if (CardImageView.cardBackName != cardBackname
				|| CardImageView.cardBackName.startsWith("userdefined")) {
			if (CardImageView.cardBackBitmap != null) {
				CardImageView.cardBackBitmap.recycle();
				CardImageView.cardBackBitmap = null;
			}
			CardImageView.cardBackName = cardBackname;
			// Without a known card size nothing is decoded, and the name change alone is kept;
			// getCardBackBitmap loads the back when it is first drawn.
			if (CardImageView.cardWidth > 0 && CardImageView.cardHeight > 0) {
				if (CardImageView.cardBackName.startsWith("userdefined")) {
					if (is != null) {
						CardImageView.cardBackBitmap = BitmapUtil
								.decodeSampledStream(is,
										CardImageView.cardWidth,
										CardImageView.cardHeight);
					}

				} else {
					CardImageView.cardBackBitmap = CardImageView.loadBitmap(
							context, cardBackname);
				}
				CardImageView.cardBackBitmap = BitmapUtil
						.addBorder(CardImageView.cardBackBitmap);
			}

		}
	}

	/**
	 * Frees every shared bitmap so each getter reloads it on next use; per-view face bitmaps are
	 * left to recycleFace.
	 */
	public static void recycleAll() {
		if (cardBackBitmap != null) {
			cardBackBitmap.recycle();
			cardBackBitmap = null;
		}
		if (emptyBitmap != null) {
			emptyBitmap.recycle();
			emptyBitmap = null;
		}
		if (stockBitmap != null) {
			stockBitmap.recycle();
			stockBitmap = null;
		}
		if (foundationBitmap != null) {
			foundationBitmap.recycle();
			foundationBitmap = null;
		}
		if (hintGlowBitmap != null) {
			hintGlowBitmap.recycle();
			hintGlowBitmap = null;
		}
		if (glowBitmap != null) {
			glowBitmap.recycle();
			glowBitmap = null;
		}

	}

	public static int getCardHeight() {
		return cardHeight;
	}

	public static int getCardWidth() {
		return cardWidth;
	}

	public static void setCardHeight(int height) {
		cardHeight = height;
	}

	public static void setCardWidth(int width) {
		cardWidth = width;
	}

	/**
	 * Loads by name without passing the card size, unlike loadBitmap, which scales to it.
	 */
	public Bitmap loadImage(String name) {
		return BitmapUtil.loadBitmap(appContext, name);
	}

	/**
	 * Replaces only the face image and leaves the card reference as it was, unlike setNewCard.
	 */
	public void updateFace(Card c) {
		if (faceBitmap != null)
			faceBitmap.recycle();
		faceBitmap = loadImage(c.getImageName());
	}

	/**
	 * Lazily builds the shared back: a user-defined back is read from the app's private file of
	 * that name, any other from resources by name, and either gets a border. An IOException is
	 * only printed.
	 */
	public Bitmap getCardBackBitmap() {
		if (cardBackBitmap == null) {
			if (CardImageView.cardBackName.startsWith("userdefined")) {
				InputStream is;
				try {
					is = getContext().openFileInput(cardBackName);
					cardBackBitmap = BitmapUtil.decodeSampledStream(is,
							CardImageView.cardWidth, CardImageView.cardHeight);
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			} else {
				CardImageView.cardBackBitmap = loadImage(CardImageView.cardBackName);
			}
			CardImageView.cardBackBitmap = BitmapUtil
					.addBorder(CardImageView.cardBackBitmap);
		}
		return cardBackBitmap;
	}

	public Bitmap getGlowBitmap(Context context) {
		if (glowBitmap == null) {
			glowName = card.getImageName().endsWith("4") ? blackTransparent4Name
					: blackTransparent3Name;
			glowBitmap = loadBitmap(context, glowName);
		}
		return glowBitmap;
	}

	public Bitmap getEmptyBitmap() {
		if (emptyBitmap == null) {
			emptyBitmap = loadImage(CardImageView.emptyImageName);
		}
		return emptyBitmap;
	}

	public Bitmap getStockBitmap() {
		if (stockBitmap == null) {
			stockBitmap = loadImage(CardImageView.stockImageName);
		}
		return stockBitmap;
	}

	public Bitmap getFoundationBitmap() {
		if (foundationBitmap == null) {
			foundationBitmap = loadImage(CardImageView.foundationImageName);
		}
		return foundationBitmap;
	}

	public void recycleFace() {
		if (faceBitmap != null) {
			faceBitmap.recycle();
			faceBitmap = null;

		}
	}

	public Card getCard() {
		return card;
	}

	public boolean isGray() {
		return gray;
	}

	/**
	 * Turns the card in two halves. First scaleX runs from 1 to 0 with acceleration, and when that
	 * half ends the card is marked face up so the next draw shows the face. Then scaleX runs from
	 * 0 to 1 with deceleration. setDuration on the set gives each half 200 ms, about 400 ms in
	 * all. A card is required.
	 */
	public void flip() {
		// Shrink horizontally, then grow back
		AnimatorSet animatorSet = new AnimatorSet();
		ValueAnimator shrink = ObjectAnimator.ofFloat(this, "scaleX",
				1f, 0f);
		shrink.setInterpolator(accelerateInterpolator);
		shrink.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				card.setFaceUp(true);
				postInvalidate();
		
			}
		});

		ValueAnimator grow = ObjectAnimator.ofFloat(this, "scaleX",
				0f, 1f);
		grow.setInterpolator(decelerateInterpolator);
		animatorSet.playSequentially(shrink, grow);
		animatorSet.setDuration(200);
		animatorSet.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The bitmap may already be recycled
		if (faceBitmap != null && !faceBitmap.isRecycled()) {
			// Pile views hold the shared spot bitmaps, which setEmptyImage, setStockImage,
			// setFoundationImage or recycleAll can recycle while the view still refers to them.
			if (card != null && card.isLocked()) {
				// Locked cards get the hint glow behind them, faded by glowAlpha when this view
				// has a Paint.
				Bitmap b = getHintGlow(getContext());
				if (paint != null)
					paint.setAlpha(glowAlpha);
				canvas.drawBitmap(b, 0, 0, paint);

			}
			if (card != null && !card.isFaceUp()) {
				// A face-down locked card shows only the glow; the back is drawn only for unlocked
				// cards.
				if (!card.isLocked())
					canvas.drawBitmap(getCardBackBitmap(), 0, 0, null);

			} else {
				// Save status for restore
				canvas.save();
				// Locked cards draw the face shifted by the inset and clipped to the view minus
				// the inset on each side, so the glow stays visible as a frame.
				if (card != null && card.isLocked()) {
					canvas.getClipBounds(clipBounds);
					// origin is the set inset
					canvas.translate(cardInset, cardInset);

					canvas.clipRect(0, 0, (clipBounds.right - clipBounds.left-cardInset*2),
							(clipBounds.bottom - clipBounds.top-cardInset*2));

				}
				canvas.drawBitmap(faceBitmap, 0, 0, null);
				// The overlay shares the face's translate and clip, so it covers exactly the face.
				if (isGray()) {
					canvas.drawBitmap(getGlowBitmap(getContext()), 0, 0, null);
				}
				
				// Drops the translate and clip so later drawing uses the view's own coordinates
				// again.
				canvas.restore();
			}
		}

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}



	/**
	 * Replaces the shared empty-spot bitmap for later views; views built earlier still refer to
	 * the recycled old bitmap, which onDraw then skips.
	 */
	public void setEmptyImage(String name) {
		if (emptyImageName != name) {
			if (emptyBitmap != null) {
				emptyBitmap.recycle();
			}
			emptyImageName = name;
			emptyBitmap = loadImage(name);
		}
	}

	public void setFoundationImage(String name) {
		if (foundationImageName != name) {
			if (foundationBitmap != null) {
				foundationBitmap.recycle();
			}
			foundationImageName = name;
			foundationBitmap = loadImage(name);
		}
	}

	/**
	 * Takes a fraction from 0 to 1, so 0.5 gives alpha 127, and redraws at once.
	 */
	public void setGlowAlpha(float a) {
		glowAlpha = (int) (a * 255);
		invalidate();
	}

	/**
	 * Takes effect on the next draw; nothing is invalidated here.
	 */
	public void setGray(boolean g) {
		gray = g;
	}

	/**
	 * Swaps in another card and its face. The old face bitmap is recycled first, so it must not be
	 * one still shown by another view.
	 */
	public void setNewCard(Card c) {
		if (faceBitmap != null)
			faceBitmap.recycle();
		faceBitmap = loadImage(c.getImageName());
		card = c;
	}

	public void setStockImage(String name) {
		if (stockImageName != name) {
			if (stockBitmap != null) {
				stockBitmap.recycle();
			}
			stockImageName = name;
			stockBitmap = loadImage(name);
		}
	}
}
