/*
 * Edits the list of sign-up fields held in metaDatas, which is parsed from the "bunkey_meta_datas"
 * JSON at start. showItems copies the visible fields into the rows. A tap opens
 * PublishEnterMessageSettingFragment for that field, the add button opens it empty, and
 * onActivityResult merges the returned field into metaDatas before redrawing. OK returns all of
 * metaDatas, hidden entries included, together with the questions JSON that was handed in, which
 * this page passes through without parsing.
 */
package cn.soldalix.architecture.publishentry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.EnterOptionData;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 报名信息：报名人要填的信息项（MetaData）。点一项改它（PublishEnterMessageSettingFragment，删除的项
 * 回来时状态为 "d"，从列表去掉），右上角添加一项；确定后把信息项和附带的问题以 JSON 放在
 * "bunkey_meta_datas" / "bunkey_questions" 里返回。只看（readOnly）时不能改。
 * id 为 -1 的一项是发布页面标记"附带问题"用的，不显示，原样带回。
 */
@FragmentName("PublishEnterMessageFragment")
public class PublishEnterMessageFragment extends SimpleListFragment<MetaData> {

    /**
     * Request codes that tell an edit reply from an add reply in onActivityResult.
     */
    private static final int REQUEST_EDIT = 1;
    private static final int REQUEST_ADD = 2;
    /**
     * Id of the hidden entry that marks attached questions; it stays in metaDatas but is filtered
     * out of the rows.
     */
    private static final long QUESTIONS_MARK_ID = -1L;

    private String groupNumber;
    private boolean readOnly;
    private ArrayList<MetaData> metaDatas;
    private String questionsJson;
    /**
     * The field opened for editing. The rows are built from the objects in metaDatas, so
     * onActivityResult can find this field's position there.
     */
    private MetaData editing;

    public static Intent newIntent(Context context, String groupNumber, boolean readOnly, List<MetaData> metaDatas) {
        Intent intent = BaseFragment.newIntent(context, PublishEnterMessageFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("read_only", readOnly);
        // A null list leaves the key out, and onCreate then starts from an empty list.
        if (metaDatas != null) {
            intent.putExtra("bunkey_meta_datas", JsonUtils.getGson().toJson(metaDatas));
        }
        return intent;
    }

    public static Intent newIntent(Context context, String groupNumber, boolean readOnly, List<MetaData> metaDatas,
                                   List<QuestionInfo.Question> questions) {
        Intent intent = newIntent(context, groupNumber, readOnly, metaDatas);
        // The questions travel as JSON text and go back in the same form on OK.
        if (questions != null) {
            intent.putExtra("bunkey_questions", JsonUtils.getGson().toJson(questions));
        }
        return intent;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item_a;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        groupNumber = args.getString("group_number");
        readOnly = args.getBoolean("read_only", false);
        questionsJson = args.getString("bunkey_questions");
        metaDatas = new ArrayList<MetaData>();
        String json = args.getString("bunkey_meta_datas");
        // An empty string, or a parse that gives null, leaves metaDatas empty.
        if (StringUtils.isNotEmpty(json)) {
            List<MetaData> list = Utility.parseJsonList(json, MetaData.class);
            if (list != null) {
                metaDatas.addAll(list);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, R.string.publish_enter_messages);
        // Read-only pages get neither the add button nor the OK button.
        if (!readOnly) {
            UIAction.setRightImageButton(view, R.drawable.ic_add, this);
            UIAction.setRightTextButton(view, R.string.ok, this);
        }
        showItems();
    }

    /** The rows: every item but the questions mark and the deleted ones. */
    private void showItems() {
        List<MetaData> rows = new ArrayList<MetaData>();
        for (MetaData md : metaDatas) {
            if (isShown(md)) {
                rows.add(md);
            }
        }
        setItems(rows);
    }

    private static boolean isShown(MetaData md) {
        Long id = md.getId();
        // Hidden entries are the questions mark (id -1) and any field with status "d"; a null id
        // counts as shown.
        return !(id != null && id.longValue() == QUESTIONS_MARK_ID) && !"d".equals(md.getStatus());
    }

    @Override
    public void convertItem(BaseRVHolderWrapper helper, MetaData item) {
        super.convertItem(helper, item);
        helper.setText(R.id.key, StringUtils.emptyIfNull(item.getTitle()));
        // The field's options JSON gives the type shown on the right; with no options or no type
        // the value is empty.
        EnterOptionData option = StringUtils.isEmpty(item.getOptions()) ? null : EnterOptionData.fromJson(item.getOptions());
        helper.setText(R.id.value, option == null || StringUtils.isEmpty(option.type) ? ""
                : StringUtils.emptyIfNull(EnterOptionData.getTypeName(getActivity(), option.type)));
        // The arrow is hidden when fields cannot be opened.
        helper.setVisible(R.id.arrow, !readOnly);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        if (readOnly) {
            return;
        }
        // Kept so the reply can be matched back to this field.
        editing = (MetaData) adapter.getItem(position);
        if (editing != null) {
            startActivityForResult(PublishEnterMessageSettingFragment.newIntent(getActivity(), editing), REQUEST_EDIT);
        }
    }

    @Override
    protected void onRightImageClick(View v, int id) {
        // A null field opens the setting page for a new one.
        startActivityForResult(PublishEnterMessageSettingFragment.newIntent(getActivity(), (MetaData) null), REQUEST_ADD);
    }

    @Override
    protected void onRightButtonClick(View v, int id) {
        Intent data = new Intent();
        // The full list goes back, including the questions mark and any handed-in "d" fields, so
        // the caller keeps them.
        data.putExtra("bunkey_meta_datas", JsonUtils.getGson().toJson(metaDatas));
        if (questionsJson != null) {
            data.putExtra("bunkey_questions", questionsJson);
        }
        returnResult(data);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled replies, replies without data and other request codes go to the base class.
        if (resultCode != Activity.RESULT_OK || data == null
                || (requestCode != REQUEST_EDIT && requestCode != REQUEST_ADD)) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        String json = data.getStringExtra("extension_json");
        // An empty or unparsable result changes nothing, and editing stays set in that case.
        if (StringUtils.isEmpty(json)) {
            return;
        }
        MetaData result = MetaData.fromJson(json);
        if (result == null) {
            return;
        }
        // An edit replaces its field, or removes it when the result has status "d". If editing is
        // null, the reply falls to the branch below and is added as a new field.
        if (requestCode == REQUEST_EDIT && editing != null) {
            int index = metaDatas.indexOf(editing);
            if (index >= 0) {
                if ("d".equals(result.getStatus())) {
                    metaDatas.remove(index);
                } else {
                    metaDatas.set(index, result);
                }
            }
            editing = null;
        } else if (!"d".equals(result.getStatus())) {
            // a new item gets the next id (the publish screen tells the questions mark, -1, by its id)
            long next = 1;
            // For example, ids -1, 1 and 3 give max(1, 0, 2, 4) = 4. A null id counts as 0, and
            // the start value of 1 keeps a new id above the mark's -1 even in an empty list.
            for (MetaData md : metaDatas) {
                next = Math.max(next, md.getId() == null ? 0 : md.getId() + 1);
            }
            // A result that already carries an id keeps it; a new field with status "d" is not
            // added at all.
            metaDatas.add(result.setId(result.getId() != null ? result.getId() : next));
        }
        // The rows are rebuilt from metaDatas after every merge.
        showItems();
    }
}
