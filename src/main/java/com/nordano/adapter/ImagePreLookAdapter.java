/*
 * Feeds a ViewPager of full-size image previews from two parallel lists: prebuilt page views and
 * image paths at the same positions. When a page is needed, Glide loads its path into the view's
 * PhotoView and caches the source data on disk. The view itself is then added to the pager and
 * returned as the page key, which isViewFromObject matches by identity.
 */
package com.nordano.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nordano.cardata.R;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

//图片预览大图片展示
public class ImagePreLookAdapter extends PagerAdapter {
    private Context mContext;
    private List<View> mImageViews;
    private List<String> mImageData;

    public ImagePreLookAdapter(Context mContext,List<View> mImageViews,List<String> mImageData) {
        this.mContext = mContext;
        this.mImageViews = mImageViews;
        this.mImageData = mImageData;
    }

    @Override
    public int getCount() {
        // The count comes from mImageViews alone, so mImageData needs at least as many entries for
        // instantiateItem to find a path.
        return mImageViews.size() == 0 ? 0 : mImageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Removes the same prebuilt view that instantiateItem added; the view stays in the list and is
     * added again if the page returns.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView(mImageViews.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View rootView = mImageViews.get(position);
        PhotoView imageView = (PhotoView) rootView.findViewById(R.id.preLookItem_photoView);
        String imagePath = mImageData.get(position);
        Glide.with(mContext.getApplicationContext())
                .load(imagePath)
                .placeholder(R.drawable.bg_wuzhuangtai_115)
                .error(R.drawable.bg_wuzhuangtai_115)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
        ((ViewPager) container).addView(rootView);
        return mImageViews.get(position);
    }


}
