/*
 * Shows one car-use application, its list of operation records, and a return action for a car that
 * has been picked up. initView reads the application and car ids from the launching intent's
 * SendCarEntity. getDataAction starts two NetThread fetches, passing mHandler with codes 1
 * (details) and 2 (records), and handleMessage fills the header views or the list by code. A
 * return tap posts the ids under code 3, and a success code reruns getDataAction. The loading,
 * no-data and list views are switched together at each of these steps.
 */
package com.nordano.cardata;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordano.bean.OperationEntity;
import com.nordano.bean.SendCarEntity;
import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.NetThread;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Silences the lint warning that the inner Handler subclass keeps a reference to the activity.
 */
@SuppressLint("HandlerLeak")
public class GiveBackCarDetailActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout button_back;
    /**
     * Header-row views filled from the detail reply; button_giveBack is a TextView used as a
     * button, and its text "还车" is also the condition onClick checks before posting.
     */
    private TextView reason, who, carType, car, licenseplate, useTime, department,
            button_giveBack,mUseVehcDesc;

    private ListView mListView;

    /**
     * Shown in place of the list: loadingLayout while a request is pending, noDataLayout when the
     * detail reply is empty or unparsable, which the user can tap to retry.
     */
    private RelativeLayout loadingLayout, noDataLayout;

    private Context context;
    /**
     * Set from the detail reply; statue decides whether the return button is shown.
     */
    private String useModer, carModer, plates, statue;

    private final String TAG = "MyApplyOfCarDetailAc";

    /**
     * Both stay "0" until initView copies them from the intent's entity; VA_ID goes into both GET
     * urls and the "id" post field, V_ID only into "vId".
     */
    private String VA_ID = String.valueOf(0), V_ID = String.valueOf(0);
    /**
     * Replaced by a new Gson-built list on each record reply, and the adapter is built on that
     * list.
     */
    private List<OperationEntity> operationData = new ArrayList<OperationEntity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, whose findViewById calls would otherwise return
        // null.
        setContentView(R.layout.activity_givebackcardeatil);
        context = this;
        // Must run before getDataAction, because the request urls use the VA_ID it reads and the
        // replies write to the views it finds.
        initView();// 初始化组件

        getDataAction();
        // Same starting state as the no-data retry in onClick: only the loading layout is visible
        // until a reply arrives.
        loadingLayout.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        button_giveBack.setVisibility(View.GONE);
    }

    private void initView() {
        // The launching intent must carry a SendCarEntity under "entity"; without it the next line
        // throws a NullPointerException.
        SendCarEntity entity = (SendCarEntity) getIntent().getSerializableExtra("entity");

        VA_ID = entity.getVA_ID();
        V_ID = entity.getV_ID();

        loadingLayout = (RelativeLayout) findViewById(R.id.givebackcardetail_loadingRelativeLayout);
        noDataLayout = (RelativeLayout) findViewById(R.id.givebackcardetail_noDataRelativeLayout);
        button_back = (LinearLayout) findViewById(R.id.givebackcardetail_leftLayout);

        // Inflated with no parent and added as the list's header, so the applicant fields scroll
        // with the records and show whenever the list is visible.
        View view = LayoutInflater.from(context).inflate(
                R.layout.myapplyforcar_listview_headview, null);
        who = (TextView) view.findViewById(R.id.myapplyofcardetail_who);
        department = (TextView) view.findViewById(R.id.myapplyofcardetail_department);
        carType = (TextView) view.findViewById(R.id.myapplyofcardetail_carType);
        car = (TextView) view.findViewById(R.id.myapplyofcardetail_car);
        licenseplate = (TextView) view.findViewById(R.id.myapplyofcardetail_licenseplate);
        reason = (TextView) view.findViewById(R.id.myapplyofcardetail_reason);
        useTime = (TextView) view.findViewById(R.id.myapplyofcardetail_time);
        mUseVehcDesc = (TextView) view.findViewById(R.id.myapplyofcardetail_useVehcDesc);

        mListView = (ListView) findViewById(R.id.givebackcardetail_listView1);
        // Added here, before case 2 sets an adapter, which also works on Android versions that
        // only accept addHeaderView before setAdapter.
        mListView.addHeaderView(view);

        button_giveBack = (TextView) findViewById(R.id.givebackcardetail_giveback);

        // 设置点击事件
        button_back.setOnClickListener(this);
        button_giveBack.setOnClickListener(this);
        // A tap on the no-data view retries both fetches.
        noDataLayout.setOnClickListener(this);
    }

    /**
     * Starts both requests at once, so their replies can arrive in either order. Only the detail
     * reply (code 1) changes visibility; the record reply (code 2) only swaps the adapter. It is
     * rerun by the no-data retry and after a successful return.
     */
    private void getDataAction() {
        // 查看申请详情信息url
        String applyOfCarDetailUrl = Configs.url + "api/business/VehcApply/GetApprovalListInfo?id=" + VA_ID;
        // 获取数据线程
        NetThread.carDataThread detailThread = new NetThread.carDataThread(mHandler, applyOfCarDetailUrl, 1);
        // The code passed to each thread (1 or 2) is the msg.what that selects the branch in
        // mHandler.
        detailThread.start();
        // 查看操作记录url
        String operationUrl =Configs.url
                + "api/business/VehcApply/GetScheduleList?id=" + VA_ID;
        NetThread.carDataThread operationThread = new NetThread.carDataThread(mHandler, operationUrl, 2);
        operationThread.start();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 详细的信息
                case 1:
                    try {
                        String result = (String) msg.obj;
                        // A null or empty reply leaves only the no-data view, which the user can
                        // tap to retry.
                        if (result == null || result.equals("")) {
                            loadingLayout.setVisibility(View.GONE);
                            mListView.setVisibility(View.GONE);
                            button_giveBack.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.VISIBLE);
                        } else {
                            Log.e(TAG, "获取详情信息"+result);
                            // Expects {"aaData":{...}} holding every key read below. A missing key
                            // makes getString throw, and the catch then shows the no-data view.
                            JSONObject object = new JSONObject(result).getJSONObject("aaData");
                            String applent = object.getString("VA_CREATER");// 申请人
                            String departmentString = object.getString("CD_ID");// 所属部门
                            carModer = object.getString("V_MODEL");// 车型
                            useModer = object.getString("VV_MODEL");// 用车名称
                            plates = object.getString("V_PLATES");// 车牌号
                            String reasonString = object.getString("VA_REASON");// 事由
                            String startTime = object.getString("VA_USETIMEBEGIN");// 开始时间
                            String endTime = object.getString("VA_USETIMEEND");// 结束时间
                            // Status text that decides, further down, whether the return button
                            // appears.
                            statue = object.getString("VA_PROCESSSTATUS");// 申请车辆的状态判断是否是已领车
                            String useVehcDesc = object.getString("VA_USECAPTION");//用车说明
                            // 显示页面的提示信息
                            who.setText(applent);
                            carType.setText(carModer);
                            car.setText(useModer);
                            reason.setText(reasonString);
                            // Begin time A and end time B are shown as "A", a tab, "到", a tab,
                            // then "B".
                            useTime.setText(startTime + "\t到\t" + endTime);
                            // An empty department shows as 无.
                            if(null != departmentString && !departmentString.equals("")){

                                department.setText(departmentString);
                            }else{

                                department.setText("无");
                            }
                            // Replaces the model name set above with 无 when it is empty.
                            if(null != useModer && !useModer.equals("")){

                                car.setText(useModer);
                            }else{

                                car.setText("无");
                            }
                            // Plates are compared with the text "null", which is what org.json's
                            // getString returns for a JSON null; an empty string passes and is
                            // shown as empty.
                            if(null != plates && ! plates.equals("null")){

                                licenseplate.setText(plates);
                            }else{

                                licenseplate.setText("无");
                            }
                            // Only the exact status "已领车" shows the button, labelled "还车" so
                            // onClick will act on it. A null or empty status leaves the button's
                            // visibility unchanged.
                            if(null != statue && !statue.equals("")){
                                if(statue.equals("已领车")){
                                    button_giveBack.setText("还车");
                                    button_giveBack.setVisibility(View.VISIBLE);
                                }else{
                                    button_giveBack.setVisibility(View.GONE);
                                }
                            }
                            // TextUtils.isEmpty covers both null and ""; clearing the text here
                            // removes a description left over from an earlier load.
                            if(!TextUtils.isEmpty(useVehcDesc)){
                                mUseVehcDesc.setText(useVehcDesc);
                            }else{
                                mUseVehcDesc.setText("");
                            }

                            // The list, and with it the header, becomes visible only after every
                            // field has been filled.
                            loadingLayout.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                            noDataLayout.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A reply that does not parse shows the no-data layout, as an empty one does.
                        loadingLayout.setVisibility(View.GONE);
                        mListView.setVisibility(View.GONE);
                        button_giveBack.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                    break;

                // 操作记录
                case 2:
                    try {
                        String result = (String) msg.obj;
                        // An empty reply, or one that does not parse, keeps whatever records the
                        // list already shows.
                        if (result != null && !result.equals("")) {
                            Log.e(TAG, "获取操作记录" + result);
                            JSONObject object = new JSONObject(result);
                            JSONArray array = object.getJSONArray("aaData");
                            Gson gson = new Gson();
                            // The old list is cleared, then replaced by the parsed one, and a new
                            // adapter is built around it rather than notifying the old one.
                            operationData.clear();
                            // The TypeToken carries the generic element type that erasure removes,
                            // so Gson builds OperationEntity objects instead of maps.
                            // array.toString() is at least "[]", so the result is not null.
                            operationData = gson.fromJson(array.toString(),
                                    new TypeToken<List<OperationEntity>>() {
                                    }.getType());
                            MyAdapter mAdapter = new MyAdapter(context, operationData);
                            mListView.setAdapter(mAdapter);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // 还车操作
                case 3:
                    try {
                        String result = (String) msg.obj;
                        // Every branch of this case makes the button clickable again and hides the
                        // loading view, undoing what the return tap did.
                        if (result == null || result.equals("")) {
                            button_giveBack.setClickable(true);
                            loadingLayout.setVisibility(View.GONE);
                            Toast.makeText(context, "操作失败，请重试。", Toast.LENGTH_LONG).show();
                        } else {
                            Log.e(TAG,result);
                            // Expects {"code":int,"message":string}; the server's message is shown
                            // whatever the code.
                            JSONObject object = new JSONObject(result);
                            int code = object.getInt("code");
                            String message = object.getString("message");
                            switch (code) {
                                case 1:
                                    button_giveBack.setClickable(true);
                                    // Code 1 refetches details and records, so the new status
                                    // decides again whether the button is shown. The loading view
                                    // is hidden right after, so this refetch runs without it.
                                    getDataAction();
                                    loadingLayout.setVisibility(View.GONE);
                                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                                    break;

                                default:
                                    button_giveBack.setClickable(true);
                                    loadingLayout.setVisibility(View.GONE);
                                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        button_giveBack.setClickable(true);
                        loadingLayout.setVisibility(View.GONE);
                        // A reply that does not parse shows a fixed retry message instead of the
                        // server's.
                        Toast.makeText(context, "操作失败，请重试！", Toast.LENGTH_LONG).show();
                    }
                    break;
                // Same handling as case 3, for a reply whose code and message sit inside an
                // "operateResult" object under the capitalised keys "Code" and "Message".
                case 4:
                    try {
                        String result = (String) msg.obj;
                        if (result == null || result.equals("")) {
                            button_giveBack.setClickable(true);
                            loadingLayout.setVisibility(View.GONE);
                            Toast.makeText(context, "操作失败，请重试。", Toast.LENGTH_LONG).show();
                        } else {
                            Log.e(TAG,result);
                            JSONObject object = new JSONObject(result);
                            JSONObject resultObject = object.getJSONObject("operateResult");
                            int code =resultObject.getInt("Code");
                            String message = resultObject.getString("Message");
                            switch (code) {
                                case 1:
                                    button_giveBack.setClickable(true);
                                    getDataAction();
                                    loadingLayout.setVisibility(View.GONE);
                                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                                    break;

                                default:
                                    button_giveBack.setClickable(true);
                                    loadingLayout.setVisibility(View.GONE);
                                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        button_giveBack.setClickable(true);
                        loadingLayout.setVisibility(View.GONE);
                        Toast.makeText(context, "操作失败，请重试！", Toast.LENGTH_LONG).show();
                    }
                    break;
                // Same handling again, for a reply with "Code" and "Message" at the top level.
                case 5:
                    try {
                        String result = (String) msg.obj;
                        if (result == null || result.equals("")) {
                            button_giveBack.setClickable(true);
                            loadingLayout.setVisibility(View.GONE);
                            Toast.makeText(context, "操作失败，请重试。", Toast.LENGTH_LONG).show();
                        } else {
                            Log.e(TAG,result);
                            JSONObject object = new JSONObject(result);
                            int code =object.getInt("Code");
                            String message =  object.getString("Message");
                            switch (code) {
                                case 1:
                                    button_giveBack.setClickable(true);
                                    getDataAction();
                                    loadingLayout.setVisibility(View.GONE);
                                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                                    break;

                                default:
                                    button_giveBack.setClickable(true);
                                    loadingLayout.setVisibility(View.GONE);
                                    Toast.makeText(context,message, Toast.LENGTH_LONG).show();
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        button_giveBack.setClickable(true);
                        loadingLayout.setVisibility(View.GONE);
                        Toast.makeText(context, "操作失败，请重试！", Toast.LENGTH_LONG).show();
                    }
                    break;

                default:
                    break;
            }
        };
    };

    /**
     * Row views for one operation record; getView looks all five up again on each call, whether
     * the row is new or recycled.
     */
    private class ViewHolder {
        public TextView operateion;
        public TextView time;
        public TextView who;
        public ImageView up;
        public ImageView down;
    }

    /**
     * Adapter over the operation records. Positions start at 0 with the first record, because
     * ListView places the header before the adapter's rows.
     */
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<OperationEntity> data;
        private Context context;

        public MyAdapter(Context context, List<OperationEntity> data) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            // Keeps the caller's list by reference; it must not be null, or getCount throws.
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // A record's id is its position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // Inflated without a parent, and tagged with its holder so a recycled row can get
                // the holder back.
                convertView = inflater.inflate(R.layout.applyofcardetail_listview_item, null);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.operateion = (TextView) convertView
                    .findViewById(R.id.applyofcardetail_listview_item_operate);// 操作
            viewHolder.up = (ImageView) convertView
                    .findViewById(R.id.applyofcardetail_listview_item_up);
            viewHolder.down = (ImageView) convertView
                    .findViewById(R.id.applyofcardetail_listview_item_down);
            viewHolder.time = (TextView) convertView
                    .findViewById(R.id.applyofcardetail_listview_item_time);// 时间
            viewHolder.who = (TextView) convertView
                    .findViewById(R.id.applyofcardetail_listview_item_who);// 操作人

            // Operation type, time and operator come straight from the entity's getters.
            viewHolder.operateion.setText(data.get(position).getVAS_OPERTYPE());
            viewHolder.time.setText(data.get(position).getVAS_OPERATTIME());
            viewHolder.who.setText(data.get(position).getVAS_OPERATOR());
            // Picks the connector images by the row's place in the timeline. With three records,
            // row 0 shows only "down", row 1 both, and row 2 only "up"; a single record shows
            // neither.
            if (data.size() > 0) {
                if (data.size() == 1) {
                    viewHolder.up.setVisibility(View.GONE);
                    viewHolder.down.setVisibility(View.GONE);
                } else if (position == 0) {
                    viewHolder.up.setVisibility(View.GONE);
                    viewHolder.down.setVisibility(View.VISIBLE);
                } else if (position == data.size() - 1) {
                    viewHolder.up.setVisibility(View.VISIBLE);
                    viewHolder.down.setVisibility(View.GONE);
                } else {
                    viewHolder.up.setVisibility(View.VISIBLE);
                    viewHolder.down.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of back sets result code 40 and finishes; held-down repeats skip
        // this and go straight to the default handling below.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // 销毁之前设置回调
            setResult(40);
            this.finish();
        }
        // Back is still passed on to the default handling after finish.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 写返回值
            case R.id.givebackcardetail_leftLayout:
                // 销毁之前设置回调
                setResult(40);
                this.finish();
                break;

            case R.id.givebackcardetail_noDataRelativeLayout:
                // Retry: restarts both fetches and returns to the loading-only state that onCreate
                // sets.
                getDataAction();
                loadingLayout.setVisibility(View.VISIBLE);
                noDataLayout.setVisibility(View.GONE);
                mListView.setVisibility(View.GONE);
                button_giveBack.setVisibility(View.GONE);
                break;

            // 还车时的操作
            case R.id.givebackcardetail_giveback:
                // The label is "还车" only after a detail reply with status "已领车", so a tap before
                // that does nothing.
                if (button_giveBack.getText().toString().equals("还车")) {
                    Log.e(TAG,"还车点击事件");
                    String url =Configs.url
                            + "api/business/VehcApply/Return";
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("id", VA_ID));
                    params.add(new BasicNameValuePair("vId", V_ID));
                    // Posts the application id and car id; the reply arrives in mHandler as code
                    // 3.
                    new NetThread.OrderpostThread(mHandler, url, params, 3).start();
                    loadingLayout.setVisibility(View.VISIBLE);
                    // Blocks repeat taps while the post is pending; every code-3 path makes the
                    // button clickable again.
                    button_giveBack.setClickable(false);
                }
                break;

            default:
                break;
        }
    }
}
