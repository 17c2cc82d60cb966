/*
 * Password change screen that reads the old password and the new one entered twice, checks them
 * locally, then sends them through VodService. The request runs on an IO thread and the Result is
 * handled on the main thread. One lazily built loading popup is shown before the request and
 * dismissed on the response, on an error and when the activity is destroyed.
 */
package cn.dorrivio.vod.ui.account;

import android.text.TextUtils;
import android.widget.EditText;

import cn.dorrivio.vod.R;
import cn.dorrivio.vod.base.BaseActivity;
import cn.dorrivio.vod.bean.Result;
import cn.dorrivio.vod.netservice.VodService;
import cn.dorrivio.vod.utils.AgainstCheatUtil;
import cn.dorrivio.vod.utils.Retrofit2Utils;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.LoadingPopupView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class ChangePasswordActivity extends BaseActivity {
    /**
     * Null until the first showLoading call, which is why closeLoading checks for null.
     */
    LoadingPopupView loadingPopupView;
    private EditText etOriginalpwd;
    private EditText etPwd;
    private EditText etPwd2;

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_change_passrod;
    }

    @Override
    protected void initView() {
        super.initView();
        etOriginalpwd = findViewById(R.id.et_originalpwd);
        etPwd = findViewById(R.id.et_pwd);
        etPwd2 = findViewById(R.id.et_pwd2);
    }

    @Override
    protected void initListener() {
        super.initListener();
        //标题栏设置
        findViewById(com.zxc.kka.R.id.rlBack).setOnClickListener(v -> finish());
        findViewById(R.id.tv_gotodo).setOnClickListener(v -> commit());
    }

    /**
     * Checks run in order: old password non-empty, new password non-empty, then both new entries
     * equal. An empty second entry against "abc" therefore fails only at the equality check, with
     * the mismatch message.
     */
    private void commit() {
        String originalpwd = etOriginalpwd.getText().toString();
        String pwd = etPwd.getText().toString();
        String pwd2 = etPwd2.getText().toString();
        if (TextUtils.isEmpty(originalpwd)) {
            ToastUtils.showLong("请输入原始密码");
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.showLong("请输入新密码");
            return;
        }
        if (!TextUtils.equals(pwd, pwd2)) {
            ToastUtils.showLong("两次密码输入不一致");
            return;
        }
        // The keyboard is hidden even when the anti-cheat check below then abandons the request.
        KeyboardUtils.hideSoftInput(ChangePasswordActivity.this);
        VodService apiService = Retrofit2Utils.INSTANCE.createByGson(VodService.class);
        // When showWarn returns true the method returns before showLoading, so no popup is left
        // open without a request to close it.
        if (AgainstCheatUtil.showWarn(apiService)) {
            return;
        }
        showLoading();
        apiService.changePassword(originalpwd, pwd, pwd2)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onTerminateDetach()
                .subscribe(new Consumer<Result>() {
                    @Override
                    public void accept(Result result) throws Exception {
                        closeLoading();
                        // The activity closes only on success, but the server message is toasted
                        // in both cases so a failure reason is still shown.
                        if (result.isSuccessful()) {
                            ChangePasswordActivity.this.finish();
                        }
                        ToastUtils.showLong(result.getMsg());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A network or parsing failure shows the exception message, which may be
                        // null or technical rather than a server message.
                        closeLoading();
                        ToastUtils.showLong(throwable.getMessage());
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // The popup is dismissed before the base teardown so it is not left attached to a
        // finishing activity.
        closeLoading();
        super.onDestroy();
    }

    private void closeLoading() {
        if (loadingPopupView != null) {
            loadingPopupView.dismiss();
        }
    }

    private void showLoading() {
        // The popup is built once and reused, so repeated submits show the same instance.
        if (loadingPopupView == null) {
            loadingPopupView = new XPopup.Builder(this)
                    .asLoading("正在处理...");
        }
        loadingPopupView.show();
    }

}
