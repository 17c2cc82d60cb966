// Stand-in for the XPopup library, which is not served: only the members this app calls.
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.impl.LoadingPopupView;

public class XPopup {

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public LoadingPopupView asLoading(String title) {
            return new LoadingPopupView(context, title);
        }
    }
}
