/*
 * Drives ChangePasswordActivity through its form against the test server. The cases are a wrong
 * old password, a successful change, each local input check, and the refusal when a proxy is set.
 * Every case fills the three fields, clicks submit and reads the resulting toast, then checks
 * whether the screen finished and which password the server now holds.
 */
package cn.dorrivio.vod.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import cn.dorrivio.vod.R;
import cn.dorrivio.vod.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ChangePasswordActivityTest extends ServerTest {
    private final ChangePasswordActivity activity = Robolectric.setupActivity(ChangePasswordActivity.class);
    private final View submit = activity.findViewById(R.id.tv_gotodo);

    private void fill(String originalpwd, String pwd, String pwd2) {
        type(activity, R.id.et_originalpwd, originalpwd);
        type(activity, R.id.et_pwd, pwd);
        type(activity, R.id.et_pwd2, pwd2);
    }

    @Test
    public void changesPasswordOnServer() throws Exception {
        fill("wrong", "654321", "654321");
        assertEquals("原始密码错误", toastAfterClick(submit));
        assertFalse(activity.isFinishing());
        // The last dialog shown during the request must be closed again after the server's
        // refusal, even though the screen stays open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        fill("123456", "654321", "654321");
        assertEquals("密码修改成功", toastAfterClick(submit));
        assertTrue(activity.isFinishing());
        // Reads the server's in-memory password store, proving that the change reached the server
        // and was not only accepted by the screen.
        assertEquals("654321", server.password(PHONE));
    }

    @Test
    public void refusesLocallyAndBehindProxySendsNothing() throws Exception {
        // Nothing is filled yet, so the first local check must fire.
        assertEquals("请输入原始密码", toastAfterClick(submit));
        fill("123456", "", "");
        assertEquals("请输入新密码", toastAfterClick(submit));
        fill("123456", "654321", "654322");
        assertEquals("两次密码输入不一致", toastAfterClick(submit));

        fill("123456", "654321", "654321");
        // A non-empty http.proxyHost makes AgainstCheatUtil.showWarn refuse to send. It is cleared
        // in finally because system properties are JVM-wide and would otherwise block every later
        // request.
        System.setProperty("http.proxyHost", "127.0.0.1");
        try {
            assertEquals("检测到网络代理，请关闭代理后重试", toastAfterClick(submit));
        } finally {
            System.clearProperty("http.proxyHost");
        }
        // No dialog was opened in this test, which shows that none of the refused submits started
        // a request.
        assertNull(ShadowDialog.getLatestDialog());

        // The back control's id comes from the com.zxc.kka R class, not the app's own R.
        activity.findViewById(com.zxc.kka.R.id.rlBack).performClick();
        assertTrue(activity.isFinishing());
    }
}
