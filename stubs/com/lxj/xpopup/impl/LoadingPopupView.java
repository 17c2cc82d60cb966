// Stand-in for XPopup's loading popup: a plain dialog with a progress spinner and the text.
package com.lxj.xpopup.impl;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingPopupView extends ProgressDialog {

    public LoadingPopupView(Context context, String title) {
        super(context);
        setMessage(title);
    }
}
