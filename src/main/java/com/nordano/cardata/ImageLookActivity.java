/*
 * Builds one pager page per image path and keeps mPosition in step with the shown page. refresh
 * redraws the title, the choose mark and the count whenever the page or the selection changes. The
 * selection is a private copy of the caller's list, edited by the choose button under a limit of
 * nine. Every way out returns that copy under "key_list"; only the result code tells the caller
 * whether 完成 was pressed (2) or the screen was left (1).
 */
package com.nordano.cardata;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordano.adapter.ImagePreLookAdapter;
import com.nordano.common.BaseActivity;
import com.nordano.widget.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览: pages through "key_list" from "chooseImgPosition"; the top right toggles the shown
 * image in the selection ("chooseImgList", at most 9). Back answers result 1 with the edited
 * selection under "key_list"; 完成 answers result 2 with it, meaning confirm.
 */
public class ImageLookActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout mLeftLayout;
    private TextView mTitleName;
    private TextView mChooseTV;
    private TextView mOkTV;
    private ViewPager mViewPager;

    private List<String> mImageList = new ArrayList<>();
    private ArrayList<String> mChooseList = new ArrayList<>();
    private int mPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagelook);
        Intent intent = getIntent();
        // The full list of paths to page through, used as passed.
        mImageList = (List<String>) intent.getSerializableExtra("key_list");
        // Wrapped in a new ArrayList so that adding and removing here never touches the list
        // object the caller passed in.
        mChooseList = new ArrayList<>((List<String>) intent.getSerializableExtra("chooseImgList"));
        // Without the extra, paging starts at the first image.
        mPosition = intent.getIntExtra("chooseImgPosition", 0);

        mLeftLayout = (LinearLayout) findViewById(R.id.imagelook_leftLayout);
        mTitleName = (TextView) findViewById(R.id.imagelook_titleName);
        mChooseTV = (TextView) findViewById(R.id.imagelook_choose_TV);
        mOkTV = (TextView) findViewById(R.id.imagelook_ok_TV);
        mViewPager = (ViewPager) findViewById(R.id.imagelook_viewPager);
        mLeftLayout.setOnClickListener(this);
        mChooseTV.setOnClickListener(this);
        mOkTV.setOnClickListener(this);

        // 每张图片一页
        List<View> views = new ArrayList<>();
        LayoutInflater inflater = getLayoutInflater();
        for (int i = 0; i < mImageList.size(); i++) {
            // Inflated with attachToRoot false, since the adapter, not the inflater, places each
            // page in the pager.
            views.add(inflater.inflate(R.layout.item_imagelook_page, mViewPager, false));
        }
        mViewPager.setAdapter(new ImagePreLookAdapter(this, views, mImageList));
        // mPosition is updated before refresh, so the title and the mark follow the page being
        // shown.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mPosition = position;
                refresh();
            }
        });
        // refresh is also called directly, because onPageSelected does not fire when the requested
        // page is already the current one, as with page 0.
        mViewPager.setCurrentItem(mPosition);
        refresh();
    }

    /** Title "n/total", the choose mark of the shown image and the count on 完成. */
    private void refresh() {
        // Shows a 1-based page index: position 2 of 5 images reads "3/5".
        mTitleName.setText((mPosition + 1) + "/" + mImageList.size());
        // The isEmpty check avoids reading from an empty list; with no images the title reads
        // "1/0" and the button says 选择.
        if (!mImageList.isEmpty() && mChooseList.contains(mImageList.get(mPosition))) {
            mChooseTV.setText("已选择");
        } else {
            mChooseTV.setText("选择");
        }
        mOkTV.setText("完成(" + mChooseList.size() + ")");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imagelook_leftLayout:
                // Goes through onBackPressed, so the back arrow returns the same result 1 as the
                // system back key.
                onBackPressed();
                break;
            case R.id.imagelook_choose_TV: {
                // Path of the image on the page being shown.
                String path = mImageList.get(mPosition);
                // A chosen image is removed; an unchosen one is added unless nine are already
                // chosen. With nine chosen, a chosen image can still be removed.
                if (mChooseList.contains(path)) {
                    // Removes by equal string, only the first match.
                    mChooseList.remove(path);
                } else if (mChooseList.size() >= 9) {
                    ToastUtil.showL(this, "最多只能选择9张照片");
                } else {
                    mChooseList.add(path);
                }
                refresh();
            }
            break;
            case R.id.imagelook_ok_TV: {
                // 确定要图片
                Intent intent = new Intent();
                // The same extra as the back path; callers tell the two apart only by result code
                // 2.
                intent.putExtra("key_list", (Serializable) mChooseList);
                setResult(2, intent);
                finish();
            }
            break;
        }
    }

    /** Returns the edited selection (result 1) to the album. */
    @Override
    public void onBackPressed() {
        // Both the system back key and the back arrow end here, so any exit except 完成 returns
        // result 1 with the edited selection.
        Intent intent = new Intent();
        intent.putExtra("key_list", (Serializable) mChooseList);
        setResult(1, intent);
        finish();
    }
}
