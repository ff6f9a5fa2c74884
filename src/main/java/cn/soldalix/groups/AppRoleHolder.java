package cn.soldalix.groups;

import cn.soldalix.groups.logic.AppRole;

/**
 * The role this build of the app plays (see AppRole): the standard app, which opens Main after
 * login. role and current name the same object.
 */
public final class AppRoleHolder {

    public static final AppRole role = new AppRole();
    public static final AppRole current = role;

    private AppRoleHolder() {
    }
}
