/*
 * Acts as a chooser for a position: the user takes either their current location or one picked on
 * ClickPositionOnMapActivity. The caller gets it back as lat and lon double extras. The
 * current-location choice returns RESULT_MY_POSITION (100) directly. The map choice waits for the
 * map screen to answer with RESULT_MAP_POSITION (200) and relays its values under the same code.
 * Cancel and a tap on the background layer finish without setting a result, so the caller sees
 * RESULT_CANCELED.
 */
package com.belrevex.moca.view.groupactivities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.mediator.LocationMediator;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.model.location.LocationInfo;
import com.belrevex.moca.view.base.AbstractActivity;

public class PositionDialogActivity extends AbstractActivity implements View.OnClickListener {
    public static final String TAG = "PositionDialogActivity";

    private Activity context = this;
    private LocationInfo locationInfo;
    private TextView selectMapTextView;
    private TextView selectMineTextView;
    private TextView selectCancelTextView;
    private View emptyView;
    private LocationMediator mapLocMediator;
    public static final int RESULT_MY_POSITION = 100;
    public static final int RESULT_MAP_POSITION = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_position);
        initView();
    }

    private void initView() {
        mapLocMediator = (LocationMediator) MediatorManager.getInstance().getMediator("MapLocMediator");
        // The location is read once when the view is built, so the current-position choice returns
        // that snapshot, not a fresh fix.
        locationInfo = mapLocMediator.getLocation();

        selectMapTextView = (TextView) findViewById(R.id.tv_select_map);
        selectMapTextView.setOnClickListener(this);

        selectMineTextView = (TextView) findViewById(R.id.tv_select_my_position);
        selectMineTextView.setOnClickListener(this);

        selectCancelTextView = (TextView) findViewById(R.id.tv_select_cancel);
        selectCancelTextView.setOnClickListener(this);

        emptyView = findViewById(R.id.lay_bg);
        emptyView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_select_map:
            Intent intent_to_map = new Intent(context, ClickPositionOnMapActivity.class);
            // Request code 2 is what onActivityResult matches to recognise the map screen's
            // answer.
            startActivityForResult(intent_to_map, 2);
            break;
        case R.id.tv_select_my_position:
            Intent data = new Intent();
            data.putExtra("lat", locationInfo.getLatitude());
            data.putExtra("lon", locationInfo.getLongitude());
            // the own-position result
            context.setResult(RESULT_MY_POSITION, data);
            context.finish();
            break;
        case R.id.tv_select_cancel:
            context.finish();
            break;
        case R.id.lay_bg:
            context.finish();
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result from the map screen, a cancel included, leaves this chooser open. data
        // is read without a null check, so an answer with RESULT_MAP_POSITION must carry an
        // intent. A missing lat or lon in that intent is passed on as 0.
        if (requestCode == 2 && resultCode == RESULT_MAP_POSITION) {
            Intent data1 = new Intent();
            data1.putExtra("lat", data.getDoubleExtra("lat", 0));
            data1.putExtra("lon", data.getDoubleExtra("lon", 0));
            context.setResult(RESULT_MAP_POSITION, data1);
            context.finish();
        }
    }
}
