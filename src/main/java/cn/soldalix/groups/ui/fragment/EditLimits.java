package cn.soldalix.groups.ui.fragment;

/**
 * The longest texts the edit screens take (EditSingleText's max_length).
 */
public final class EditLimits {

    /** A person's name. */
    public static final int NAME_MAX_LENGTH = 20;

    private EditLimits() {
    }
}
