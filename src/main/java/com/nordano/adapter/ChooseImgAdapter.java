/*
 * Binds a grid of chosen image paths in which the exact string "choisePic" marks an add tile
 * instead of a file. Real paths are loaded with Glide at 80 dp square, with a fallback drawable
 * while loading and on failure, and they show a delete button; the add tile shows a fixed drawable
 * and hides the delete button. Taps are passed by position to a RecyclerViewItemListener if one is
 * set.
 */
package com.nordano.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nordano.cardata.R;
import com.nordano.common.DensityUtils;
import com.nordano.interfaces.RecyclerViewItemListener;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class ChooseImgAdapter extends CommonAdapter<String> {

    private RecyclerViewItemListener mViewItemListener;

    public ChooseImgAdapter(Context context, int layoutId, List<String> datas) {
        super(context, layoutId, datas);
    }

    public void setViewItemListener(RecyclerViewItemListener viewItemListener) {
        mViewItemListener = viewItemListener;
    }

    /**
     * Swaps the list reference that the base adapter reads but does not refresh, so call
     * notifyDataSetChanged afterwards to redraw.
     */
    public void setDatas(List<String> data) {
        mDatas = data;
    }

    @Override
    protected void convert(ViewHolder holder, String path, final int position) {

        final ImageView icon = (ImageView) holder.getView(R.id.chooseIma_imageView);
        ImageView delBtn = (ImageView) holder.getView(R.id.chooseIma_delBtn);

        // Only an exact match counts as the marker; any other string goes to Glide as a path or
        // URL.
        if (path.equals("choisePic")){
            delBtn.setVisibility(View.GONE);
            Glide.with(mContext.getApplicationContext()).load(R.drawable.btn_tianjia)
                    .override(DensityUtils.dp2px(mContext,80),DensityUtils.dp2px(mContext,80))
                    .dontAnimate()
                    .into(icon);
        }else {
            Glide.with(mContext.getApplicationContext())
                    .load(path)
                    .override(DensityUtils.dp2px(mContext,80),DensityUtils.dp2px(mContext,80))
                    .dontAnimate()
                    .placeholder(R.drawable.img_tupian)
                    .error(R.drawable.img_tupian)
                    .into(icon);
            delBtn.setVisibility(View.VISIBLE);
            icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Both listeners capture the position from this bind. An image tap calls onItemClick, and
        // a delete tap calls onChildViewListener.
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mViewItemListener != null){
                    mViewItemListener.onItemClick(position);
                }
            }
        });
        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mViewItemListener != null){
                    mViewItemListener.onChildViewListener(position);
                }
            }
        });

    }

}
