package cn.soldalix.groups.logic.transport.data;

/**
 * The forms of an open class. OpenClassSubmitMessageData sends the items a form is submitted with.
 */
public class OpenClassForms {

    /**
     * A submitted form.
     */
    public static class SubmitData {

        /**
         * One submitted item of the form.
         */
        public static class SubmitItem {
        }
    }
}
