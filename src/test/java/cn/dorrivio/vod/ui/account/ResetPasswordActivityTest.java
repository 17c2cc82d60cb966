/*
 * Tests the reset-password screen against the test server: captcha loading and refresh, requesting
 * an SMS code, the 60-second resend countdown, and resetting with the SMS code. RxJava's
 * computation scheduler is replaced by a TestScheduler, so tick can move the countdown forward
 * without real waiting and then idle the main looper so UI updates run. A second test checks that
 * refused or failed code requests leave the button usable and store no code on the server.
 */
package cn.dorrivio.vod.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;

import cn.dorrivio.vod.R;
import cn.dorrivio.vod.ServerTest;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ResetPasswordActivityTest extends ServerTest {
    /** Drives the countdown's Observable.interval with no real waiting. */
    private final TestScheduler clock = new TestScheduler();
    private ResetPasswordActivity activity;
    private Button getCode;

    @Before
    public void open() {
        // Installed before the activity is created so that anything scheduled on the computation
        // scheduler, which Observable.interval uses by default, runs on clock. The handler is
        // global to the JVM, so resetPlugins undoes it after each test.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        activity = Robolectric.setupActivity(ResetPasswordActivity.class);
        getCode = activity.findViewById(R.id.btn_getCode);
    }

    @After
    public void resetPlugins() {
        RxJavaPlugins.reset();
    }

    @Test
    public void resetsPasswordWithSmsCode() throws Exception {
        // Opening the screen is expected to fetch a captcha image, which gives the server a
        // non-empty captcha.
        waitFor(() -> !server.captcha().isEmpty());
        String first = server.captcha();
        View captchaImage = activity.findViewById(R.id.ivcode);
        captchaImage.performClick();
        // Each captcha the server generates differs from the previous one, so a change proves that
        // tapping the image fetched a new one.
        waitFor(() -> !server.captcha().equals(first));

        type(activity, R.id.et_mobile, PHONE);
        // Types the captcha read straight from the server, which is what the server will accept.
        type(activity, R.id.et_code, server.captcha());
        assertEquals("验证码已发送", toastAfterClick(getCode));
        // tick(0) runs what is due now without moving time; the label must already read 60
        // seconds, with both the code button and the captcha image disabled.
        tick(0);
        assertEquals("发送验证码(60秒)", getCode.getText().toString());
        assertFalse(getCode.isEnabled() || captchaImage.isEnabled());
        // After 60 simulated seconds the countdown must be over, with the plain label and both
        // controls enabled again.
        tick(60);
        assertEquals("发送验证码", getCode.getText().toString());
        assertTrue(getCode.isEnabled() && captchaImage.isEnabled());

        View reset = activity.findViewById(R.id.btn_reset);
        assertEquals("请输入新密码", toastAfterClick(reset));
        type(activity, R.id.et_pwd, "654321");
        type(activity, R.id.et_pwd2, "654322");
        assertEquals("两次密码输入不一致", toastAfterClick(reset));
        type(activity, R.id.et_pwd2, "654321");
        type(activity, R.id.et_code2, "wrong");
        // A wrong SMS code is refused and the screen stays open.
        assertEquals("短信验证码错误", toastAfterClick(reset));
        assertFalse(activity.isFinishing());

        type(activity, R.id.et_code2, server.smsCode(PHONE));
        // The mobile field is changed after the code was sent, yet PHONE's password must change.
        // The reset must therefore use PHONE, the number the code went to; 13900000000 has no
        // stored SMS code, and the server would refuse it.
        type(activity, R.id.et_mobile, "13900000000");
        assertEquals("密码重置成功", toastAfterClick(reset));
        assertTrue(activity.isFinishing());
        assertEquals("654321", server.password(PHONE));
    }

    @Test
    public void refusedCodeRequestStartsNoCountdown() throws Exception {
        assertEquals("请输入手机号", toastAfterClick(getCode));
        type(activity, R.id.et_mobile, PHONE);
        assertEquals("请输入验证码", toastAfterClick(getCode));
        type(activity, R.id.et_code, "wrong");
        // Only this refusal comes from the server; the two checks before it fire before any
        // request.
        assertEquals("图形验证码错误", toastAfterClick(getCode));
        // Nothing listens on port 1, so the request fails. No cleanup is needed, since startServer
        // sets vod.server again before each test.
        System.setProperty("vod.server", "http://127.0.0.1:1/");
        // The failure toast is expected to name the unreachable address.
        assertTrue(toastAfterClick(getCode).contains("127.0.0.1:1"));
        tick(0);
        // A failed request must start no countdown: after tick(0) the button stays enabled, and
        // the server holds no SMS code for PHONE.
        assertTrue(getCode.isEnabled());
        assertNull(server.smsCode(PHONE));

        // This back control's id also comes from the com.zxc.kka R class.
        activity.findViewById(com.zxc.kka.R.id.iv_login_back).performClick();
        assertTrue(activity.isFinishing());
    }

    private void tick(int seconds) {
        clock.advanceTimeBy(seconds, TimeUnit.SECONDS);
        // Advancing the clock only runs the scheduled interval work; idling the main looper then
        // runs whatever that work posted to the main thread, such as label updates.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
