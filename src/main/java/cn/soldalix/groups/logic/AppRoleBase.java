package cn.soldalix.groups.logic;

/**
 * The base OEM role: the OEM home screen instead of Main, no group management in the settings.
 */
public class AppRoleBase extends AppRole {

    @Override
    public String getName() {
        return "base";
    }
}
