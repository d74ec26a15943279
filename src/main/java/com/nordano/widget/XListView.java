/*
 * A ListView whose header and footer are built in code. The visible pull distance is the height of
 * the header's inner layout. onTouchEvent grows or shrinks it while the first row is at the top,
 * and on release either starts a refresh, holding the header at full height, or collapses it.
 * Footer clicks and an idle scroll at the end both go through startLoadMore. Its guard keeps
 * loading and refreshing from overlapping or restarting. The caller must call stopRefresh and
 * stopLoadMore when its work ends; until then, pulls and further loads are ignored.
 */
package com.nordano.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with pull-to-refresh and load-more. The header (hidden until pulled) and the footer
 * ("加载更多") are built in code. Pulling the header past its full height and releasing calls
 * onRefresh; a click on the footer, or a scroll that stops at the end of the list, calls
 * onLoadMore while load-more is enabled. stopRefresh / stopLoadMore end the running state.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Divides finger travel, so a 90 px drag changes the header by 50 px.
     */
    private static final float OFFSET_RADIO = 1.8f;

    private IXListViewListener mListViewListener;

    private LinearLayout mHeaderContent;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    /**
     * The full header height in pixels, for example 120 at density 2.0. Reaching it arms the
     * refresh.
     */
    private int mHeaderHeight;

    private TextView mFooterView;

    private boolean mPullRefreshing = false;
    private boolean mEnablePullLoad = false;
    private boolean mPullLoading = false;
    /**
     * -1 means no gesture is tracked. A MOVE that arrives without a DOWN takes its own y as the
     * start, so its delta is 0.
     */
    private float mLastY = -1;

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        mHeaderHeight = (int) (60 * density);

        // 头部: the content's height is what is shown; 0 hides it.
        LinearLayout header = new LinearLayout(context);
        mHeaderContent = new LinearLayout(context);
        mHeaderContent.setOrientation(LinearLayout.VERTICAL);
        mHeaderContent.setGravity(Gravity.CENTER);
        mHeaderHint = new TextView(context);
        mHeaderHint.setText("下拉刷新");
        mHeaderTime = new TextView(context);
        mHeaderTime.setTextSize(12);
        mHeaderContent.addView(mHeaderHint);
        mHeaderContent.addView(mHeaderTime);
        // The content starts at height 0, so nothing of the header shows until it is pulled.
        header.addView(mHeaderContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        // The header is adapter position 0, so getFirstVisiblePosition() == 0 means the header
        // sits at the top.
        addHeaderView(header, null, false);

        // 底部: shown only while load-more is enabled.
        LinearLayout footer = new LinearLayout(context);
        mFooterView = new TextView(context);
        mFooterView.setGravity(Gravity.CENTER);
        int padding = (int) (15 * density);
        mFooterView.setPadding(0, padding, 0, padding);
        mFooterView.setText("加载更多");
        mFooterView.setVisibility(View.GONE);
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footer.addView(mFooterView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // The footer is the last adapter position, which is what the check in onScrollStateChanged
        // compares against.
        addFooterView(footer, null, false);

        // This registers the view as its own listener. A later setOnScrollListener call on this
        // view replaces it and stops scroll-triggered loading.
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (enable) {
            // Enabling also clears any unfinished loading state and resets the label.
            mPullLoading = false;
            mFooterView.setText("加载更多");
            mFooterView.setVisibility(View.VISIBLE);
        } else {
            mFooterView.setVisibility(View.GONE);
        }
    }

    public void stopRefresh() {
        // With no refresh running this is a no-op, so a listener may call it unconditionally. The
        // header collapses at once, with no animation.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderHint.setText("下拉刷新");
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterView.setText("加载更多");
        }
    }

    public void setRefreshTime(String time) {
        mHeaderTime.setText("最近更新：" + time);
    }

    private void startLoadMore() {
        // Loading is blocked while it is disabled, already running, or a refresh is in progress. A
        // footer click and an idle scroll at the end can therefore never fire onLoadMore twice.
        if (!mEnablePullLoad || mPullLoading || mPullRefreshing) {
            return;
        }
        mPullLoading = true;
        mFooterView.setText("正在加载...");
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    private void startRefresh() {
        mPullRefreshing = true;
        mHeaderHint.setText("正在刷新...");
        // The header stays open at full height. Until stopRefresh, onTouchEvent leaves the header
        // alone.
        setHeaderHeight(mHeaderHeight);
        if (mListViewListener != null) {
            mListViewListener.onRefresh();
        }
    }

    private int getHeaderHeight() {
        // This reads the layout params, not the measured height, so it returns a value just set
        // even before a layout pass.
        return mHeaderContent.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
        // Clamping at 0 keeps an upward drag past closed from producing a negative height.
        lp.height = Math.max(height, 0);
        mHeaderContent.setLayoutParams(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mLastY == -1) {
                    mLastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The first condition blocks pulls during a refresh. An open header also follows
                // upward moves: at 40 px, a 36 px upward move gives a delta of -36, which shrinks
                // it by 20 to 20 px.
                if (!mPullRefreshing && getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
                    // 下拉: the header follows the finger at a reduced rate.
                    setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
                    mHeaderHint.setText(getHeaderHeight() >= mHeaderHeight ? "松开刷新数据" : "下拉刷新");
                    // This keeps the list pinned to the top while the header changes. Returning
                    // true consumes the move so the list does not also scroll.
                    setSelection(0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The reset ensures the next gesture never uses a stale y.
                mLastY = -1;
                if (!mPullRefreshing && getHeaderHeight() > 0) {
                    // With a full height of 120, releasing at 130 starts a refresh and snaps the
                    // header to 120; releasing at 80 collapses it.
                    if (getHeaderHeight() >= mHeaderHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        // DOWN, UP and non-pull moves still reach super, so taps and scrolling keep working.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 滚动到底部时加载更多
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            // startLoadMore still checks the enable flag, because the GONE footer's container
            // stays in the adapter and is counted here.
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
