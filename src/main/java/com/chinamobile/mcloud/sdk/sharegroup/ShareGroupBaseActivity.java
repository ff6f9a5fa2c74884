package com.chinamobile.mcloud.sdk.sharegroup;

import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseActivity;

/**
 * Base of the share-group screens: the SDK's screen base (handler, progress, toasts, context).
 */
public class ShareGroupBaseActivity extends CloudSdkBaseActivity {
}
