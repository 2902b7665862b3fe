package com.brivania.antiaddiction.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.brivania.antiaddiction.api.IPage;

/**
 * The anti-addiction screens, on the platform's design: onCreate shows getLayoutId(), runs
 * initView with that view and initData, and last hands the launching extras to managerPage.
 */
public class BaseActivity extends Activity implements IPage {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent, so the root's layout_* attributes do not apply.
        View contentView = getLayoutInflater().inflate(getLayoutId(), null);
        setContentView(contentView);
        initView(contentView);
        initData();
        // Runs last, after initView and initData, so a page switch can use both; the extras are
        // null when the launch had none.
        managerPage(getIntent().getExtras());
    }

    /** A screen without pages has nothing to switch. */
    @Override
    public void managerPage(Bundle savedInstanceState) {
    }

    @Override
    public int getLayoutId() {
        // A screen subclass overrides this, since inflating id 0 throws.
        return 0;
    }

    @Override
    public void initView(View rootView) {
    }

    @Override
    public void initData() {
    }
}
