/*
 * Shows a read-only list of dictation words, built once in onViewCreated from the parsed arguments
 * and handed to a plain ArrayAdapter; the back button is the only action.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.DictationContent;
import cn.soldalix.groups.logic.transport.data.DictationItem;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;

/**
 * A dictation of a course's resources (NormalActivity.createDictationIntent): its words, one a row, from
 * the dictation's content (DictationContent JSON under "text"), under the course's name ("title").
 */
@FragmentName("DictationDetailFragment")
public class DictationDetailFragment extends BaseResponseFragment implements View.OnClickListener {

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must hold a ListView with id list, which onViewCreated looks up.
        return inflater.inflate(R.layout.dictation_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        String title = args == null ? null : args.getString("title");
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        // A missing or empty title falls back to the general dictation label.
        UIAction.setTitle(this, StringUtils.isEmpty(title) ? getString(R.string.message_type_dictation) : title);
        ArrayList<String> words = new ArrayList<String>();
        DictationContent content = args == null ? null : DictationContent.parse(args.getString("text"));
        // A null content or item list leaves the list empty.
        if (content != null && content.getItems() != null) {
            for (DictationItem item : content.getItems()) {
                // Each item shows its content, or its text when the content is empty; null items
                // and items with neither are skipped, so there can be fewer rows than items.
                String word = item == null ? null : StringUtils.firstNotEmpty(item.getContent(), item.getText());
                if (!StringUtils.isEmpty(word)) {
                    words.add(word);
                }
            }
        }
        ListView list = (ListView) view.findViewById(R.id.list);
        // Rows use the platform's one-line list item layout.
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, words));
    }

    @Override
    public void onClick(View v) {
        // Only the title's back button acts; clicks from other views are ignored.
        if (v.getId() == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }
}
