package cn.soldalix.groups.ui.fragment;

/**
 * Base of the publish screens that edit a message of their own kind (a student's or teacher's
 * style ...): the publish screen's text, media and footer, for the subclass to add its fields to.
 */
public abstract class BasePublishFragment extends PublishMessageFragment {
}
