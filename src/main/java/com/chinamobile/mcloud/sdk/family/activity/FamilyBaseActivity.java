package com.chinamobile.mcloud.sdk.family.activity;

import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseActivity;

/**
 * Base of the family screens.
 */
public class FamilyBaseActivity extends CloudSdkBaseActivity {
}
