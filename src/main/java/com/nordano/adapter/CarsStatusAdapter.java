/*
 * Shows a scrollable list of vehicle status records, one row per CarsStatusEntity.AaDataBean with
 * four text fields. Callers feed records through addData, which appends to an internal list and
 * refreshes every row, and clearData empties that list. Each row is inflated from
 * cars_status_item, and its holder fills four TextViews by inserting the record's values into
 * format strings from resources.
 */
package com.nordano.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordano.bean.CarsStatusEntity;
import com.nordano.cardata.R;

import java.util.ArrayList;
import java.util.List;

public class CarsStatusAdapter extends RecyclerView.Adapter<CarsStatusAdapter.VHolder> {
    private static final String TAG = "CarsStatusAdapter";

    private Context mContext;

    /**
     * Assigned only in the constructor, so getItemCount and onBindViewHolder always read the same
     * list that addData and clearData change.
     */
    private List<CarsStatusEntity.AaDataBean> mData;

    public CarsStatusAdapter(Context context) {
        mContext = context;
        mData = new ArrayList<>();
    }

    @Override
    public VHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext)
                .inflate(R.layout.cars_status_item, parent, false);
        return new VHolder(itemView);
    }

    @Override
    public void onBindViewHolder(VHolder holder, int position) {
        CarsStatusEntity.AaDataBean bean = mData.get(position);
        if (bean == null) {
            return;
        }
        if (holder instanceof VHolder) {
            holder.bind(mContext, bean);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Appends to the existing rows, so passing the same list twice shows each record twice; a null
     * or empty list is only logged, with no refresh.
     */
    public void addData(List<CarsStatusEntity.AaDataBean> list) {
        if (list == null || list.size() == 0) {
            Log.i(TAG, "addData: no valid data, return!");
            return;
        }
        mData.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Call this before addData to replace the content instead of appending to it.
     */
    public void clearData() {
        mData.clear();
        notifyDataSetChanged();
    }

    class VHolder extends RecyclerView.ViewHolder {
        TextView textViewImei;
        TextView textViewLocation;
        TextView textViewTime;
        TextView textViewPlatoNo;

        public VHolder(View itemView) {
            super(itemView);
            textViewImei = (TextView) itemView.findViewById(R.id.tv_imei);
            textViewLocation = (TextView) itemView.findViewById(R.id.tv_location);
            textViewTime = (TextView) itemView.findViewById(R.id.tv_time);
            textViewPlatoNo = (TextView) itemView.findViewById(R.id.tv_platoNo);
        }

        /**
         * Each field is turned into text first, so a null value fills the format string as an
         * empty piece rather than the word null.
         */
        public void bind(Context context, CarsStatusEntity.AaDataBean bean) {
            String imei = getString(bean.getImei());
            String address = getString(bean.getAddress());
            String locTime = getString(bean.getLocTime());
            String plateNo = getString(bean.getPlateNo());
            Resources res = context.getResources();
            textViewImei.setText(res.getString(R.string.cars_status_item_imei, imei));
            textViewLocation.setText(res.getString(R.string.cars_status_item_location, address));
            textViewTime.setText(res.getString(R.string.cars_status_item_time, locTime));
            textViewPlatoNo.setText(res.getString(R.string.cars_status_item_plato_no, plateNo));
        }

        /**
         * Returns an empty string for null and toString otherwise; for example, an Integer 42
         * becomes "42".
         */
        private String getString(Object object) {
            if (object == null) {
                return "";
            }
            return object.toString();
        }
    }

}
