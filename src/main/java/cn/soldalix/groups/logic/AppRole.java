package cn.soldalix.groups.logic;

/**
 * The role this build of the app plays. The standard app is a plain AppRole and opens Main; the
 * OEM builds (AppRoleBase, AppRoleSpecial) open the OEM home screen and hide group management.
 * The running role is AppRoleHolder.role.
 */
public class AppRole {

    /** The role's name, as it is logged. */
    public String getName() {
        return "standard";
    }

    @Override
    public String toString() {
        return getName();
    }
}
