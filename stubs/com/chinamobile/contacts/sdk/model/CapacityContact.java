package com.chinamobile.contacts.sdk.model;

import java.util.HashSet;

/**
 * Stands in for the contacts library's contact model: a name with its mobile numbers and e-mail
 * addresses.
 */
public class CapacityContact {

    private String displayName;
    private final HashSet<String> mobile = new HashSet<>();
    private final HashSet<String> email = new HashSet<>();

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public HashSet<String> getMobile() {
        return mobile;
    }

    public HashSet<String> getEmail() {
        return email;
    }
}
