/*
 * Lists car statuses from "api/risk/car-location-list" in pages of 10, optionally filtered by
 * plate number. onCreate loads the first page with no filter. A search from the query button, or
 * typing more than two characters, resets the page, stores the filter and marks the reply to
 * replace the list. Scrolling to the end loads the next page with the stored filter and appends
 * it. The three triggers and mHandler share mWaitingSearchResult, mSkip and mPlateNo. The handler
 * parses each reply with Gson and shows a toast, stops the footer spinner and steps the page back
 * on a non-200 code, an empty reply or an exception.
 */
package com.nordano.cardata;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.nordano.adapter.CarsStatusAdapter;
import com.nordano.bean.CarsStatusEntity;
import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.NetThread;
import com.nordano.widget.ToastUtil;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

public class StatusOfCarActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = "StatusOfCarActivity";
    private LinearLayout button_back;
    private EditText mEditText;
    private CarsStatusAdapter mAdapter;
    private PullLoadMoreRecyclerView mRecyclerView;
    /**
     * When true, each successful reply replaces the list instead of being appended to it; set by a
     * search, cleared by a load-more.
     */
    private boolean mWaitingSearchResult = false;
    /**
     * Page counter sent as "skip"; it is raised once for each load-more, lowered again when that
     * page fails (the next load-more asks for it again), and reset by a search.
     */
    private int mSkip = 0;
    /**
     * Plate filter of the last search; load-more reuses it so later pages match the same filter,
     * and it stays empty until a search is made.
     */
    private String mPlateNo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cars_status);
        initView();
        // The first load leaves mWaitingSearchResult false, so its rows are appended to the
        // adapter, which starts empty.
        getCarsStatus("");
    }


    private void initView() {
        button_back = (LinearLayout) findViewById(R.id.cars_status_leftLayout);
        button_back.setOnClickListener(this);
        ImageView iv = (ImageView) findViewById(R.id.btn_query);
        iv.setOnClickListener(this);
        mEditText = (EditText) findViewById(R.id.search);
        mEditText.addTextChangedListener(textWatcher);
        mRecyclerView = (PullLoadMoreRecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLinearLayout();
        mAdapter = new CarsStatusAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setPullRefreshEnable(false);
        mRecyclerView.setFooterViewText(R.string.load_more_text);
        mRecyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {

            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Loads the next page with the plate filter of the last search.
                mWaitingSearchResult = false;
                mSkip++;
                getCarsStatus(mPlateNo);
            }
        });
    }

    private void getCarsStatus(String plateNo) {
        String baseUrl = Configs.url + "api/risk/car-location-list";
        StringBuilder sbr = new StringBuilder(baseUrl);
        // Example: plate "AB1" with mSkip 2 gives
        // "...car-location-list?imei=&limit=10&plateNo=AB1&skip=2".
        sbr.append("?imei=").append("")
                .append("&limit=").append(10)
                .append("&plateNo=").append(plateNo)
                .append("&skip=").append(mSkip);
        new NetThread.CarsStatusDataThread(mHandler, sbr.toString(), 1).start();
    }

    /**
     * Appends the page's rows and ends the load-more footer, which the list shows while a page is
     * being fetched.
     */
    private void setupData(CarsStatusEntity bean) {
        mAdapter.addData(bean.getAaData());
        mRecyclerView.setPullLoadMoreCompleted();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_query:
                mWaitingSearchResult = true;
                mSkip = 0;
                // Unlike the text watcher, the button sends the text untrimmed and of any length,
                // so a one- or two-character or empty filter can only be searched from here.
                mPlateNo = mEditText.getText().toString();
                getCarsStatus(mPlateNo);
                break;
            case R.id.cars_status_leftLayout:
                finish();
                break;
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    try {
                        String result = (String) msg.obj;
                        if (!TextUtils.isEmpty(result)) {
                            Log.i(TAG, "handleMessage: " + result);
                            Gson gson = new Gson();
                            CarsStatusEntity bean = gson.fromJson(result, CarsStatusEntity.class);
                            int code = bean.getCode();
                            String message = bean.getInfo();
                            switch (code) {
                                case 200:
                                    if (mWaitingSearchResult) {
                                        // Every reply to a search replaces the rows, so quick
                                        // searches one after another do not add up; a load-more
                                        // clears the flag, so later pages append again.
                                        mAdapter.clearData();
                                    }
                                    setupData(bean);
                                    break;
                                default:
                                    ToastUtil.showL(StatusOfCarActivity.this, message, true);
                                    mRecyclerView.setPullLoadMoreCompleted();
                                    // Stepping back undoes the raise made by the load-more, and
                                    // max keeps the counter at 0 when a search or the first page
                                    // fails. Example: load-more raises 3 to 4, page 4 fails, the
                                    // counter returns to 3, and the next load-more asks for 4
                                    // again.
                                    mSkip = Math.max(0, mSkip - 1);
                                    break;
                            }
                        } else {
                            // An empty reply is treated like a failed page: a fixed message, the
                            // footer stopped and the page stepped back.
                            ToastUtil.showL(StatusOfCarActivity.this, "当前用户没有关联驾驶员信息,请联系管理员完善用户信息或者驾驶员信息！", true);
                            mRecyclerView.setPullLoadMoreCompleted();
                            mSkip = Math.max(0, mSkip - 1);
                        }
                    } catch (Exception e) {
                        // Gson parse errors and a null bean from an unexpected reply land here and
                        // are handled like a non-200 code.
                        e.printStackTrace();
                        ToastUtil.showL(StatusOfCarActivity.this, "操作失败请重试！", true);
                        mRecyclerView.setPullLoadMoreCompleted();
                        mSkip = Math.max(0, mSkip - 1);
                    }
                    break;
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            mEditText.setFocusable(true);
            String plateNo = mEditText.getText().toString().trim();
            try {
                // Searches start only above two trimmed characters. Example: "AB" sends nothing,
                // while "ABC" and each later edit send a new first-page request that replaces the
                // list.
                if (plateNo.length() > 2) {
                    mWaitingSearchResult = true;
                    mSkip = 0;
                    mPlateNo = plateNo;
                    getCarsStatus(plateNo);
                }
            } catch (Exception e) {
                // An exception while starting the search is only logged; the list, the page
                // counter and the stored filter keep whatever this call set before it was thrown.
                Log.w(TAG, "afterTextChanged: Exception >>" + e.getMessage());
            }
        }
    };
}
