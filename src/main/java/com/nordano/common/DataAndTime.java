/*
 * Shared static start (s) and end (e) year, month, day, hour and minute fields, plus from, each
 * starting at -1.
 */
package com.nordano.common;

public class DataAndTime {
    public static int syear = -1;
    public static int smonth = -1;
    public static int sday = -1;
    public static int shour = -1;
    public static int sminute = -1;
    public static int eyear = -1;
    public static int emonth = -1;
    public static int eday = -1;
    public static int ehour = -1;
    public static int eminute = -1;
    public static int from=-1;
}
