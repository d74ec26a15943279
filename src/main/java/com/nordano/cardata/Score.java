package com.nordano.cardata;

/**
 * One bar of HomeColumnar: its label and its value on the chart scale.
 */
public class Score {
	public String date;
	public int score;
}
