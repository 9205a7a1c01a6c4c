/*
 * Custom view that splits its height into equal bands, one per entry of letters, and draws each
 * label centred in its band. Touches are mapped back to a band index. choose holds the highlighted
 * index. The listener hears only when the finger enters a new band, the highlight clears on
 * release or cancel, and every event redraws.
 */
package com.dorvivia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 右侧的字母条: 定位, 热门, 全部, A-Z; 手指下的字母交给监听器
 */
public class MyLetterListView extends View 
{
	public interface OnTouchingLetterChangedListener 
	{
		void onTouchingLetterChanged(String s);
	}

	private String[] letters = { "定位", "热门", "全部", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private int choose = -1;
	private Paint paint = new Paint();

	public MyLetterListView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) 
	{
		this.onTouchingLetterChangedListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		// Each label owns an equal band; with 29 entries and a height of 580 px, each band is 20
		// px.
		float singleHeight = (float) getHeight() / letters.length;
		paint.setAntiAlias(true);
		// The text is 80% of a band, but capped at width / 2.5 so that a narrow bar shrinks the
		// font.
		paint.setTextSize(Math.min(singleHeight * 0.8f, getWidth() / 2.5f));
		for (int i = 0; i < letters.length; i++) 
		{
			paint.setColor(i == choose ? Color.BLUE : Color.DKGRAY);
			float x = (getWidth() - paint.measureText(letters[i])) / 2;
			// The baseline sits 20% of a band above the band's bottom edge.
			canvas.drawText(letters[i], x, singleHeight * (i + 1) - singleHeight * 0.2f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// Example: height 580, touch at y = 65 gives 65 / 580 * 29 = 3.25, truncated to 3, which
		// is "A". Touches above or below the view fall outside 0..28 and are ignored.
		int c = (int) (event.getY() / getHeight() * letters.length);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) 
		{
			choose = -1;
		} 
		else if (c != choose && c >= 0 && c < letters.length) 
		{
			choose = c;
			if (onTouchingLetterChangedListener != null) 
			{
				onTouchingLetterChangedListener.onTouchingLetterChanged(letters[c]);
			}
		}
		invalidate();
		// Returning true claims the whole gesture, so the view keeps receiving the MOVE events
		// that follow.
		return true;
	}
}
