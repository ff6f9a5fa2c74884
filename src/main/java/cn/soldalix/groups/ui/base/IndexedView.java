/*
 * Declares twelve fragment lifecycle callbacks. Each takes the Fragment it concerns as its first
 * argument, so one implementation can receive the calls of several fragments and tell them apart.
 */
package cn.soldalix.groups.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Receives the lifecycle callbacks of a fragment (BaseLifecycleFragment relays them), each with
 * the fragment it comes from.
 */
public interface IndexedView {

    void onActivityCreated(Fragment fragment, Bundle savedInstanceState);

    void onActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data);

    /**
     * Takes an Activity, as the platform's older onAttach(Activity) does, rather than a Context.
     */
    void onAttach(Fragment fragment, Activity activity);

    void onDestroy(Fragment fragment);

    void onDestroyView(Fragment fragment);

    void onDetach(Fragment fragment);

    void onPause(Fragment fragment);

    void onResume(Fragment fragment);

    void onSaveInstanceState(Fragment fragment, Bundle outState);

    void onStart(Fragment fragment);

    void onStop(Fragment fragment);

    void onViewStateRestored(Fragment fragment, Bundle savedInstanceState);
}
