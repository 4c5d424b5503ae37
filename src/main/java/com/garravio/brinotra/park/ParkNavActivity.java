/*
 * Reuses MallAddressMapActivity's map screen with its own layout and locate button, takes the
 * destination from the double extras lat and lng (0 when absent) and titles it 停车场导航.
 */
package com.garravio.brinotra.park;

import android.content.Intent;

import com.garravio.brinotra.R;
import com.garravio.brinotra.mall.MallAddressMapActivity;

/**
 * 停车场地图导航：extras lat、lng 为停车场坐标
 */
public class ParkNavActivity extends MallAddressMapActivity {

    @Override
    protected int getLayout() {
        return R.layout.park_nav;
    }

    @Override
    protected int getLocateButtonId() {
        return R.id.park_nav_btnlocal;
    }

    @Override
    protected void readExtras() {
        Intent intent = getIntent();
        dLat = intent.getDoubleExtra("lat", 0);
        dLng = intent.getDoubleExtra("lng", 0);
        title = "停车场导航";
    }
}
