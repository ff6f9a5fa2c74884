// Stand-in for the QQ sign-in SDK (com.tencent.tauth.Tencent), a sign-in service that can't be had here:
// every sign-in result answers "not signed in".
package com.tencent.tauth;

import android.content.Intent;

public class Tencent {
    public static final int ERROR_NOT_SIGNED_IN = -6;

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_NOT_SIGNED_IN, "not signed in", null));
        }
        return false;
    }
}
