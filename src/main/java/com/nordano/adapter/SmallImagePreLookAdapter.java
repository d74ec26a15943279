/*
 * Shows a strip of 49 dp thumbnails from image paths and highlights the one at the position given
 * to setCheckedPosition by giving it a different background drawable. A tap on a thumbnail's
 * layout passes its position to the RecyclerViewListener. The highlight moves only when
 * setCheckedPosition is followed by a redraw of the rows.
 */
package com.nordano.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.nordano.cardata.R;
import com.nordano.common.DensityUtils;
import com.nordano.interfaces.RecyclerViewListener;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

//选中的做高亮处理
public class SmallImagePreLookAdapter extends CommonAdapter<String> {


    private RecyclerViewListener mRecyclerViewListener;
    /**
     * -1 matches no position, so nothing is highlighted until setCheckedPosition is called.
     */
    private int mCheckedPosition = -1;

    public SmallImagePreLookAdapter(Context context, int layoutId, List<String> datas) {
        super(context, layoutId, datas);
    }

    public void setRecyclerViewListener(RecyclerViewListener recyclerViewListener) {
        mRecyclerViewListener = recyclerViewListener;
    }

    @Override
    protected void convert(ViewHolder holder, String path, final int position) {

        final LinearLayout layoutBg = (LinearLayout) holder.getView(R.id.smallphotoLayout);
        ImageView imageView = (ImageView) holder.getView(R.id.smallphoto);
        Glide.with(mContext)
                .load(path)
                .override(DensityUtils.dp2px(mContext,49),DensityUtils.dp2px(mContext,49))
                .dontAnimate()
                .placeholder(R.drawable.img_tupian)
                .error(R.drawable.img_tupian)
                .into(imageView);

        // Both branches set a background, so a recycled holder never keeps an earlier highlight.
        if (mCheckedPosition == position){
            //选中了,背景换色
            layoutBg.setBackgroundResource(R.drawable.shape_rectangle_yellowbg);
        }else {
            //没选中
            layoutBg.setBackgroundResource(R.drawable.shape_rectangle_graybg);
        }
        layoutBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRecyclerViewListener != null){
                    mRecyclerViewListener.onItemClick(position);
                }
            }
        });

    }

    /**
     * Only stores the value; call notifyDataSetChanged or rebind the affected rows to move the
     * highlight.
     */
    public void setCheckedPosition(int checkedPosition) {
        mCheckedPosition = checkedPosition;
    }
}
