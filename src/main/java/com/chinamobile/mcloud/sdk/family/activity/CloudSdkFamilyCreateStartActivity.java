package com.chinamobile.mcloud.sdk.family.activity;

import android.os.Bundle;
import android.view.View;

import com.chinamobile.mcloud.sdk.family.R;

/**
 * Shown when the user's family cloud is not found: says so; OK closes the page.
 */
public class CloudSdkFamilyCreateStartActivity extends FamilyBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_create_start);
        findViewById(R.id.family_create_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
