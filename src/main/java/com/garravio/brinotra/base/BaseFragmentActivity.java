package com.garravio.brinotra.base;

import android.support.v4.app.FragmentActivity;

/**
 * 使用 Fragment 的界面的基类
 */
public class BaseFragmentActivity extends FragmentActivity {
}
