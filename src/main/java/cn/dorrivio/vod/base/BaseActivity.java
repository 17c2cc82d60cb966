package cn.dorrivio.vod.base;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base screen: sets the layout of {@link #getLayoutResID()}, then finds the views, loads the data
 * and wires the listeners, in that order.
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResID());
        initView();
        initData();
        initListener();
    }

    protected abstract int getLayoutResID();

    protected void initView() {
    }

    protected void initData() {
    }

    protected void initListener() {
    }
}
