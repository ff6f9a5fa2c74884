package com.chinamobile.mcloud.sdk.common.event;

/**
 * The user is no longer a member of the family cloud shown.
 */
public class RemoveFromFamilyEvent {
}
