package cn.soldalix.groups.utils;

/**
 * Checks on the values a message card is shown with.
 */
public class CardValidator {

    /** An id the server gave: digits only, and not the empty id "0". */
    public static boolean isValidId(String id) {
        if (StringUtils.isEmpty(id) || "0".equals(id)) {
            return false;
        }
        for (int i = 0; i < id.length(); i++) {
            if (!Character.isDigit(id.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
