/*
 * Shows a bind or unbind confirmation form chosen by the "status" extra: 0 means unbind and any
 * other value means bind, matching the values BindCarActivity sends. In unbind mode the IMIE and
 * mileage rows are hidden, a message box appears, and a text watcher colours the next button by
 * whether the box holds text. Only the back layout reacts to clicks.
 */
package com.nordano.cardata;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordano.common.BaseActivity;

public class BindComfirmActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 0 selects unbind; it is also the value used when the extra is missing.
     */
    private int status;
    private LinearLayout cars_leftLayout;
    private TextView cars_titlename;
    private RelativeLayout mileageLayout, imieRale;
    private TextView codeText, carcodeText, typeText, dispText, mileageText, depaText, imieText, depaTv;
    private Button bindlicenextBtn;
    private EditText msgtext;
    /**
     * True while the next button has the active colour; it lets the watcher skip repainting on
     * each keystroke once text is present.
     */
    private boolean iscommit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindcomfirm);
        initView();
    }

    private void initView() {
        status = getIntent().getIntExtra("status", 0);
        cars_leftLayout = (LinearLayout) findViewById(R.id.cars_leftLayout);
        cars_titlename = (TextView) findViewById(R.id.cars_titlename);
        mileageLayout = (RelativeLayout) findViewById(R.id.mileageLayout);
        imieRale = (RelativeLayout) findViewById(R.id.imieRale);
        cars_leftLayout.setOnClickListener(this);
        codeText = (TextView) findViewById(R.id.codeText);
        carcodeText = (TextView) findViewById(R.id.carcodeText);
        typeText = (TextView) findViewById(R.id.typeText);
        dispText = (TextView) findViewById(R.id.dispText);
        mileageText = (TextView) findViewById(R.id.mileageText);
        depaText = (TextView) findViewById(R.id.depaText);
        imieText = (TextView) findViewById(R.id.imieText);
        depaTv = (TextView) findViewById(R.id.depaTv);
        bindlicenextBtn = (Button) findViewById(R.id.bindlicenextBtn);
        msgtext = (EditText) findViewById(R.id.msgtext);
        bindlicenextBtn.setOnClickListener(this);
        if (status == 0) {
            cars_titlename.setText("解绑信息");
            // In unbind mode the department label reads IMIE, and the separate IMIE row is hidden.
            depaTv.setText("IMIE");
            imieRale.setVisibility(View.GONE);
            mileageLayout.setVisibility(View.GONE);
            msgtext.setVisibility(View.VISIBLE);

            // 判断文本框
            msgtext.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Reads the box directly; at this point it holds the same text as s.
                    String msg = msgtext.getText().toString();
                    // Empty text repaints the select_bg_meng colour and clears iscommit; the first
                    // non-empty text after that paints theme_maincolor only once.
                    if (TextUtils.isEmpty(msg)) {
                        iscommit = false;
                        bindlicenextBtn.setBackgroundColor(getResources().getColor(R.color.select_bg_meng));
                    } else if (!TextUtils.isEmpty(msg)) {
                        if (!iscommit) {
                            iscommit = true;
                            bindlicenextBtn.setBackgroundColor(getResources().getColor(R.color.theme_maincolor));
                        }
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        } else {
            // Bind mode only changes the title; the rows keep their layout visibility and no
            // watcher is added.
            cars_titlename.setText("绑定信息");
        }
    }

    @Override
    public void onClick(View v) {
        // bindlicenextBtn is also routed here but has no case of its own, so tapping it does
        // nothing.
        switch (v.getId()) {
            case R.id.cars_leftLayout:
                finish();
                break;
            default:
                break;
        }
    }
}
