package com.nordano.cardata;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.List;

/**
 * Bar chart drawn over the ShiViews grid on the same scale as ShiView: a bar per Score, from the
 * zero line y = 360 up to 360 - score*8, labelled with its date at y = 400.
 */
public class HomeColumnar extends View {
	private List<Score> score;

	public HomeColumnar(Context context, List<Score> score) {
		super(context);
		this.score = score;
	}

	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setAntiAlias(true);

		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(20);// 设置字体大小
		for (int i = 0; i < score.size(); i++) {
			canvas.drawText(score.get(i).date, i * 200 + 100, 400, paint);
		}

		paint.reset();
		paint.setAntiAlias(true);
		paint.setColor(getResources().getColor(R.color.theme_maincolor));
		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < score.size(); i++) {
			// Bars 40 px wide, centred on the same x as ShiView's points (i*200+115).
			canvas.drawRect(i * 200 + 95, 360 - score.get(i).score * 8, i * 200 + 135, 360, paint);
		}
	}
}
