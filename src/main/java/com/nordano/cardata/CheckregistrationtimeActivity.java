/*
 * Runs a daily-check registration screen: it takes the check items passed in the launching intent,
 * lets the user set a check time through a calendar picker, attach images from a local picker and
 * enter a remark, then submits. Submitting first uploads each attached image from a background
 * thread and collects the code each upload reply carries. Once every image has a code, it posts
 * the registration with those codes joined together. Replies from both requests come back through
 * one Handler keyed by message type, which drives the loading dialog and, on success, opens
 * DailycheckActivity and closes this screen. The image list always ends with a sentinel entry that
 * stands for the add-picture cell.
 */
package com.nordano.cardata;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordano.adapter.ChooseImgAdapter;
import com.nordano.bean.OrderData;
import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.NetThread;
import com.nordano.interfaces.PickerCallBack;
import com.nordano.interfaces.RecyclerViewItemListener;
import com.nordano.utils.BitmapUtil;
import com.nordano.utils.CustomCalendarUtil;
import com.nordano.utils.LogUtil;
import com.nordano.utils.NetUtils;
import com.nordano.utils.dialog.AlertDialogLoading;
import com.nordano.widget.ToastUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CheckregistrationtimeActivity extends BaseActivity {
    /**
     * Sentinel path kept as the last entry of mImaPathList; clicking it opens the picker, and
     * every loop over the list skips it, so the number of real images is the list size minus one.
     */
    public static final String CHOISE_PIC_TAG = "choisePic";

    private final String TAG = "CheckregistrationtimeAc";

    /**
     * Message what values: the handler's switch routes registration replies on DailyCheck and
     * upload replies on UPLOAD_IMAGE, so the two must stay distinct.
     */
    private final int DailyCheck = 1;//日常登记
    private static final int UPLOAD_IMAGE = 2;  //上传普通图片

    EditText time;
    EditText note;
    TextView next;
    LinearLayout bt_back;
    ArrayList<String> projectList = new ArrayList<String>();
    /**
     * Comma-joined check items from the intent, sent as DC_CHECKPROJECT; stays null when the
     * intent list is empty.
     */
    String checkProject = null;

    private AlertDialogLoading mLoadingDialog;
    private Context mContext;
    private Activity mActivity;

    /*图片多选*/
    private RecyclerView mRecyclerView;
    private GridLayoutManager layoutManager;
    private ChooseImgAdapter mChooseImgAdapter;
    private RelativeLayout mParentLayout;
    /**
     * Selected image paths followed by CHOISE_PIC_TAG; the adapter shows this list and the upload
     * thread reads it.
     */
    private ArrayList<String> mImaPathList = new ArrayList<>();
    /**
     * Cleared at the start of each submit and filled by the handler as uploads succeed;
     * addDailyCheck joins it into the picture path.
     */
    private List<String> mImgCodeList = new ArrayList<>();//已上传图片的编码列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;
        // init must run before initData, since initData attaches the adapter to the RecyclerView
        // that init looks up.
        init();
        initData();
    }

    //初始化view
    public void init(){
        setContentView(R.layout.checkregistration_time);
        mParentLayout = (RelativeLayout) findViewById(R.id.parentLayout);
        Intent intent = getIntent();
        projectList.clear();
        projectList = intent.getStringArrayListExtra("PROJECT");

        StringBuffer buffer = new StringBuffer();
        // Joins the items with commas and drops the trailing one, e.g. [A, B] gives "A,B," and
        // then "A,B"; the size check keeps substring from getting -1 on an empty buffer.
        if (projectList.size() != 0){
            for (int i =0;i<projectList.size();i++){
                buffer.append(projectList.get(i) + ",");
            }
            checkProject = buffer.substring(0, buffer.length() - 1);
        }

        bt_back = (LinearLayout) findViewById(R.id.bt_back);
        bt_back.setOnClickListener(onClickListener);
        time = (EditText) findViewById(R.id.time);
        time.setOnClickListener(onClickListener);
        note = (EditText) findViewById(R.id.note);
        next = (TextView) findViewById(R.id.next);
        next.setOnClickListener(onClickListener);
        // Prefills the current time as yyyy-MM-dd HH:mm; addDailyCheck later sends only the part
        // before the space.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date curDate = new Date(System.currentTimeMillis());
        time.setText(sdf.format(curDate));
        time.setSelection(time.length());

        time.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Only ACTION_UP opens the picker, so one tap opens exactly one. Returning true
                // consumes the touch, so the EditText's own touch handling does not run.
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    //满足一次就可以了，不能多次不然会弹出很多日期选择器
                    showPickTime();
                }
                return true;
            }
        });

        //图片多选
        mRecyclerView = (RecyclerView) findViewById(R.id.jiancha_recyclerView);
        // Four columns of image cells.
        layoutManager = new GridLayoutManager(mRecyclerView.getContext(), 4);
        mRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * 选择时间
     */
    private void showPickTime() {
        CustomCalendarUtil calendarUtil = new CustomCalendarUtil(mContext, mParentLayout);
        // The callback writes the picked realtime string into the time field and moves the cursor
        // past it; showtime is not used.
        calendarUtil.setPickerCallBack(new PickerCallBack() {
            @Override
            public void onSelectTime(String showtime, String realtime) {
                time.setText(realtime);
                time.setSelection(realtime.length());
            }
        });
    }

    private void initData() {
        //图片多选
        mImaPathList.add(CHOISE_PIC_TAG);
        mChooseImgAdapter = new ChooseImgAdapter(mContext, R.layout.item_chooseimg, mImaPathList);
        mChooseImgAdapter.setViewItemListener(mRecyclerViewItemListener);
        mRecyclerView.setAdapter(mChooseImgAdapter);
    }

    /**
     * 选择照片的回调监听
     */
    private RecyclerViewItemListener mRecyclerViewItemListener = new RecyclerViewItemListener() {
        @Override
        public void onItemClick(int position) {
            // Only the sentinel cell reacts to a plain click; tapping an image cell does nothing.
            String imgPath = mImaPathList.get(position);
            if (imgPath.equals(CHOISE_PIC_TAG)) {//选择图片
                requestStoragePermission();
            }
        }

        @Override
        public void onItemLongClick(int position) {
        }

        @Override
        public void onChildViewListener(int position) {
            String imgPath = mImaPathList.get(position);
            // The sentinel is never removed here and removal keeps it last, so the
            // list-size-minus-one count stays true.
            if (!imgPath.equals(CHOISE_PIC_TAG)) {
                mImaPathList.remove(position);
                mChooseImgAdapter.setDatas(mImaPathList);
                mChooseImgAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * 权限
     */
    private void requestStoragePermission() {
        // The consumer gets true once storage read access is granted; on denial nothing further
        // happens.
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE
        ).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                LogUtil.e(TAG, "grandNecessaryPermission");
                if (aBoolean) {
                    LogUtil.e(TAG, "grandNecessaryPermission授权成功");

                    //选取图片
                    List<String> chooseImgLists = new ArrayList<>();
                    // Passes the current real paths, without the sentinel, under chooseImgList;
                    // request code 100 is matched in onActivityResult.
                    for (int i = 0; i < mImaPathList.size(); i++) {
                        String imgPath = mImaPathList.get(i);
                        if (!imgPath.equals(CHOISE_PIC_TAG)) {
                            chooseImgLists.add(imgPath);
                        }
                    }
                    Intent intent = new Intent();
                    intent.setClass(mContext, LocalImageActivity.class);
                    intent.putExtra("chooseImgList", (Serializable) chooseImgLists);
                    startActivityForResult(intent, 100);

                }
            }
        });
    }

    /**
     * Created while the activity is constructed, so it binds to the UI thread's looper and every
     * reply from the worker threads is handled there, letting the branches touch views and start
     * activities.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case DailyCheck:
                    try {
                        String str = msg.obj.toString();
                        LogUtil.e(TAG, "日常登记接口返回结果:" + str);
                        if (!TextUtils.isEmpty(str)) {
                            JSONObject jsonObject = new JSONObject(str);
                            int code = jsonObject.optInt("code");
                            String message = jsonObject.optString("message");
                            // Registration replies succeed only on code 1; any other code shows
                            // the server message when one is present and marks the dialog as
                            // failed.
                            if (code != 1 && !TextUtils.isEmpty(message)) {
                                ToastUtil.showL(getApplication(), message,true);
                            }

                            if (code ==1){
                                if (mLoadingDialog != null) {
                                    mLoadingDialog.initData(1);//初始化成功
                                }
                                // On success it opens DailycheckActivity and finishes this screen,
                                // then dismisses the dialog and toasts through the application
                                // context.
                                Intent intent = new Intent(CheckregistrationtimeActivity.this.getApplication(),DailycheckActivity.class);
                                startActivity(intent);
                                finish();
                                if (mLoadingDialog != null) {
                                    mLoadingDialog.dismiss();
                                }
                                ToastUtil.showL(getApplicationContext(),"登记成功");
                            } else {
                                if (mLoadingDialog != null) {
                                    mLoadingDialog.initData(2);//加载失败
                                }
                            }

                        }
                    } catch (Exception e) {
                        // A malformed reply or a null obj lands here and marks the dialog as
                        // failed.
                        Log.w(TAG, "handleMessage: Exception>>" + e.getMessage());
                        if (mLoadingDialog != null) {
                            mLoadingDialog.initData(2);//加载失败
                        }
                    }

                    break;

                case UPLOAD_IMAGE: {
                    try {
                        String str = msg.obj.toString();
                        LogUtil.e(TAG, "上传图片接口返回结果:" + str);
                        if (!TextUtils.isEmpty(str)) {
                            JSONObject jsonObject = new JSONObject(str);
                            // Upload replies use the capitalised keys "Code" and "Message", and 0
                            // means success. Registration replies use "code", "message" and 1.
                            // getInt throws if the key is missing, and the catch below shows that
                            // as a failure.
                            int Code = jsonObject.getInt("Code");
                            String Message = jsonObject.optString("Message");
                            if (Code == 0) {
                                mImgCodeList.add(Message);
                                // Registration waits until the code count equals the real image
                                // count, the list size minus the sentinel; e.g. three images give
                                // size 4, so the third successful reply triggers addDailyCheck.
                                // After a failed upload the count stays short and no registration
                                // is sent.
                                int size = mImaPathList.size();
                                if (mImgCodeList.size() == size - 1) {
                                    //图片全部上传完成后进行日常登记
                                    addDailyCheck();
                                }
                            } else {
                                // uploadImg assigns the dialog before starting any upload, so this
                                // branch reads it without a null check.
                                mLoadingDialog.initData(2);//加载失败
                            }
                        }
                    } catch (Exception e) {
                        mLoadingDialog.initData(2);//加载失败
                    }
                }
                break;
            }
        }
    };

    /**
     * 进行日常登记
     */
    private void addDailyCheck() {
        // Joins codes with semicolons and no trailing one, e.g. [x, y, z] gives "x;y;z"; with no
        // images the loop does not run and the picture path is empty.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mImgCodeList.size(); i++) {
            String Code = mImgCodeList.get(i);
            if (i == mImgCodeList.size() - 1) {
                sb.append(Code);
            } else {
                sb.append(Code).append(";");
            }
        }
        String url = Configs.url+"api/business/DailyCheck/Add";
        List<NameValuePair> params = new ArrayList<>();
        // V_ID is read from the static OrderData field at the moment of submitting.
        params.add(new BasicNameValuePair("V_ID", OrderData.V_ID));
        String checktime = time.getText().toString();
        // Only the text before the first space is sent as DC_CHECKDATE, so the HH:mm part is
        // dropped; a value without a space is sent whole.
        String[] checkDate = checktime.split(" ");
        params.add(new BasicNameValuePair("DC_REMARKS", note.getText().toString()));
        params.add(new BasicNameValuePair("DC_CHECKDATE", checkDate[0]));
        params.add(new BasicNameValuePair("DC_CHECKPROJECT",checkProject));
        params.add(new BasicNameValuePair("DC_PICTUREPATH", sb.toString()));
        // DailyCheck is the message what that the handler's first case reads.
        new Thread(new NetThread.OrderpostThread(handler, url, params, DailyCheck)).start();
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.next:
                    //进行日常登记
                    uploadImg();
                    break;
                case R.id.bt_back:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 上传图片
     */
    private void uploadImg() {
        // Clearing first keeps codes from an earlier submit out of the count the handler compares
        // against.
        mImgCodeList.clear();
        // A new dialog is built for each submit, and the handler updates whichever one this field
        // holds.
        mLoadingDialog = new AlertDialogLoading(mContext, true);

        if (!NetUtils.checkNetworkInfo(this)) {
            // Without a network the dialog shows the network state and nothing is sent.
            mLoadingDialog.initData(3);//网络异常
        } else {
            mLoadingDialog.initData(0);//加载中
            if (mImaPathList.size() > 1) {//说明需要上传图片
                // Decoding and compressing run on a worker thread, off the UI thread; each upload
                // is started in turn without waiting for its reply, so codes reach mImgCodeList in
                // the order replies arrive.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < mImaPathList.size(); i++) {
                            String imgPath = mImaPathList.get(i);
                            if (!imgPath.equals(CHOISE_PIC_TAG)) {
                                // Each real image is decoded with bounds 800 and 800, compressed
                                // to a string and posted as CTF_PICTURESTREAM under the
                                // UPLOAD_IMAGE message type.
                                Bitmap bitmap =BitmapUtil.decodeFile(imgPath,800,800);
                                String compressImage = BitmapUtil.compressImage(bitmap);
                                String url = Configs.url +"api/business/DailyCheck/UploadAtt";
                                List<NameValuePair> params = new ArrayList<>();
                                params.add(new BasicNameValuePair("CTF_PICTURESTREAM", compressImage));
                                new NetThread.OrderpostThread(handler, url, params, UPLOAD_IMAGE).start();
                            }
                        }
                    }
                }).start();
            } else {
                addDailyCheck();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 for request 100 updates the grid; a null data intent leaves the
        // selection as it was.
        if (requestCode == 100 && resultCode == 1) {
            LogUtil.e(TAG, "显示 选择的图片 CHOISE_PIC = 1 ");
            if (data != null) {
                // The returned list replaces the whole selection rather than adding to it, and the
                // sentinel is appended after it so that it stays last.
                mImaPathList.clear();
                ArrayList<String> chooseImgLists = (ArrayList) data.getSerializableExtra("chooseImgList");
                mImaPathList.addAll(chooseImgLists);
                //最后需要 添加CHOISE_PIC_TAG
                mImaPathList.add(CHOISE_PIC_TAG);
                mChooseImgAdapter.setDatas(mImaPathList);
                mChooseImgAdapter.notifyDataSetChanged();
            }
        }
    }
}
