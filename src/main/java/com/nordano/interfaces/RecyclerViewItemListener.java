package com.nordano.interfaces;

/**
 * Same two callbacks as RecyclerViewListener, plus one for a child view.
 */
public interface RecyclerViewItemListener {
    /**
     * 点击事件
     * @param position
     */
    void onItemClick(int position);

    /**
     * 长按事件
     * @param position
     */
    void onItemLongClick(int position);

    /**
     * 按钮点击事件
     * @param position
     */
    void onChildViewListener(int position);
}
