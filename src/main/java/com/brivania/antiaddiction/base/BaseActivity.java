package com.brivania.antiaddiction.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.brivania.antiaddiction.api.IPage;

/**
 * Sets getLayoutId() as the content view, then calls initView and initData.
 */
public class BaseActivity extends Activity implements IPage {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initView(getWindow().getDecorView());
        initData();
    }

    @Override
    public void managerPage(Bundle savedInstanceState) {

    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void initView(View rootView) {

    }

    @Override
    public void initData() {

    }
}
