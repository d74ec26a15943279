/*
 * Builds a focusable, transparent-backed PopupWindow from a layout resource. The Builder collects
 * the context, layout id, size, dim level, outside-touch flag and a callback. create() inflates
 * the layout, passes the view to the callback so it can wire up child views, then constructs the
 * popup. Only showAtLocation dims the host activity's window; the dismiss listener sets it back to
 * full opacity however the popup closes.
 */
package com.nordano.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 通用弹窗: a PopupWindow built from a layout. The ViewInterface gets the inflated view in
 * create(), before the popup is shown. While it is shown, the activity window is dimmed to the
 * background level.
 */
public class CommonPopupWindow extends PopupWindow {

    /**
     * The callback gets the inflated root and the layout id, so one implementation can serve
     * several layouts by switching on the id.
     */
    public interface ViewInterface {
        void getChildView(View view, int layoutResId);
    }

    private final Context mContext;
    private final float mBackGroundLevel;

    private CommonPopupWindow(Builder builder, View view) {
        // The third argument makes the popup focusable. Width and height are 0 unless
        // setWidthAndHeight was called, because the builder's int fields default to 0.
        super(view, builder.width, builder.height, true);
        mContext = builder.context;
        mBackGroundLevel = builder.backGroundLevel;
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(builder.outsideTouchable);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal, including outside touches and back presses, so the
                // dimming from showAtLocation is always undone.
                setWindowAlpha(1.0f);
            }
        });
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Alpha is set before super so the window is already dimmed when the popup appears. The
        // default level 1.0 leaves it unchanged.
        setWindowAlpha(mBackGroundLevel);
        super.showAtLocation(parent, gravity, x, y);
    }

    private void setWindowAlpha(float alpha) {
        // With a non-Activity context, such as the application context, there is no window to
        // change, so both dimming and restoring are skipped.
        if (mContext instanceof Activity) {
            // The attributes are changed and then written back with setAttributes, which is what
            // makes the window manager apply the new alpha.
            WindowManager.LayoutParams params = ((Activity) mContext).getWindow().getAttributes();
            params.alpha = alpha;
            ((Activity) mContext).getWindow().setAttributes(params);
        }
    }

    public static class Builder {
        private final Context context;
        private int layoutResId;
        private int width;
        private int height;
        private float backGroundLevel = 1.0f;
        private boolean outsideTouchable = true;
        private ViewInterface listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setView(int layoutResId) {
            this.layoutResId = layoutResId;
            return this;
        }

        public Builder setWidthAndHeight(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * 1.0 leaves the window as it is; 0.5 dims it to half.
         */
        public Builder setBackGroundLevel(float level) {
            this.backGroundLevel = level;
            return this;
        }

        public Builder setOutsideTouchable(boolean touchable) {
            this.outsideTouchable = touchable;
            return this;
        }

        public Builder setViewOnclickListener(ViewInterface listener) {
            this.listener = listener;
            return this;
        }

        public CommonPopupWindow create() {
            // setView must be called first: the default id 0 is not a layout, and inflate throws.
            // With a null parent, the root's own layout params are dropped, so the popup size
            // comes from width and height.
            View view = LayoutInflater.from(context).inflate(layoutResId, null);
            if (listener != null) {
                // The callback runs before the popup object exists, so it can only work on the
                // view.
                listener.getChildView(view, layoutResId);
            }
            return new CommonPopupWindow(this, view);
        }
    }
}
