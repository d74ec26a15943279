/* Stand-in for AndroidPicker's WheelView (cn.qqtheme.framework, not served by any registry): a vertical
 * wheel of text items. `offset` blank rows above and below leave the chosen item in the middle row
 * (2 * offset + 1 rows show). Scrolling settles on the nearest item, tapping an item chooses it, and the
 * listener hears the index of each newly chosen item. */
package cn.qqtheme.framework.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends ScrollView {
    public interface OnItemSelectListener {
        void onSelected(int index);
    }

    private final LinearLayout column;
    private final List<String> items = new ArrayList<>();
    private int offset = 1;
    private float textSize = 16;
    private int itemHeight;
    private int selectedIndex;
    private boolean scrollPending;
    private OnItemSelectListener onItemSelectListener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        rebuild();
    }

    public void setOffset(int offset) {
        this.offset = offset;
        rebuild();
    }

    /** Text size in sp. */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
        rebuild();
    }

    public void setItems(List<String> list, int selectedIndex) {
        items.clear();
        items.addAll(list);
        this.selectedIndex = Math.max(0, Math.min(selectedIndex, items.size() - 1));
        rebuild();
    }

    public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
        this.onItemSelectListener = onItemSelectListener;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /** The chosen text, "" when the wheel has no items. */
    public String getSelectedItem() {
        return items.isEmpty() ? "" : items.get(selectedIndex);
    }

    private void rebuild() {
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize * 2.5f,
                getResources().getDisplayMetrics());
        column.removeAllViews();
        for (int i = 0; i < offset; i++) {
            column.addView(row(""));
        }
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            TextView row = row(items.get(i));
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    choose(index);
                }
            });
            column.addView(row);
        }
        for (int i = 0; i < offset; i++) {
            column.addView(row(""));
        }
        paint();
        scrollPending = true;
        requestLayout();
    }

    private TextView row(String text) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine(true);
        tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
        return tv;
    }

    /** The chosen item dark, the others grey. */
    private void paint() {
        for (int i = 0; i < items.size(); i++) {
            TextView tv = (TextView) column.getChildAt(offset + i);
            tv.setTextColor(i == selectedIndex ? Color.parseColor("#0288CE") : Color.parseColor("#BBBBBB"));
        }
    }

    private void choose(int index) {
        smoothScrollTo(0, index * itemHeight);
        if (index == selectedIndex) return;
        selectedIndex = index;
        paint();
        if (onItemSelectListener != null) {
            onItemSelectListener.onSelected(index);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (scrollPending) {
            scrollPending = false;
            scrollTo(0, selectedIndex * itemHeight);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            settle(getScrollY());
        }
        return handled;
    }

    /** Waits until a fling stops, then chooses the item nearest the middle row. */
    private void settle(final int lastY) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getScrollY() != lastY) {
                    settle(getScrollY());
                } else if (!items.isEmpty()) {
                    int index = Math.round(getScrollY() / (float) itemHeight);
                    choose(Math.max(0, Math.min(index, items.size() - 1)));
                }
            }
        }, 50);
    }
}
