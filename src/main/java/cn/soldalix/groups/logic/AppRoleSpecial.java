package cn.soldalix.groups.logic;

/**
 * The special OEM role: like the base role, and it shows the guide pages at first start.
 */
public class AppRoleSpecial extends AppRole {

    @Override
    public String getName() {
        return "special";
    }
}
