/*
 * Shows image paths as thumbnails loaded by Glide at 49 dp square, with a fallback drawable while
 * loading and on failure. A RecyclerViewListener can be stored through setRecyclerViewListener,
 * but convert attaches no click handlers.
 */
package com.nordano.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nordano.cardata.R;
import com.nordano.common.DensityUtils;
import com.nordano.interfaces.RecyclerViewListener;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class SmallImageAdapter extends CommonAdapter<String> {


    private RecyclerViewListener mRecyclerViewListener;
    private int mCheckedPosition = -1;

    public SmallImageAdapter(Context context, int layoutId, List<String> datas) {
        super(context, layoutId, datas);
    }

    public void setRecyclerViewListener(RecyclerViewListener recyclerViewListener) {
        mRecyclerViewListener = recyclerViewListener;
    }

    @Override
    protected void convert(ViewHolder holder, String path, final int position) {
        ImageView imageView = (ImageView) holder.getView(R.id.item_image);
        // override makes Glide decode each thumbnail at the cell size, whatever the source
        // resolution.
        Glide.with(mContext)
                .load(path)
                .override(DensityUtils.dp2px(mContext,49),DensityUtils.dp2px(mContext,49))
                .dontAnimate()
                .placeholder(R.drawable.img_tupian)
                .error(R.drawable.img_tupian)
                .into(imageView);

    }


}
