package cn.soldalix.groups.ui.fragment;

/**
 * Base of the publish screens that are the plain publish screen under a title of their own (a
 * welcome speech for the screens ...): the subclass gives the title.
 */
public abstract class BasePublishMessageFragment extends PublishMessageFragment {

    @Override
    protected abstract int getTitleResId();
}
