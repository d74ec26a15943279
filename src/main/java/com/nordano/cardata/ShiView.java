/*
 * Draws a seven-point line chart: day labels along the bottom at y 400, plus a polyline with
 * filled dots whose heights come from temp, placed 200 pixels apart. Only the three-argument
 * constructor supplies the values, and both arrays need at least seven entries.
 */
package com.nordano.cardata;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class ShiView extends View {
	int[] temp = new int[7];
	private Paint paint;
	String[] dayTime = new String[7];
	private Canvas canvass;
	private Context context;

	public ShiView(Context con) {
		super(con);
	}

	public ShiView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShiView(Context context, int[] temp, String[] DayTime) {
		super(context);
		this.temp = temp;
		this.dayTime = DayTime;
		this.context = context;
	}

	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		canvass = canvas;
		paint = new Paint();

		paint.reset();
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(2);// 设置线宽
		paint.setTextSize(20);// 设置字体大小

		for (int i = 0; i < 7; i++) {
			// Labels start 15 pixels left of their dot, e.g. the second label at x 300 under the
			// dot at 315.
			canvas.drawText(dayTime[i], i * 200 + 100, 400, paint);
		}

		paint.reset();
		paint.setAntiAlias(true);
		paint.setColor(getResources().getColor(R.color.theme_maincolor));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);// 设置线宽

		Path path = new Path();
		// A value maps to y = 360 - value*8, so 0 sits at 360 and 40 at 40; temp 10 gives y 280.
		// The loop's first lineTo lands on this same starting point.
		path.moveTo(115, 360 - temp[0] * 8);
		for (int i = 0; i < 7; i++) {
			path.lineTo(i * 200 + 115, 360 - temp[i] * 8);

		}

		canvas.drawPath(path, paint);

		paint.reset();
		paint.setAntiAlias(true);
		paint.setColor(getResources().getColor(R.color.theme_maincolor));
		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < 7; i++) {

			canvas.drawCircle(i * 200 + 115, 360 - temp[i] * 8, 12, paint);

		}

	}

}
