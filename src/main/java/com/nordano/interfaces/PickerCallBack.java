/*
 * Receives a picked date-time string, with a title, from a picker.
 */
package com.nordano.interfaces;

public interface PickerCallBack {
    /**
     * 选择时间回调
     * @param title
     */
    void onSelectTime(String title,String time);
}
