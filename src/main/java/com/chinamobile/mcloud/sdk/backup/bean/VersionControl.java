package com.chinamobile.mcloud.sdk.backup.bean;

/**
 * Which kind of build the SDK runs in. Only a normal (release) build reports and backs up without
 * the extra user confirmations the test builds ask for.
 */
public final class VersionControl {

    private VersionControl() {
    }

    public static final class VersionType {

        public static final int NORMAL = 0;
        public static final int TEST = 1;

        private static int current = NORMAL;

        private VersionType() {
        }

        public static boolean isNormalVer() {
            return current == NORMAL;
        }
    }
}
