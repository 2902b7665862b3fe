package com.brivania.platform.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * The platform's screens: onCreate shows getLayoutId(), then runs initView with that view and
 * initData, and last hands the launching extras to managerPage, which puts the page they ask for
 * into the screen (a host with pages maps its page keys there; the fragment managers call it to
 * switch pages later).
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent, so the root's layout params are dropped. A subclass must
        // override getLayoutId(), since 0 fails to inflate.
        View contentView = getLayoutInflater().inflate(getLayoutId(), null);
        setContentView(contentView);
        initView(contentView);
        initData();
        // Pages are placed last, after initView has found the container. The extras are null when
        // the screen was started without any.
        managerPage(getIntent().getExtras());
    }

    /** Switches to the page the bundle names; a screen without pages has nothing to switch. */
    public void managerPage(Bundle bundle) {
    }

    public int getLayoutId() {
        return 0;
    }

    public void initView(View contentView) {
    }

    public void initData() {
    }
}
