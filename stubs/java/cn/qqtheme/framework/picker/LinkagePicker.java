/* Stand-in for AndroidPicker's LinkagePicker (cn.qqtheme.framework, not served by any registry): a bottom
 * dialog with two or three linked wheels from a DataProvider. Choosing in the first wheel refills the
 * second (and third) from the provider; "确定" reports the chosen texts (third null when isOnlyTwo). */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.qqtheme.framework.widget.WheelView;

import java.util.List;

/**
 * Builds its own plain bottom Dialog with fixed "取消" and "确定" buttons in a fixed colour, no title
 * and no setters for that header. The library's picker comes from its popup classes, which offer
 * setters for the title, the button texts and their colours, so code that calls those setters has
 * nothing to call here.
 */
public class LinkagePicker<D extends LinkagePicker.DataProvider> {
    public interface DataProvider {
        boolean isOnlyTwo();

        List<String> provideFirstData();

        List<String> provideSecondData(int firstIndex);

        List<String> provideThirdData(int firstIndex, int secondIndex);
    }

    public interface OnStringPickListener {
        void onPicked(String first, String second, String third);
    }

    private final Activity activity;
    private final D provider;
    private boolean useWeight;
    private int firstIndex, secondIndex, thirdIndex;
    private int paddingLeftRight, paddingTopBottom;
    private OnStringPickListener onStringPickListener;

    public LinkagePicker(Activity activity, D provider) {
        this.activity = activity;
        this.provider = provider;
    }

    /** The wheels here never cycle, so there is nothing to switch off. */
    public void setCycleDisable(boolean cycleDisable) {
    }

    /** true: the wheels share the width equally. */
    public void setUseWeight(boolean useWeight) {
        this.useWeight = useWeight;
    }

    public void setSelectedIndex(int firstIndex, int secondIndex, int thirdIndex) {
        this.firstIndex = firstIndex;
        this.secondIndex = secondIndex;
        this.thirdIndex = thirdIndex;
    }

    /** Padding around the wheels, in dp. */
    public void setContentPadding(int leftRight, int topBottom) {
        paddingLeftRight = leftRight;
        paddingTopBottom = topBottom;
    }

    public void setOnStringPickListener(OnStringPickListener onStringPickListener) {
        this.onStringPickListener = onStringPickListener;
    }

    public void show() {
        final boolean onlyTwo = provider.isOnlyTwo();
        final List<String> firsts = provider.provideFirstData();
        final WheelView first = wheel();
        final WheelView second = wheel();
        final WheelView third = onlyTwo ? null : wheel();
        first.setItems(firsts, firstIndex);
        second.setItems(provider.provideSecondData(first.getSelectedIndex()), secondIndex);
        if (third != null) {
            third.setItems(provider.provideThirdData(first.getSelectedIndex(), second.getSelectedIndex()), thirdIndex);
        }
        first.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
            @Override
            public void onSelected(int index) {
                second.setItems(provider.provideSecondData(index), 0);
                if (third != null) {
                    third.setItems(provider.provideThirdData(index, 0), 0);
                }
            }
        });
        if (third != null) {
            second.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
                @Override
                public void onSelected(int index) {
                    third.setItems(provider.provideThirdData(first.getSelectedIndex(), index), 0);
                }
            });
        }

        final Dialog dialog = new Dialog(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(activity);
        TextView cancel = button("取消");
        TextView confirm = button("确定");
        View space = new View(activity);
        bar.addView(cancel);
        bar.addView(space, new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(confirm);
        root.addView(bar);

        LinearLayout wheels = new LinearLayout(activity);
        wheels.setGravity(Gravity.CENTER);
        wheels.setPadding(dp(paddingLeftRight), dp(paddingTopBottom), dp(paddingLeftRight), dp(paddingTopBottom));
        for (WheelView w : new WheelView[]{first, second, third}) {
            if (w == null) continue;
            wheels.addView(w, useWeight
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        root.addView(wheels);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (onStringPickListener != null) {
                    onStringPickListener.onPicked(first.getSelectedItem(), second.getSelectedItem(),
                            third == null ? null : third.getSelectedItem());
                }
            }
        });

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    private WheelView wheel() {
        WheelView w = new WheelView(activity);
        w.setOffset(2);
        return w;
    }

    private TextView button(String text) {
        TextView tv = new TextView(activity);
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setTextColor(Color.parseColor("#0288CE"));
        tv.setPadding(dp(16), dp(12), dp(16), dp(12));
        return tv;
    }

    private int dp(int dp) {
        return (int) (dp * activity.getResources().getDisplayMetrics().density + 0.5f);
    }
}
