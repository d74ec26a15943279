/*
 * Shows one check record: its checked items, each marked normal or abnormal, and, when there are
 * pictures, a remark and the pictures. init reads DC_PROJECT and DC_ID from the launching intent
 * and starts a background request for the record with that id. handler parses the reply's "aaData"
 * object into projects, the remark and the picture paths, adds a footer when pictures exist, and
 * sets the adapter. Each row's mark comes from the comma-separated DC_PROJECT text, with entries
 * taken in row order.
 */
package com.nordano.cardata;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordano.adapter.SmallImageAdapter;
import com.nordano.bean.DailyCheckProject;
import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.NetThread;
import com.nordano.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Describe：查询检查详情页
 */
public class CheckrecorddetailsActivity extends BaseActivity {

    private final String TAG = "CheckrecorddetailsActivity";
    LinearLayout bt_back;
    ListView mListView;
    /**
     * Comma-separated status text from the intent, read by every row in getView. A null or empty
     * value marks every row normal.
     */
    String project;
    private final int DailyCheck = 1;
    List<DailyCheckProject> projects = new ArrayList<DailyCheckProject>();
    /**
     * Filled from the reply's "picturePath" array. Its size decides whether initFootView runs, and
     * the footer's image adapter is given this same list.
     */
    private List<String> mPicturePathList = new ArrayList<String>();
    private String mRemarks;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        init();
    }

    public void init() {
        setContentView(R.layout.checkrecord_details);

        Intent intent = getIntent();
        project = intent.getStringExtra("DC_PROJECT");
        String DC_ID = intent.getStringExtra("DC_ID");

        bt_back = (LinearLayout) findViewById(R.id.bt_back);
        bt_back.setOnClickListener(onClickListener);

        mListView = (ListView) findViewById(R.id.listview);

        // The id is appended to the query as it is. If the extra is absent, string concatenation
        // appends the text "null".
        String url = Configs.url + "api/business/DailyCheck/getDailyCheckProject?id=" + DC_ID;
        // The reply arrives later through handler with what set to DailyCheck.
        new Thread(new NetThread.carDataThread(handler, url, DailyCheck)).start();
    }


    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_back:
                    finish();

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
                        LogUtil.e(TAG, "检查记录接口返回结果：" + result);
                        // An empty reply is skipped, and the list stays without an adapter.
                        if (!TextUtils.isEmpty(result)) {
                            jsonObject = new JSONObject(result);
                            // "aaData" must be an object holding "projectList"; if either is
                            // missing, an exception is thrown before the adapter is set, and the
                            // catch leaves the list empty. "remarks" and "picturePath" are
                            // optional: a missing remark becomes an empty string, and a missing
                            // picture array adds nothing.
                            JSONObject aaData = jsonObject.optJSONObject("aaData");
                            JSONArray jsonArray = aaData.getJSONArray("projectList");
                            mRemarks = aaData.optString("remarks");//备注
                            JSONArray pictures = aaData.optJSONArray("picturePath");//图片地址
                            // The null test sits in the loop condition, so a missing array makes
                            // the loop run zero times.
                            for (int i = 0; pictures != null && i < pictures.length(); i++) {
                                mPicturePathList.add(pictures.getString(i));
                            }
                            Gson gson = new Gson();
                            projects = gson.fromJson(jsonArray.toString(), new TypeToken<List<DailyCheckProject>>() {
                            }.getType());

                            ChildAdapter adapter = new ChildAdapter(getApplicationContext(), projects);
                            // The remark is shown only together with at least one picture. The
                            // footer is attached before setAdapter, which is the order older
                            // ListView versions require for footers.
                            if (mPicturePathList.size() > 0) {
                                initFootView();
                            }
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

        /**
         * The radio group in the shared row layout is hidden and the image is shown instead,
         * because this screen only displays results.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHold = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.check_registration_list, null); //找到子项布局文件,填充在contertView类中
                mViewHold = new ViewHolder();
                mViewHold.type = (TextView) convertView.findViewById(R.id.type);
                mViewHold.describe = (TextView) convertView.findViewById(R.id.describe);
                mViewHold.radioGroup = (RadioGroup) convertView.findViewById(R.id.radiogroup);
                mViewHold.image = (ImageView) convertView.findViewById(R.id.image);

                convertView.setTag(mViewHold); //作为索引
            } else {
                mViewHold = (ViewHolder) convertView.getTag(); //复用已有的ViewHolder
            }

            mViewHold.type.setText(list.get(position).getD_TEXT());
            mViewHold.describe.setText(list.get(position).getD_DESC());
            mViewHold.radioGroup.setVisibility(View.GONE);
            mViewHold.image.setVisibility(View.VISIBLE);

            // Status i belongs to row i. A row past the end of the split shows as normal because
            // the length check fails. For example, "1,2,1" marks only row 1 abnormal, and "2" marks
            // a single row abnormal. Trailing empty entries are dropped by split.
            String[] spStr = null;
            // The text is split again for every row. A null or empty project leaves spStr null, so
            // every row shows as normal.
            if (!TextUtils.isEmpty(project)) {
                spStr = project.split(",");
            }
            //1. 正常 2.异常
            if (spStr != null && spStr.length > position && spStr[position].equals("2")) {
                //异常
                mViewHold.image.setBackgroundResource(R.drawable.icon_cha);
            } else {
                //正常
                mViewHold.image.setBackgroundResource(R.drawable.icon_duigou);
            }

            return convertView;
        }

        class ViewHolder {
            public TextView type;
            public TextView describe;
            public RadioGroup radioGroup;
            public ImageView image;
        }
    }

    /**
     * Builds the footer from mRemarks and mPicturePathList, so handler must fill both before
     * calling it. The view is inflated with mListView as parent but not attached, so its layout
     * params suit the list, and the pictures are laid out four to a row.
     */
    private void initFootView() {
        //初始化脚布局
        View footView = LayoutInflater.from(mContext).inflate(R.layout.include_footview, mListView, false);

        TextView remarkTv = (TextView) footView.findViewById(R.id.footView_remark);
        RecyclerView recyclerView = (RecyclerView) footView.findViewById(R.id.footView_recyclerView);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 4);
        recyclerView.setLayoutManager(gridLayoutManager);

        // The label is followed by the remark text, which may be empty.
        remarkTv.setText("备注： " + mRemarks);

        SmallImageAdapter smallImageAdapter = new SmallImageAdapter(mContext, R.layout.item_image, mPicturePathList);
        recyclerView.setAdapter(smallImageAdapter);

        mListView.addFooterView(footView);
    }

}
