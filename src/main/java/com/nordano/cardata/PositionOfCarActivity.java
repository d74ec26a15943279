/*
 * A menu screen with a back control and four rows, each of which opens a location screen only
 * after coarse location permission is granted. onCreate inflates the layout, initView binds the
 * five views and registers this activity as their single click listener, and onClick turns the
 * tapped row into a number from 1 to 4. grandNecessaryPermission then requests the permission and
 * maps that number to the activity it starts.
 */
package com.nordano.cardata;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordano.common.BaseActivity;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

/**
 * 车辆位置
 */

public class PositionOfCarActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout positonOfCar;
    private RelativeLayout trajectoryOfHistory;
    private RelativeLayout positionOfHistory;
    private RelativeLayout realtimetracking;
    private TextView button_back;
    /**
     * Shared by all four launch branches and overwritten on each launch.
     */
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_positionofcar);
        // Must follow setContentView, because findViewById searches the layout inflated there and
        // would return null before it.
        initView();
    }

    private void initView() {
        button_back = findViewById(R.id.positionofcar_back);
        positonOfCar = findViewById(R.id.positionofcar_menu1);
        trajectoryOfHistory = findViewById(R.id.positionofcar_menu2);
        positionOfHistory = findViewById(R.id.positionofcar_menu3);
        realtimetracking = findViewById(R.id.positionofcar_menu4);
        button_back.setOnClickListener(this);
        positonOfCar.setOnClickListener(this);
        trajectoryOfHistory.setOnClickListener(this);
        positionOfHistory.setOnClickListener(this);
        realtimetracking.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Rows map to fixed numbers, for example menu3 gives 3, which later selects the historical
        // position screen.
        switch (v.getId()) {
            case R.id.positionofcar_back:
                finish();
                break;
            case R.id.positionofcar_menu1:
                grandNecessaryPermission(1);
                break;
            case R.id.positionofcar_menu2:
                grandNecessaryPermission(2);
                break;
            case R.id.positionofcar_menu3:
                grandNecessaryPermission(3);
                break;
            case R.id.positionofcar_menu4:
                grandNecessaryPermission(4);
                break;
            default:
                break;
        }
    }

    private void grandNecessaryPermission(final int type) {
        // A new RxPermissions bound to this activity is built on every tap.
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The request emits one Boolean telling whether the permission is granted.
        rxPermissions.
                request(Manifest.permission.ACCESS_COARSE_LOCATION).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                // When the permission is denied, the screen stays as it is and nothing is shown to
                // the user.
                if (aBoolean) {
                    // Only the values 1 to 4 start a screen; any other number does nothing.
                    switch (type) {
                        case 1:
                            intent = new Intent(PositionOfCarActivity.this, VehiclelocationActivity.class);
                            startActivity(intent);
                            break;
                        case 2:
                            intent = new Intent(PositionOfCarActivity.this, HistoryrouteActivity.class);
                            startActivity(intent);
                            break;
                        case 3:
                            intent = new Intent(PositionOfCarActivity.this, HistoricalpositionActivity.class);
                            startActivity(intent);
                            break;
                        case 4:
                            intent = new Intent(PositionOfCarActivity.this, RealtimelocationActivity.class);
                            startActivity(intent);
                            break;
                    }
                }
            }
        });
    }
}
