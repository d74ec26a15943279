/*
 * Lets the user mark each daily check item as normal or abnormal, then moves to the next step with
 * the normal ones. init starts a background request for the item list; handler parses
 * "aaData.projectList" into projects and sets the adapter. Each row's radio group reads and writes
 * the shared abnormal set by position. The next button builds ids from projects minus those
 * positions and passes it to CheckregistrationtimeActivity under "PROJECT".
 */
package com.nordano.cardata;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordano.bean.DailyCheckProject;
import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.NetThread;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

//登记检查项目
public class CheckregistrationActivity extends BaseActivity {
    LinearLayout bt_back;
    ListView mListView;
    private final int DailyCheck = 1;
    List<DailyCheckProject> projects = new ArrayList<DailyCheckProject>();
    /**
     * Output list, rebuilt on every tap of next. It holds the DCP_PROJECT codes of the rows not
     * marked abnormal, in list order.
     */
    ArrayList<String> ids = new ArrayList<String>();
    /**
     * Positions in projects that the user marked abnormal. The rows show and change them, so a
     * choice stays with its project when a row view is reused for another.
     */
    Set<Integer> abnormal = new HashSet<Integer>();
    TextView next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public void init() {
        setContentView(R.layout.check_registration);

        bt_back = (LinearLayout) findViewById(R.id.bt_back);
        bt_back.setOnClickListener(onClickListener);

        mListView = (ListView) findViewById(R.id.listview);

        next = (TextView) findViewById(R.id.next);
        next.setOnClickListener(onClickListener);

        // The request carries no id parameter, unlike the one on the record details screen.
        String url = Configs.url + "api/business/DailyCheck/getDailyCheckProject";
        new Thread(new NetThread.carDataThread(handler, url, DailyCheck)).start();
    }


    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_back:
                    finish();

                    break;
                // ids is cleared before it is filled, so repeated taps do not pile up codes from
                // earlier taps. For example, with three items and row 1 marked abnormal, ids gets
                // the codes of rows 0 and 2. With no items loaded, it stays empty.
                case R.id.next:

                    //重新收集本次选择的结果
                    ids.clear();
                    // Every project is read from the kept choices, whether its row is on screen
                    // or not.
                    for (int i = 0; i < projects.size(); i++) {
                        // Rows marked abnormal are not sent; the next screen receives only the
                        // codes marked normal.
                        if (!abnormal.contains(i)) {
                            ids.add(projects.get(i).getDCP_PROJECT());
                        }
                    }

                    // The list is sent even when it is empty, for example when every row is marked
                    // abnormal.
                    Intent intent = new Intent(getApplication(), CheckregistrationtimeActivity.class);
                    intent.putStringArrayListExtra("PROJECT", ids);
                    startActivity(intent);
                    break;

                default:
                    break;
            }
        }
    };


    //请求返回
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DailyCheck:
                    try {
                        JSONObject jsonObject = null;
                        //返回的结果
                        String result = msg.obj.toString();
                        // An empty reply is skipped. A missing "aaData" or "projectList" throws,
                        // and the catch leaves projects empty, so next then sends an empty list.
                        if (!TextUtils.isEmpty(result)) {
                            jsonObject = new JSONObject(result);
                            JSONObject aaData = jsonObject.optJSONObject("aaData");
                            JSONArray jsonArray = aaData.getJSONArray("projectList");
                            Gson gson = new Gson();
                            projects = gson.fromJson(jsonArray.toString(), new TypeToken<List<DailyCheckProject>>() {
                            }.getType());

                            // The adapter gets this same list, so the positions on screen, in
                            // abnormal and in the loop behind next all refer to one order.
                            ChildAdapter adapter = new ChildAdapter(getApplicationContext(), projects);
                            mListView.setAdapter(adapter);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    //ListView的适配器
    class ChildAdapter extends BaseAdapter {
        private Context context;
        private List<DailyCheckProject> list;

        private LayoutInflater mInflater;

        public ChildAdapter(Context context, List<DailyCheckProject> list) {
            this.context = context;
            this.list = list;
            mInflater = LayoutInflater.from(this.context);

        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The two texts and the kept choice are bound per position.
            final ViewHolder mViewHold;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.check_registration_list, null); //找到子项布局文件,填充在contertView类中
                mViewHold = new ViewHolder();
                mViewHold.type = (TextView) convertView.findViewById(R.id.type);
                mViewHold.describe = (TextView) convertView.findViewById(R.id.describe);
                mViewHold.radioGroup = (RadioGroup) convertView.findViewById(R.id.radiogroup);

                convertView.setTag(mViewHold); //作为索引
            } else {
                mViewHold = (ViewHolder) convertView.getTag(); //复用已有的ViewHolder
            }

            mViewHold.type.setText(list.get(position).getD_TEXT());
            mViewHold.describe.setText(list.get(position).getD_DESC());
            // The old listener is removed before check() because check() fires onCheckedChanged.
            // On a recycled row, the listener of its former position would otherwise record this
            // row's state under that position. For example, a view moving from abnormal row 0 to
            // normal row 5 would remove 0 from abnormal.
            mViewHold.radioGroup.setOnCheckedChangeListener(null);
            // Every rebind sets the group from abnormal, so a row that was never marked shows as
            // normal.
            mViewHold.radioGroup.check(abnormal.contains(position) ? R.id.radio_abnormal : R.id.radio_normal);
            // The new listener captures this call's position, so a later tap changes only this
            // row's entry. Adding a position twice, or removing one that is absent, leaves the set
            // unchanged.
            mViewHold.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.radio_abnormal) {
                        abnormal.add(position);
                    } else {
                        abnormal.remove(position);
                    }
                }
            });

            return convertView;
        }

        class ViewHolder {
            public TextView type;
            public TextView describe;
            public RadioGroup radioGroup;

        }
    }


}
