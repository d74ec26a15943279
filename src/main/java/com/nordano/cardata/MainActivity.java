/*
 * Home dashboard activity: it shows a banner pager, four vehicle counts fetched from the server,
 * and buttons that open the other screens. onCreate sets the layout; initView binds the views and
 * starts the first fetch; onResume restores the session when needed, fetches again and starts a
 * 30-second timer; onPause cancels that timer. Each fetch runs NetThread.carDataThread with
 * mHandler and the code 1. mHandler parses the reply and switches between three layouts: loading,
 * content and no-data. Pressing back twice within two seconds closes the activity.
 */
package com.nordano.cardata;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordano.bean.OrderData;
import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.NetThread;
import com.nordano.common.NetWork;
import com.nordano.common.PersistentCookieStore;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONObject;

/***
 * 管理中心
 *
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    private TypedArray images;
    private ViewPager mViewPager;
    private final String TAG = MainActivity.class.getSimpleName();

    private LinearLayout button_position, button_car, button_biao, button_check;
    private LinearLayout mBtnCartStatus, mBtnnxx;
    private LinearLayout personInfo;
    private LinearLayout contentLayout;
    private RelativeLayout loadingLayout, noDataLayout;
    private SharedPreferences sharedPreferences;
    private TextView carCount;
    private TextView carRuningCount;
    private TextView carParkingCount;
    private TextView offLineCount;
    private String[] menuArrays;
    /**
     * Time of the last back press that showed the exit toast. Starting at 0 means the first press
     * always shows the toast, because the current time minus 0 exceeds 2000.
     */
    private long firstTime = 0;
    /**
     * One banner page is built from each entry, so three entries give three pages, all using the
     * same drawable.
     */
    private int[] headviewimages = {R.drawable.bannerfour,
            R.drawable.bannerfour, R.drawable.bannerfour};
    /**
     * Page views filled once in initView and then handed to MyViewPagerAdapter, which uses the
     * same list.
     */
    private List<View> datas = new ArrayList<>();

    private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * The activity itself, used for the Toasts in onClick.
     */
    private Context context;

    /* 初始化 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_main);
        initView();
        // The loading layout stays up until mHandler receives a result and picks content or
        // no-data.
        loadingLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);

        // 30000 ms total with a 1000 ms tick; onTick does nothing, so only onFinish matters. The
        // timer is created here but started only in onResume, so it must exist before the first
        // resume.
        mTask = new MyTask(30000, 1000);

    }
    @Override
    protected void onResume() {
        // Runs only when the static cookie list is null. Cookies are reloaded from
        // PersistentCookieStore, and the login fields are copied from the "loginInfo" preferences
        // into the static OrderData fields. Ids default to "-1" and text fields default to null.
        if (Configs.cookie==null) {
            Log.e("main", "Configs.cookie==null");
            PersistentCookieStore mCookieStore = new PersistentCookieStore(getApplicationContext());
            List<Cookie> cookies = mCookieStore.getCookies();

            // Configs.cookie is assigned only when the store returns a list; OrderData is filled
            // from preferences either way.
            if(cookies!=null){
                Configs.cookie= cookies;
                Log.e("main", "Configs.cookie!=null");}
            SharedPreferences spf=getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
            String uid=spf.getString("uid", "-1");
            String name=spf.getString("name", null);
            String mobile=spf.getString("mobile", null);
            String company=spf.getString("company", null);
            String companyID=spf.getString("companyID", "-1");
            String department=spf.getString("department", null);
            String departmentID=spf.getString("departmentID", "-1");
            OrderData.uid=uid;
            OrderData.name=name;
            OrderData.loginAccount=mobile;
            OrderData.company=company;
            OrderData.companyID=companyID;
            OrderData.departmentID=departmentID;
            OrderData.department=department;
        }

        // Runs on every resume, so returning from any screen this activity opened refreshes the
        // counts.
        getCarData();
        // Starts the 30-second refresh cycle; it is paired with cancel in onPause so no fetches
        // happen while the screen is hidden.
        mTask.start();
        super.onResume();
        Log.e(TAG, "定时器开启了");

    }

    @Override
    protected void onPause() {
        // Without this cancel, onFinish would keep calling getCarData and restarting the timer
        // after the activity leaves the foreground.
        mTask.cancel();
        super.onPause();
        Log.e(TAG, "定时器取消了");
    }

    /* 初始化控件 */
    @SuppressLint("Recycle")
    public void initView() {
        sharedPreferences = getSharedPreferences("DataFile", MODE_PRIVATE);

        // 获取主界面所有控件
        contentLayout = (LinearLayout) findViewById(R.id.main_contentLinearLayout);
        loadingLayout = (RelativeLayout) findViewById(R.id.main_loadingRelativeLayout);
        noDataLayout = (RelativeLayout) findViewById(R.id.main_noDataRelativeLayout);
        personInfo = (LinearLayout) findViewById(R.id.mian_leftLayout);

        mViewPager = (ViewPager) findViewById(R.id.gridview_headview_viewpager);
        // Builds one full-size ImageView for each drawable and adds it to datas, in order.
        for (int i = 0; i < headviewimages.length; i++) {
            ImageView imageView = new ImageView(getApplication());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(params);
            imageView.setBackgroundResource(headviewimages[i]);
            imageView.setAdjustViewBounds(true);
            datas.add(imageView);
        }
        MyViewPagerAdapter viewPagerAdapter = new MyViewPagerAdapter(datas);
        mViewPager.setAdapter(viewPagerAdapter);
        mViewPager.setOnPageChangeListener(listener);

        carCount = (TextView) findViewById(R.id.gridview_headview_carCount);
        carRuningCount = (TextView) findViewById(R.id.gridview_headview_runingCount);
        carParkingCount = (TextView) findViewById(R.id.gridview_headview_parkingCount);
        offLineCount = (TextView) findViewById(R.id.gridview_headview_offLineCount);

        button_position = (LinearLayout) findViewById(R.id.main_btnpositon);
        button_car = (LinearLayout) findViewById(R.id.main_btncar);
        button_biao = (LinearLayout) findViewById(R.id.main_btnbiao);
        button_check = (LinearLayout) findViewById(R.id.main_btncheck);
        mBtnCartStatus = (LinearLayout) findViewById(R.id.main_btn_car_status);
        mBtnCartStatus.setOnClickListener(this);
        mBtnnxx = (LinearLayout) findViewById(R.id.main_btnxx);
        mBtnnxx.setOnClickListener(this);

        // 绑定点击事件
        button_position.setOnClickListener(this);
        button_car.setOnClickListener(this);
        button_biao.setOnClickListener(this);
        button_check.setOnClickListener(this);

        personInfo.setOnClickListener(this);
        noDataLayout.setOnClickListener(this);
        // First fetch. onCreate sets the loading state right after initView returns.
        getCarData();
    }

    /* 点击事件 */
    @Override
    public void onClick(View v) {
        // 控件监听事件
        switch (v.getId()) {
            // Opens ViewMenuActivity.
            case R.id.main_btnbiao:
                Intent intent = new Intent();
                intent.setClass(this, ViewMenuActivity.class);
                startActivity(intent);
                break;

            // 当点击的控件是“实时定位”
            case R.id.main_btnpositon:
                Intent iPosition = new Intent();
                iPosition.setClass(this, PositionOfCarActivity.class);
                startActivity(iPosition);
                break;

            // 当点击的控件是“车辆状态”
            case R.id.main_btn_car_status:
                Log.i(TAG, "onClick: car status.");
                Intent iCarStatus = new Intent();
                iCarStatus.setClass(this, StatusOfCarActivity.class);
                startActivity(iCarStatus);
                break;

            case R.id.main_btncar:
                // Without a network connection this shows a toast and stops before any permission
                // check or launch.
                if (!NetWork.isNetStatue(getApplication())) {
                    Toast.makeText(context, "网络已断开，请先连接网络。", Toast.LENGTH_LONG).show();
                    break;
                }
                // Opening the schedule screen requires a non-null, non-empty OrderData.menuList;
                // null or empty shows the no-permission toast instead.
                if (OrderData.menuList != null && OrderData.menuList.size() > 0) {
                    Intent iCarSchedu = new Intent();
                    iCarSchedu.setClass(this, CarScheduActivity.class);
                    startActivity(iCarSchedu);
                } else {
                    Toast.makeText(context, "该用户无此权限。", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.main_btncheck:
                Intent iDailycheck = new Intent();
                iDailycheck.setClass(this, DailycheckActivity.class);
                startActivity(iDailycheck);
                break;

            case R.id.main_btnxx:
                Intent iBindCar = new Intent();
                iBindCar.setClass(this, BindCarActivity.class);
                startActivity(iBindCar);
                break;

            // Tapping the no-data area retries the request and goes back to the loading state
            // until mHandler answers.
            case R.id.main_noDataRelativeLayout:
                getCarData();
                loadingLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.GONE);
                break;

            case R.id.mian_leftLayout:
                Intent iPersonInfo = new Intent();
                iPersonInfo.setClass(this, PersonInfoActivity.class);
                startActivity(iPersonInfo);
                break;

        }
    }

    /**
     * Countdown used only as a repeating timer: each onFinish fetches data and restarts the same
     * countdown, giving one request every 30 seconds while it runs.
     */
    class MyTask extends CountDownTimer {
        /**
         * @param millisInFuture    表示以毫秒为单位 倒计时的总数
         *                          <p>
         *                          例如 millisInFuture=1000 表示1秒
         * @param countDownInterval 表示 间隔 多少毫秒 调用一次 onTick
         *                          <p>
         *                          例如: countDownInterval =1000 ; 表示每1000毫秒调用一次onTick()
         */
        public MyTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // Fetches first, then restarts, so the cycle repeats until onPause cancels it.
            getCarData();
            mTask.start();
        }
    }

    private MyTask mTask;
    /** 处理页面结果和状态的 Handler */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Matches the code 1 passed to carDataThread in getCarData; any other code is
                // ignored.
                case 1:
                    try {
                        String result = (String) msg.obj;
                        // A null or empty reply counts as no data and shows the tap-to-retry
                        // layout.
                        if (result == null || result.equals("")) {
                            loadingLayout.setVisibility(View.GONE);
                            contentLayout.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.VISIBLE);
                        } else {
                            Log.e(TAG, result);
                            // The reply must be JSON with the integer keys Count, OnLineCount,
                            // StopCount and OffLineCount. For example,
                            // {"Count":5,"OnLineCount":2,"StopCount":1,"OffLineCount":2} shows
                            // 车辆：5, 行驶中：2, 停止：1 and 离线：2. A missing key or invalid JSON throws,
                            // and the catch shows the no-data layout.
                            JSONObject jo = new JSONObject(result);
                            int count = jo.getInt("Count");
                            int onLineCount = jo.getInt("OnLineCount");
                            int stopCount = jo.getInt("StopCount");
                            // This local shadows the TextView field of the same name, which is why
                            // the views below are reached through MainActivity.this.
                            int offLineCount = jo.getInt("OffLineCount");

                            MainActivity.this.carCount.setText("车辆：" + String.valueOf(count));
                            MainActivity.this.carRuningCount.setText("行驶中：" + String.valueOf(onLineCount));
                            MainActivity.this.carParkingCount.setText("停止：" + String.valueOf(stopCount));
                            MainActivity.this.offLineCount.setText("离线：" + String.valueOf(offLineCount));

                            contentLayout.setVisibility(View.VISIBLE);
                            loadingLayout.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        loadingLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Each call starts a new thread that requests Configs.URL_HOME and replies to mHandler with
     * code 1.
     */
    private void getCarData() {
        new NetThread.carDataThread(mHandler, Configs.URL_HOME, 1).start();
    }

    /**
     * Pager adapter over prebuilt views: each page is one ImageView from datas, with no inflation.
     */
    private class MyViewPagerAdapter extends PagerAdapter {

        private List<View> views;

        public MyViewPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            // Returns views.size() in both branches: 0 for an empty list, otherwise the list size.
            if (views.size() != 0) {
                return views.size();
            } else
                return 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so a page matches only when
            // the key is the same view object.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the page's view when the pager drops it; instantiateItem adds the same
            // object back when the user pages back to it.
            container.removeView(views.get(position));

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only back-key down events; every other key falls through to the default
        // handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && KeyEvent.KEYCODE_BACK == keyCode) {
            // Example: a press at 10000 ms gives 10000 - 0 > 2000, so the toast appears and
            // firstTime becomes 10000. A press at 11500 gives 1500, which is not over 2000, so the
            // activity finishes. A press at 13000 instead would show the toast again.
            if (System.currentTimeMillis() - firstTime > 2000) {
                firstTime = System.currentTimeMillis();
                Toast.makeText(MainActivity.this, "再次点击退出", Toast.LENGTH_SHORT)
                        .show();
            } else {
                finish();
            }
            // Consuming the event keeps the default back handling from closing the activity on the
            // first press.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
