package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.logic.transport.data.Message;

/**
 * Base of the publish screens of a note (the minutes of a meeting ...): the publish screen with the
 * note's title set on the message, and the toast for an empty note and the hint of its text given
 * by the subclass.
 */
public abstract class BasePublishNoteFragment extends PublishMessageFragment {

    /** The title the note is published under. */
    protected abstract String getNoteTitle();

    /** The toast shown when the note is empty. */
    protected int getEmptyContentToastResId() {
        return super.getEmptyErrorResId();
    }

    /** The hint of the note's text. */
    protected int getContentHintResId() {
        return super.getHintResId();
    }

    @Override
    protected int getEmptyErrorResId() {
        return getEmptyContentToastResId();
    }

    @Override
    protected int getHintResId() {
        return getContentHintResId();
    }

    @Override
    protected Message buildMessage(boolean formatMessage) {
        Message message = super.buildMessage(formatMessage);
        if (message != null) {
            message.setTitle(getNoteTitle());
        }
        return message;
    }
}
