package com.brivania.platform.base;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The platform's pages (framework fragments, shown in a host's "content" container):
 * onCreateView inflates getLayoutId(), then runs initView with that view and initData.
 */
public class BaseFragemt extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot stays false because the fragment manager adds the view to the container
        // itself.
        View rootView = inflater.inflate(getLayoutId(), container, false);
        initView(rootView);
        initData();
        return rootView;
    }

    /** The pages override it (as anti-addiction's BaseFragment has it); no host calls it. */
    public void managerPage(Bundle bundle) {
    }

    public int getLayoutId() {
        return 0;
    }

    public void initView(View rootView) {
    }

    public void initData() {
    }
}
