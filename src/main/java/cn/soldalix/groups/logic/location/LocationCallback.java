package cn.soldalix.groups.logic.location;

/**
 * Receives what a LocationHelper found: requestType LocationHelper.RESULT_OK (1) with the fix, or
 * LocationHelper.RESULT_FAILED (0) with null when no position could be had.
 */
public interface LocationCallback {

    void onLocationResult(int requestType, LocationResult result);
}
