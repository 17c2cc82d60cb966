/*
 * Password reset in two steps: the user types a phone number and the image captcha from showCode
 * to request an SMS code, then enters that code and a new password twice. The phone number is
 * saved in userMobile when the code request returns, and reset sends that saved number rather than
 * the field's current text. After a successful code request, startTimer runs a 60-second countdown
 * that disables the send button and the captcha image. autoTask holds that countdown so it can be
 * replaced or stopped in onDestroy. A lazily built loading popup covers both requests.
 */
package cn.dorrivio.vod.ui.account;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import cn.dorrivio.vod.R;
import cn.dorrivio.vod.base.BaseActivity;
import cn.dorrivio.vod.bean.Result;
import cn.dorrivio.vod.netservice.VodService;
import cn.dorrivio.vod.utils.AgainstCheatUtil;
import cn.dorrivio.vod.utils.Retrofit2Utils;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.LoadingPopupView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class ResetPasswordActivity extends BaseActivity {
    /**
     * Countdown length in seconds; it is never changed, and each tick is subtracted from it
     * instead.
     */
    private int timerCount = 60;
    private EditText etMobile;
    private EditText etCode;
    private ImageView ivcode;
    private Button btnGetCode;
    private EditText etCode2;
    private EditText etPwd;
    private EditText etPwd2;
    private Button btnReset;
    private LoadingPopupView loadingPopupView;
    /**
     * Running countdown subscription; replaced in startTimer and disposed in onDestroy.
     */
    private Disposable autoTask;
    /**
     * Stays empty until a code request gets a Result, so pressing reset before that sends an empty
     * number.
     */
    private String userMobile = "";

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_reset_password;
    }

    @Override
    protected void initView() {
        BarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.colorPrimary));
        super.initView();
        etMobile = findViewById(R.id.et_mobile);
        etCode = findViewById(R.id.et_code);
        ivcode = findViewById(R.id.ivcode);
        btnGetCode = findViewById(R.id.btn_getCode);
        etCode2 = findViewById(R.id.et_code2);
        etPwd = findViewById(R.id.et_pwd);
        etPwd2 = findViewById(R.id.et_pwd2);
        btnReset = findViewById(R.id.btn_reset);
    }

    @Override
    protected void initData() {
        super.initData();
        // Loads the first captcha image when the screen starts.
        showCode();
    }

    @Override
    protected void initListener() {
        super.initListener();
        //标题栏设置
        findViewById(com.zxc.kka.R.id.iv_login_back).setOnClickListener(v -> finish());
        // Tapping the image loads a fresh captcha.
        ivcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCode();
            }
        });
        btnGetCode.setOnClickListener(v -> getPhoneCode());
        btnReset.setOnClickListener(v -> {
            reset();
        });
    }

    /**
     * Both caches are off because the URL never changes; otherwise Glide would show the stored
     * image instead of a new captcha.
     */
    private void showCode() {
        Glide.with(this)
                .load(Retrofit2Utils.server() + "index.php/verify/index")
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(ivcode);
    }

    /**
     * Only checks that the phone and captcha are non-empty; no phone format check is made.
     */
    private void getPhoneCode() {
        String mobile = etMobile.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.showLong("请输入手机号");
            return;
        }
        String code = etCode.getText().toString();
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showLong("请输入验证码");
            return;
        }

        VodService apiService = Retrofit2Utils.INSTANCE.createByGson(VodService.class);
        if (AgainstCheatUtil.showWarn(apiService)) {
            return;
        }
        KeyboardUtils.hideSoftInput(this);
        showLoading();
        apiService.getMobileCode(code, mobile, "phone", "2")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onTerminateDetach()
                .subscribe(new Consumer<Result>() {
                    @Override
                    public void accept(Result result) throws Exception {
                        // Recorded for any Result, even unsuccessful, but not on a network error.
                        userMobile = mobile;
                        closeLoading();
                        if (result.isSuccessful()) {
                            // The countdown starts only when the server accepted the request.
                            startTimer();
                        }
                        ToastUtils.showLong(result.getMsg());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        closeLoading();
                        ToastUtils.showLong(throwable.getMessage());
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its ticks no longer update the button after the activity is gone.
        if (autoTask != null && !autoTask.isDisposed()) {
            autoTask.dispose();
            autoTask = null;
        }
        super.onDestroy();
    }

    /**
     * The SMS code is not checked locally; only the new password must be non-empty and match its
     * repeat.
     */
    private void reset() {
        String code = etCode2.getText().toString();
        String pwd = etPwd.getText().toString();
        String pwd2 = etPwd2.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.showLong("请输入新密码");
            return;
        }
        if (!TextUtils.equals(pwd, pwd2)) {
            ToastUtils.showLong("两次密码输入不一致");
            return;
        }
        KeyboardUtils.hideSoftInput(this);
        VodService apiService = Retrofit2Utils.INSTANCE.createByGson(VodService.class);
        if (AgainstCheatUtil.showWarn(apiService)) {
            return;
        }

        showLoading();
        // Sends userMobile, so editing the phone field after requesting the code does not change
        // the target number.
        apiService.resetPassword(userMobile, code, pwd, pwd2, "phone", "2")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onTerminateDetach()
                .subscribe(new Consumer<Result>() {
                    @Override
                    public void accept(Result result) throws Exception {
                        closeLoading();
                        if (result.isSuccessful()) {
                            ResetPasswordActivity.this.finish();
                        }
                        ToastUtils.showLong(result.getMsg());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        closeLoading();
                        ToastUtils.showLong(throwable.getMessage());
                    }
                });
    }


    private void startTimer() {
        // Any earlier countdown is disposed so two timers never write to the button at once.
        if (autoTask != null && !autoTask.isDisposed()) {
            autoTask.dispose();
        }
        // An initial delay of 0 emits tick 0 at once, then 1, 2 and so on each second, delivered
        // on the main thread.
        autoTask = Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long tick) throws Exception {
                        // Already on the main thread through observeOn, so runOnUiThread runs the
                        // block immediately.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // With timerCount 60, tick 0 shows 60 seconds and tick 59 shows 1;
                                // tick 60 gives 0 and restores the button.
                                int time = (int) (timerCount - tick);
                                if (time <= 0) {
                                    // Disposing from inside its own callback stops further ticks
                                    // once the count reaches zero.
                                    if (autoTask != null && !autoTask.isDisposed()) {
                                        autoTask.dispose();
                                    }
                                    btnGetCode.setText("发送验证码");
                                    btnGetCode.setEnabled(true);
                                    ivcode.setEnabled(true);
                                } else {
                                    btnGetCode.setText("发送验证码(" + time + "秒)");
                                    btnGetCode.setEnabled(false);
                                    ivcode.setEnabled(false);
                                }

                            }
                        });
                    }
                }, new Consumer<Throwable>() {
                    // Countdown errors are ignored, leaving the button in whatever state it last
                    // had.
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    private void closeLoading() {
        if (loadingPopupView != null) {
            loadingPopupView.dismiss();
        }
    }

    private void showLoading() {
        // Built once and reused for both the code request and the reset request.
        if (loadingPopupView == null) {
            loadingPopupView = new XPopup.Builder(this)
                    .asLoading("正在处理...");
        }
        loadingPopupView.show();
    }
}
