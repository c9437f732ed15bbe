/*
 * Draws quote-mark bitmaps in two corners: the left one top-left and the right one bottom-right,
 * both sized quoteWidth by quoteHeight. The bitmaps are decoded from the stored resource ids on
 * attach and recycled 300 ms after a detach. setQuotes swaps the ids and decodes at once. onDraw
 * reuses one RectF for both marks.
 */
package me.tenyears.things.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import me.tenyears.things.R;
import me.tenyears.things.utils.TenYearsUtil;

public class QuoteTextView extends TextView {
	private Bitmap leftQuote;
	private Bitmap rightQuote;
	private Paint paint;
	private int quoteWidth;
	private int quoteHeight;
	private RectF rectF;
	private Context context;
	private int leftQuoteResId = R.drawable.left_quote;
	private int rightQuoteResId = R.drawable.right_quote;

	public QuoteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Keeps onDraw called so the quotes are painted.
		setWillNotDraw(false);

		paint = new Paint();
		
		// The default quote box is 6dp by 12.5dp.
		quoteWidth = TenYearsUtil.dp2pxInt(context, 6);
		quoteHeight = TenYearsUtil.dp2pxInt(context, 12.5f);
		this.context = context;
		rectF = new RectF(0, 0, quoteWidth, quoteHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The text is drawn first, so the quote marks lie on top of it.
		super.onDraw(canvas);

		// An empty text shows no quote marks.
		if (getText().length() > 0) {
			int width = getWidth();
			int height = getHeight();
		
			if (leftQuote != null && !leftQuote.isRecycled()) {
				// The rect is reset each frame because setDrawableSize can change the quote size
				// between draws.
				rectF.set(0, 0, quoteWidth, quoteHeight);
				canvas.drawBitmap(leftQuote, null, rectF, paint);
			}
	
			if (rightQuote != null && !rightQuote.isRecycled()) {
				// For example, a 300x80 view with an 18x37 quote puts the right mark at left 282
				// and top 43.
				int left = width - quoteWidth;
				int top = height - quoteHeight;
				rectF.set(left, top, left + quoteWidth, top + quoteHeight);
				canvas.drawBitmap(rightQuote, null, rectF, paint);
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Decoded again, from the resources last set, after a detach recycled and nulled them.
		if (leftQuote == null) {
			leftQuote = BitmapFactory.decodeResource(getContext().getResources(), leftQuoteResId);
		}
		if (rightQuote == null) {
			rightQuote = BitmapFactory.decodeResource(getContext().getResources(), rightQuoteResId);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Recycling waits 300 ms after detach, and is skipped if the view is attached again by then.
		// Fields are nulled so the next attach decodes again.
		TenYearsUtil.postDelayedInHandler(new Runnable() {
			
			@Override
			public void run() {
				// A non-null window token means the view was attached again within the delay, so
				// its bitmaps are kept.
				if (getWindowToken() != null) {
					return;
				}
				if (leftQuote != null && !leftQuote.isRecycled()) {
					leftQuote.recycle();
					leftQuote = null;
				}
				if (rightQuote != null && !rightQuote.isRecycled()) {
					rightQuote.recycle();
					rightQuote = null;
				}
			}
		}, 300);
	}
	
	public void setQuotes(int leftQuotesResId, int rightQuotesResId) {
		// The old bitmaps are recycled only after the new ones are assigned and a redraw is
		// requested, so onDraw never sees the recycled ones.
		Bitmap oldLeftQuotes = leftQuote;
		Bitmap oldRightQuotes = rightQuote;
		leftQuoteResId = leftQuotesResId;
		rightQuoteResId = rightQuotesResId;
		
		leftQuote = BitmapFactory.decodeResource(getContext().getResources(), leftQuotesResId);
		rightQuote = BitmapFactory.decodeResource(getContext().getResources(), rightQuotesResId);
		invalidate();
		
		if (oldLeftQuotes != null) {
			oldLeftQuotes.recycle();
		}
		
		if (oldRightQuotes != null) {
			oldRightQuotes.recycle();
		}
	}
	
	/**
	 * Takes dp values and converts them to pixels; for example, 6 and 12 match the default width
	 * and a slightly shorter height.
	 */
	public void setDrawableSize(int width, int height) {
		quoteWidth = TenYearsUtil.dp2pxInt(context, width);
		quoteHeight = TenYearsUtil.dp2pxInt(context, height);
		
		invalidate();
	}
}
