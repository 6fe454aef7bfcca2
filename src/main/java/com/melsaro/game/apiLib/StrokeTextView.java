/*
 * Draws outlined text by layering two text views. This view paints its text as a stroke of
 * borderColor with width 5. An inner TextView built from the same attributes keeps the original
 * text color. It is kept in step through setLayoutParams, onMeasure and onLayout, then drawn over
 * the stroke in onDraw.
 */
package com.melsaro.game.apiLib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

public class StrokeTextView extends TextView {
	private TextView contentText = null;
	private float borderWidth = 5;
	private int borderColor = Color.parseColor("#614dd1");

	public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		contentText = new TextView(context, attrs, defStyle);
		// The colors are copied before init() recolors this view, so the inner view keeps the fill
		// color.
		contentText.setTextColor(this.getTextColors());
		init();

	}

	public StrokeTextView(Context context){
		this(context, null);
		contentText = new TextView(context);
	}

	public StrokeTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		contentText = new TextView(context, attrs);
	}

	public int getResId(Context context,String name,String type){
		return context.getResources().getIdentifier(name,type,context.getPackageName());
	}

	public void init() {
		TextPaint tp = getPaint();
		tp.setStrokeWidth(borderWidth); //描边宽度
		tp.setStyle(Paint.Style.STROKE);
		tp.setColor(borderColor);    //描边颜色
		setTextColor(borderColor);    //描边颜色

		setGravity(getGravity());
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		contentText.setLayoutParams(params);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		CharSequence contentValue = contentText.getText();
		// Text is synced during measurement: if the inner text is null or differs, it is copied
		// and a redraw is posted.
		if (null == contentValue || !contentValue.equals(this.getText())) {
			contentText.setText(getText());
			postInvalidate();
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The inner view is measured with the same specs so both views take the same size.
		contentText.measure(widthMeasureSpec, heightMeasureSpec);

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		contentText.layout(left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Drawing the inner view after super puts the filled glyphs on top of the outline.
		contentText.draw(canvas);
	}
}
