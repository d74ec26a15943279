package com.nordano.cardata;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Background grid and y-axis labels. labelSet picks the label set: 1 is 0–1000, 2 is 0–20000, 0 is
 * 0–400000. Any other labelSet draws lines only.
 */
public class ShiViews extends View {

	int labelSet;

	public ShiViews(Context con, int labelSet) {
		super(con);
		this.labelSet = labelSet;
	}

	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The grid lines are drawn with this default paint and run to x 100800, far past ShiView's
		// last dot at x 1315.
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// 设置画笔的抗锯齿效果

		canvas.drawLine(0, 40, 100800, 40, paint);
		canvas.drawLine(0, 120, 100800, 120, paint);
		canvas.drawLine(0, 200, 100800, 200, paint);
		canvas.drawLine(0, 280, 100800, 280, paint);
		canvas.drawLine(0, 360, 100800, 360, paint);
		paint.reset();
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);// 设置线宽
		paint.setTextSize(24);
		// Each label's baseline is its line's y, so the text sits just above the line; the top
		// line carries the set's maximum and 360 carries 0.
		if (labelSet == 1) {
			canvas.drawText("1000", 10, 40, paint);
			canvas.drawText("750", 10, 120, paint);
			canvas.drawText("500", 10, 200, paint);
			canvas.drawText("250", 10, 280, paint);
			canvas.drawText("0", 10, 360, paint);
		}
		if (labelSet == 2) {

			canvas.drawText("20000", 10, 40, paint);
			canvas.drawText("15000", 10, 120, paint);
			canvas.drawText("10000", 10, 200, paint);
			canvas.drawText("5000", 10, 280, paint);
			canvas.drawText("0", 10, 360, paint);
		}
		// This set pads its zero label with leading spaces.
		if (labelSet == 0) {

			canvas.drawText("400000", 10, 40, paint);
			canvas.drawText("300000", 10, 120, paint);
			canvas.drawText("200000", 10, 200, paint);
			canvas.drawText("100000", 10, 280, paint);
			canvas.drawText("   0", 10, 360, paint);
		}
	}
}
