package com.nordano.interfaces;

/**
 * Two-callback form; RecyclerViewItemListener adds a third for child views.
 */
public interface RecyclerViewListener {
    /**
     * 点击事件
     * @param position
     */
    void  onItemClick(int position);
    /**
     * 长按事件
     * @param position
     */
    void  onItemLongClick(int position);
}
