package cn.dorrivio.vod.utils;

import android.text.TextUtils;

import cn.dorrivio.vod.netservice.VodService;

import com.blankj.utilcode.util.ToastUtils;

public class AgainstCheatUtil {

    /**
     * Warns and returns true when the app's traffic would pass through an HTTP proxy; the caller
     * then sends nothing.
     */
    public static boolean showWarn(VodService service) {
        if (TextUtils.isEmpty(System.getProperty("http.proxyHost"))) {
            return false;
        }
        ToastUtils.showLong("检测到网络代理，请关闭代理后重试");
        return true;
    }
}
