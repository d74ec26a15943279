/*
 * Shows a four-column grid of the device's jpeg, png and gif images so the user can pick up to
 * nine or take a photo, and returns the chosen paths to the caller under "chooseImgList" with
 * result code 1. onCreate reads the starting choice from the intent, and a background thread
 * queries MediaStore. The thread then signals mHandler, which builds the adapter with a camera
 * cell at position 0. Taps open either the camera or ImageLookActivity (request 100), whose result
 * updates or confirms the choice. String events on EventBus toggle the preview and done buttons,
 * and the camera target and choice are kept across recreation in onSaveInstanceState.
 */
package com.nordano.cardata;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordano.adapter.LocalImgAdapter;
import com.nordano.common.BaseActivity;
import com.nordano.interfaces.RecyclerViewItemListener;
import com.nordano.utils.CaptureUtils;
import com.nordano.utils.ToastUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LocalImageActivity extends BaseActivity {

    /**
     * Request code for the camera; 100 is used for the image viewer, and both results come back
     * through onActivityResult.
     */
    private static final int PHOTO_REQUEST_CAMERA = 1;

    private RecyclerView         mRecyclerView;
    private LocalImgAdapter      mAdapter;
    /**
     * Paths shown in the grid, newest first after the scan; once mHandler runs, index 0 holds a
     * placeholder for the camera cell, so grid position p shows real image p-1.
     */
    private List<String>         imaPathList  = new ArrayList<>();
    /**
     * Seeds the adapter's checked state, and stands in for the choice while mAdapter is still
     * null.
     */
    private List<String>         mSaveImaList = new ArrayList<>(); //选中缓存卡
    private LinearLayout         mOkLL;
    private RelativeLayout       mPreviousBtn;
    private TextView             mTitleName;
    private TextView             mPreLookTV, mCommitTV;
    private Context              mContext;
    /**
     * The camera writes to the EXTRA_OUTPUT uri and its result carries no path, so the target is
     * kept here and saved in onSaveInstanceState.
     */
    private Uri                  imageUri;
    private File                 fileUri;
    private Activity             mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_img);
        EventBus.getDefault().register(this);
        mContext = this;
        mActivity = this;
        if (savedInstanceState != null) {
            // Recreated while the camera was in front: the photo's file and the choice so far come
            // back.
            fileUri = (File) savedInstanceState.getSerializable("fileUri");
            imageUri = savedInstanceState.getParcelable("imageUri");
            // The saved choice goes back into the intent because getImages reads the starting
            // choice from there.
            getIntent().putExtra("chooseImgList", savedInstanceState.getSerializable("chooseImgList"));
        }
        initView();
        initData();
        setListener();
        getImages();
    }

    private void initView() {
        mPreviousBtn = (RelativeLayout) findViewById(R.id.leftLayout);
        mTitleName = (TextView) findViewById(R.id.local_titleName);
        mTitleName.setText("相册");

        mRecyclerView = (RecyclerView) findViewById(R.id.localImg_recyclerView);
        // Four columns; the camera cell takes the first one.
        mRecyclerView.setLayoutManager(new GridLayoutManager(mRecyclerView.getContext(), 4));

        mPreLookTV = (TextView) findViewById(R.id.localImg_prelook_TV);
        mPreLookTV.bringToFront();

        mCommitTV = (TextView) findViewById(R.id.localImg_ok_TV);
        mOkLL = (LinearLayout)findViewById(R.id.localImg_ok_LL);
        mOkLL.bringToFront();
    }

    private void initData() {}

    private void setListener() {
        mPreviousBtn.setOnClickListener(mOnClickListener);
        mPreLookTV.setOnClickListener(mOnClickListener);
        mOkLL.setOnClickListener(mOnClickListener);
        // Setting the listeners made both buttons clickable; they stay off until the scan sets
        // the adapter.
        setBottomBtn(false);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.leftLayout:
                    finish();
                    break;

                case R.id.localImg_ok_LL: {
                    ArrayList<String> list = (ArrayList<String>) mAdapter.getChooseList();
                    // An empty choice does nothing, and more than nine only shows a toast, so the
                    // caller gets at most nine paths.
                    if (!list.isEmpty()) {
                        if (list.size() > 9) {
                            ToastUtil.showShort(mActivity, "最多可以选择9张图片");
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("chooseImgList", list);
                            // Result code 1 equals Activity.RESULT_FIRST_USER; the list goes back
                            // under the same key the caller sends in.
                            setResult(1, intent);
                            finish();
                        }
                    }
                }
                break;

                case R.id.localImg_prelook_TV: {
                    List<String> allList = new ArrayList<>();
                    for (int i = 0; i < imaPathList.size(); i++) {
                        if (i != 0)
                            allList.add(imaPathList.get(i));
                    }
                    List<String> list = mAdapter.getChooseList();

                    Intent intent = new Intent();
                    intent.setClass(mActivity, ImageLookActivity.class);
                    // The preview shows only the chosen images, starting at the first.
                    intent.putExtra("key_list", (Serializable) list);
                    intent.putExtra("chooseImgPosition", 0);
                    intent.putStringArrayListExtra("chooseImgList", (ArrayList<String>) list); // 被选中的图片
                    // The viewer answers with result 1 to update the choice or 2 to confirm it;
                    // both are handled in onActivityResult.
                    startActivityForResult(intent, 100);
                }
                break;
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void getImages() {
        Intent intent = getIntent();
        // The caller supplies this extra; on recreation onCreate puts the saved choice back in.
        List<String> list = (List<String>) intent.getSerializableExtra("chooseImgList");
        mSaveImaList.clear();
        mSaveImaList.addAll(list);
        // Without mounted storage the scan is skipped, no adapter is set and the bottom buttons
        // stay off.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
            return;
        } else {
            imaPathList.clear();
            // The MediaStore query runs off the main thread; the grid is only touched later, in
            // mHandler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    // The query selects jpeg, png and gif rows sorted by DATE_MODIFIED, oldest
                    // first; the reverse after the loop turns this into newest first.
                    ContentResolver mContentResolver = mContext.getContentResolver();
                    // 只查询jpeg、png和gif的图片
                    Cursor mCursor = mContentResolver.query(mImageUri, null,
                            MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                            new String[]{"image/jpeg", "image/png", "image/gif"}, MediaStore.Images.Media.DATE_MODIFIED);

                    Log.e("TAG", mCursor.getCount() + "");
                    while (mCursor.moveToNext()) {
                        // 获取图片的路径
                        String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        // Example: "/sdcard/DCIM/a.jpg" has one dot, so the second search returns
                        // -1 and the path is kept; "/sdcard/x.y/a.jpg" has a second dot and is
                        // dropped.
                        if(path.indexOf(".", path.indexOf(".") + 1)==-1){//判断路径中是否不存在第二个.，如果不存在第二个 点 我认定这个照片没有问题
                            imaPathList.add(path);
                        }
                    }
                    //倒叙层面相册
                    Collections.reverse(imaPathList);
                    mCursor.close();
                    // 通知Handler扫描图片完成
                    mHandler.sendEmptyMessage(1);
                }
            }).start();

        }

    }

    /**
     * Created while the activity is constructed, so messages run on the main thread; message 1
     * means the scan finished.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // From here on every index into imaPathList is one ahead of the real image
                    // list, because of this camera placeholder.
                    imaPathList.add(0, "zhaopian");
                    // The adapter gets mSaveImaList as its starting choice; after this
                    // mAdapter.getChooseList() is the live choice.
                    mAdapter = new LocalImgAdapter(mContext, R.layout.item_local_image, imaPathList, mSaveImaList);
                    mAdapter.setViewItemListener(mRecyclerViewListener);
                    mRecyclerView.setAdapter(mAdapter);
                    // 判断是否有已选图片
                    if (mSaveImaList.size() > 0) {
                        mPreLookTV.setClickable(true);
                        mOkLL.setClickable(true);
                        mPreLookTV.setTextColor(getResources().getColor(R.color.white));
                        mCommitTV.setBackgroundResource(R.drawable.corners_blue);

                        int size = mAdapter.getChooseList().size();
                        mCommitTV.setText("完成(" + size + ")");
                    } else {
                        mPreLookTV.setClickable(false);
                        mOkLL.setClickable(false);
                        mPreLookTV.setTextColor(getResources().getColor(R.color.white));
                        mCommitTV.setBackgroundResource(R.drawable.corners_gray);
                        mCommitTV.setText("完成");
                    }
                    break;
            }
        }
    };

    private RecyclerViewItemListener mRecyclerViewListener = new RecyclerViewItemListener() {
        @Override
        public void onItemClick(int position) {
            // Position 0 is the camera cell.
            if (position == 0) {
                gratedCamarePermission();
            } else {
                // 点击列表上内容查看图片
                // 列表第一个是相机位置，查看的图片列表不包含它，所以-1
                Intent intent = new Intent();
                intent.setClass(mContext, ImageLookActivity.class);
                List<String> allList = new ArrayList<>();
                for (int i = 0; i < imaPathList.size(); i++) {
                    if (i != 0)
                        allList.add(imaPathList.get(i));
                }
                List<String> list = mAdapter.getChooseList();
                // Example: tapping grid position 3 opens index 2 of allList, which is imaPathList
                // index 3, the same picture.
                intent.putExtra("chooseImgPosition", position - 1);
                intent.putExtra("key_list", (Serializable) allList);
                intent.putExtra("chooseImgList", (Serializable) list); // 被选中的图片
                startActivityForResult(intent, 100);
            }
        }

        @Override
        public void onItemLongClick(int position) {}
        @Override
        public void onChildViewListener(int position) {}
    };

    /**
     * Handles only the camera cell at position 0; returning false leaves long clicks unconsumed.
     */
    private MultiItemTypeAdapter.OnItemClickListener mOnItemClickListener = new MultiItemTypeAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
            if (position == 0) {
                // 点击第一个，使用系统相机
                gratedCamarePermission();
            }
        }

        @Override
        public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
            return false;
        }
    };

    private void gratedCamarePermission() {
        RxPermissions rxPermissions = new RxPermissions(this);
        // The camera opens only when the permission is granted; a denial does nothing.
        rxPermissions.request(Manifest.permission.CAMERA)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            capture();
                        }
                    }
                });
    }

    /**
     * 判断是否存在sd
     *
     * @return true：存在   false：不存在
     */
    private boolean hasSdcard() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    // 打开相机
    private void capture() {
        // With nine already chosen a photo could not be added, so the camera is not opened.
        if (mAdapter.getChooseList().size() >= 9) {
            ToastUtil.showLong(mContext, "最多只能选择9张照片");
        } else {

            // Both fields are set before the camera starts because onActivityResult and
            // onSaveInstanceState read them afterwards.
            fileUri = new File(CaptureUtils.getPhotoFileName());
            imageUri = Uri.fromFile(fileUri);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);     //打开相机的Intent
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);     //将拍取的照片保存到指定URI
            startActivityForResult(intent, PHOTO_REQUEST_CAMERA);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            // Without mounted storage the photo is ignored and the picker stays open.
            if (hasSdcard()) {
                // 广播更新相册
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mediaScanIntent.setData(imageUri);
                // Asks the media scanner to index the new file so it shows up in later MediaStore
                // queries.
                mContext.sendBroadcast(mediaScanIntent);

                // Before the scan of a recreated screen ends, the choice is the one it kept.
                List<String> list = mAdapter == null ? mSaveImaList : mAdapter.getChooseList();
                // The photo is appended to the current choice and returned at once: with two
                // chosen, the caller gets three paths, the new one last.
                list.add(fileUri.toString());
                Intent intent = new Intent();
                intent.putExtra("chooseImgList", (Serializable) list);
                setResult(1, intent);
                finish();
            }
        }

        if (requestCode == 100 && resultCode == 1) {
            // 选中查看图片
            List<String> list = (List<String>) data.getSerializableExtra("key_list");
            mSaveImaList.clear();
            mSaveImaList.addAll(list);
            mAdapter.setNotifyChecked(mSaveImaList);
            // The buttons follow whether anything is still chosen.
            if (list != null && list.size() > 0) {
                setBottomBtn(true);
            } else {
                setBottomBtn(false);
            }
        }

        if (requestCode == 100 && resultCode == 2) {
            // 确定要图片
            List<String> list = (List<String>) data.getSerializableExtra("key_list");
            Intent intent = new Intent();
            intent.putExtra("chooseImgList", (Serializable) list);
            setResult(1, intent);
            finish();
        }


        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs on the main thread for String events; only "haveImgPath" and "noImgPath" have an
     * effect, and any other string is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String event) {

        if (!TextUtils.isEmpty(event)) {
            if (event.equals("haveImgPath")) {
                setBottomBtn(true);
            } else {
                if (event.equals("noImgPath")) {
                    setBottomBtn(false);
                }
            }
        }
    }

    /**
     * Enabling reads the count from mAdapter, so it needs the scan to have built the adapter;
     * disabling does not touch it. Example: three chosen gives the label "完成(3)". Both branches
     * keep the preview text white; only clickability, background and label change.
     */
    private void setBottomBtn(boolean enabled) {
        if (enabled) {
            mPreLookTV.setClickable(true);
            mOkLL.setClickable(true);
            mPreLookTV.setTextColor(getResources().getColor(R.color.white));
            mCommitTV.setBackgroundResource(R.drawable.corners_blue);

            int size = mAdapter.getChooseList().size();
            mCommitTV.setText("完成(" + size + ")");
        } else {
            mPreLookTV.setClickable(false);
            mOkLL.setClickable(false);
            mPreLookTV.setTextColor(getResources().getColor(R.color.white));
            mCommitTV.setBackgroundResource(R.drawable.corners_gray);
            mCommitTV.setText("完成");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the camera target and the current choice (the adapter's once the scan has
        // finished, else the starting list), so a recreation during capture can still return the
        // photo.
        outState.putSerializable("fileUri", fileUri);
        outState.putParcelable("imageUri", imageUri);
        outState.putSerializable("chooseImgList", (Serializable) (mAdapter == null ? mSaveImaList : mAdapter.getChooseList()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
