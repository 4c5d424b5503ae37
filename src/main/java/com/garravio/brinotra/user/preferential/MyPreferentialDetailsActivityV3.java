/*
 * Shows the detail layout only; onCreate sets the content view and loads or binds no data.
 */
package com.garravio.brinotra.user.preferential;

import android.os.Bundle;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;

public class MyPreferentialDetailsActivityV3 extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_preferential_details_v3);
    }

}
