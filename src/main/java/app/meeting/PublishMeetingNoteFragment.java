/*
 * Supplies the meeting note screen's title and the empty-content and hint text to the base note
 * fragment, with the note title read from the same title resource.
 */
package app.meeting;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.fragment.BasePublishNoteFragment;
import cn.soldalix.groups.utils.FragmentName;

@FragmentName("PublishMeetingNoteFragment")
public class PublishMeetingNoteFragment extends BasePublishNoteFragment {

    @Override
    protected String getNoteTitle() {
        return getString(getTitleResId());
    }

    @Override
    protected int getTitleResId() {
        return R.string.meeting_note_title;
    }

    @Override
    protected int getEmptyContentToastResId() {
        return R.string.summary_content_empty_toast;
    }

    @Override
    protected int getContentHintResId() {
        return R.string.summary_content_hint;
    }
}
