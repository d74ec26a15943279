/*
 * Shows a grid of local photos for picking up to nine, with position 0 shown as a fixed tile whose
 * badge is hidden. The selection is kept as adapter positions in pick order, and each selected
 * tile shows its 1-based rank and a different background. Every selection change posts
 * "haveImgPath" or "noImgPath" through the default EventBus and redraws the grid. getChooseList
 * turns the stored positions back into paths.
 */
package com.nordano.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nordano.cardata.R;
import com.nordano.interfaces.RecyclerViewItemListener;
import com.nordano.widget.ToastUtil;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LocalImgAdapter extends CommonAdapter<String> {

    private RecyclerViewItemListener mViewItemListener;
    /**
     * Holds positions into the data list in pick order. A position's index here gives its badge,
     * so [4, 2] shows 1 on item 4 and 2 on item 2.
     */
    private List<Integer> mCheckedList = new ArrayList<>();

    public void setViewItemListener(RecyclerViewItemListener viewItemListener) {
        mViewItemListener = viewItemListener;
    }

    /**
     * Preselects each path in chooseDatas that also appears in datas, in chooseDatas order. Paths
     * not in datas are dropped, a duplicate in datas resolves to its first index, and no event is
     * posted here.
     */
    public LocalImgAdapter(Context context, int layoutId, List<String> datas,List<String> chooseDatas) {
        super(context, layoutId, datas);
        if (chooseDatas == null || chooseDatas.isEmpty()){
            return;
        }
        for (int i = 0; i < chooseDatas.size(); i++) {
            String path = chooseDatas.get(i);
            if (datas.contains(path)){
                int index = datas.indexOf(path);
                mCheckedList.add(index);
            }
        }

    }

    @Override
    protected void convert(ViewHolder holder, String path, final int position) {
        ImageView imageView = (ImageView) holder.getView(R.id.photo);
        TextView isChoise = (TextView) holder.getView(R.id.item_ischoose);
        // The badge is reset on every bind because holders are recycled, then set again below from
        // mCheckedList.
        isChoise.setText("");
        isChoise.setBackgroundResource(R.drawable.btn_xuanze_def_15);
        isChoise.setVisibility(View.VISIBLE);

        final LinearLayout layoutBg = (LinearLayout) holder.getView(R.id.photoBgLayout);

        // Position 0 shows a fixed drawable instead of its path and hides the badge, so it cannot
        // be tapped to select.
        if (position == 0){
            Glide.with(mContext)
                    .load(R.drawable.btn_paishe_80)
                    .dontAnimate()
                    .placeholder(R.drawable.img_tupian)
                    .error(R.drawable.img_tupian)
                    .into(imageView);
            isChoise.setVisibility(View.GONE);
            isChoise.setText("");
        }else {
            Glide.with(mContext)
                    .load(path)
                    .centerCrop()
                    .dontAnimate()
                    .placeholder(R.drawable.img_tupian)
                    .error(R.drawable.img_tupian)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(imageView);
        }
        if (mCheckedList.contains(position)){
            int index = mCheckedList.indexOf(position);
            isChoise.setText(String.valueOf(index+1));
            isChoise.setBackgroundResource(R.drawable.btn_shuzi_set_15);
            //选中了,背景换色
            layoutBg.setBackgroundResource(R.drawable.shape_rectangle_yellowbg);
        }else {
            isChoise.setText("");
            isChoise.setBackgroundResource(R.drawable.btn_xuanze_def_15);
            //没选中
            layoutBg.setBackgroundResource(R.drawable.shape_rectangle_graybg);
        }

        isChoise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCheckedList.contains(position)){
                    int index = mCheckedList.indexOf(position);
                    // remove(int) removes by index, so later picks move up one rank; for example,
                    // [4, 2, 7] without 2 becomes [4, 7], and item 7 then shows 2.
                    mCheckedList.remove(index);
                }else {
                    // A tenth pick is refused with a toast, and no event is posted and no refresh
                    // happens.
                    if (mCheckedList.size() == 9){
                        ToastUtil.showL(mContext,"最多只能选择9张照片");
                        return;
                    }
                    mCheckedList.add(position);
                }

                if (mCheckedList.size() > 0){
                    EventBus.getDefault().post("haveImgPath");
                }else {
                    EventBus.getDefault().post("noImgPath");
                }
                // Every row is redrawn because one change can shift the rank numbers on other
                // tiles.
                notifyDataSetChanged();
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mViewItemListener != null){
                    mViewItemListener.onItemClick(position);
                }
            }
        });


    }

    /**
     * Maps the stored positions back to paths in pick order, so the first picked photo comes
     * first.
     */
    public List<String> getChooseList(){
        List<String> list = new ArrayList<>();
        for (int i = 0; i < mCheckedList.size(); i++) {
            int position = mCheckedList.get(i);
            list.add(mDatas.get(position));
        }
        return list;
    }

    /**
     * Replaces the whole selection, matching paths as the constructor does, then posts one event
     * and refreshes; a null or empty list clears the selection and posts "noImgPath".
     */
    public void setNotifyChecked(List<String> list){
        mCheckedList.clear();

        if (list == null || list.isEmpty()){
            EventBus.getDefault().post("noImgPath");
            notifyDataSetChanged();
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            String path = list.get(i);
            if (mDatas.contains(path)){
                int index = mDatas.indexOf(path);
                mCheckedList.add(index);
            }
        }
        EventBus.getDefault().post(mCheckedList.isEmpty() ? "noImgPath" : "haveImgPath");


        notifyDataSetChanged();
    }



}
