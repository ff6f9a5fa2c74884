package cn.soldalix.groups;

import cn.soldalix.groups.logic.AppRole;
import cn.soldalix.groups.logic.AppRoleBase;
import cn.soldalix.groups.logic.AppRoleSpecial;

/**
 * The role this build of the app plays (see AppRole), the build's setting {@link #ROLE_PROPERTY}:
 * "base" or "special" (the OEM home after login), else the standard app, which opens Main. role
 * and current name the same object.
 */
public final class AppRoleHolder {

    /** The build's setting (pom.xml, -Dgroups.role=...) that names the role. */
    public static final String ROLE_PROPERTY = "groups.role";

    public static final AppRole role = forName(System.getProperty(ROLE_PROPERTY));
    public static final AppRole current = role;

    private AppRoleHolder() {
    }

    private static AppRole forName(String name) {
        if ("base".equals(name)) {
            return new AppRoleBase();
        }
        return "special".equals(name) ? new AppRoleSpecial() : new AppRole();
    }
}
