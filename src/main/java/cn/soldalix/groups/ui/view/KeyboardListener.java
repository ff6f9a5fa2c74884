package cn.soldalix.groups.ui.view;

/**
 * Told by a keyboard-detecting layout when the soft keyboard shows or hides and when its layout
 * changes.
 */
public interface KeyboardListener {

    void onKeyboardShow(int height);

    /**
     * @return true when the listener handled the hide itself (a panel took the keyboard's place).
     */
    boolean onKeyboardHide(int height);

    void onLayoutChanged(boolean changed, int left, int top, int right, int bottom);

    /** Whether a panel may take the place of the keyboard when it hides. */
    default boolean canShowPanel() {
        return true;
    }

    /** Whether the screen takes keyboard input of its own (a form with inputs); by default not. */
    default boolean isKeyboardSupported() {
        return false;
    }
}
