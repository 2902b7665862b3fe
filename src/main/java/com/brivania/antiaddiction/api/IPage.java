package com.brivania.antiaddiction.api;

import android.os.Bundle;
import android.view.View;

/**
 * BaseFragment calls these in onCreateView: getLayoutId, then initView, then initData.
 */
public interface IPage {

    void managerPage(Bundle savedInstanceState);

    /**
     * 获取当前 View layoutId
     *
     * @return layoutId
     */
    int getLayoutId();

    /**
     * 初始化View
     */
    void initView(View rootView);

    /**
     * 初始化业务 其他可以在这里处理
     */
    void initData();
}
