/*
 * Edits one message item held as a MetaData, either a new one or one passed in as JSON, and
 * returns it to the caller. The title comes from the text box. The required flag and the input
 * type live in an EnterOptionData, which is picked on a separate screen and stored as JSON in the
 * MetaData's options. Saving writes both into the MetaData and returns its JSON under
 * extension_json; deleting instead sets its status to d and returns it the same way.
 */
package cn.soldalix.architecture.publishentry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.EnterOptionData;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.soldalix.SimpleAutowire;

/**
 * 发布或编辑录取消息 Fragment
 */
@FragmentName("PublishEnterMessageSettingFragment")
public class PublishEnterMessageSettingFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener{

    /**
     * 发布录取流程状态消息内容的数据
     * json,格式{@link MetaData}
     * <p/>
     */
    @SimpleAutowire("extension_json")
    String mMessageJson;

    /** 录取消息数据 */
    private MetaData metaData;

    private EditText titleEdit;

    private CheckBox shouldCheckBox;
    private TextView typeView;
    private Button deleteButton;

    /**
     * True when JSON was passed in. It shows the delete button and uses the existing title for
     * both the heading and the text box.
     */
    private boolean isEditing = false;

    /**
     * Set in onCreate to the parsed options or to a new empty one. A result from the type picker
     * replaces it.
     */
    private EnterOptionData optionData;

    /**
     * A null metaData opens the screen for a new message, since no extension_json extra is set.
     */
    public static Intent newIntent(Context context, MetaData metaData) {
        Intent intent = BaseFragment.newIntent(context, PublishEnterMessageSettingFragment.class);
        if (metaData != null) {
            intent.putExtra("extension_json", metaData.toJson());
        }
        return intent;
    }

    /**
     * 删除消息
     */
    private void deleteMessage(){
        // metaData exists here because the delete button is made visible and clickable only when
        // editing, where onCreate parsed it.
        metaData.setStatus("d");
        returnResult();
    }

    private void returnResult(){
        Intent intent = new Intent();
        intent.putExtra("extension_json",metaData.toJson());
        returnResult(intent);
    }

    /**
     * 保存消息
     */
    private void saveMessage(){
        // A new message gets its MetaData on the first save.
        if (metaData == null) {
            metaData = new MetaData();
        }
        String title = titleEdit.getText().toString().trim();
        // An empty or blank title stops the save with a toast and returns nothing.
        if (StringUtils.isEmpty(title)){
            showShortToastResAlt(R.string.principal_mail_box_content_empty);
            return;
        }
        // The check box is written to required as 1 or 0, and the options go back as JSON, so the
        // type chosen on the picker screen is saved along with it.
        String hintShould = shouldCheckBox.isChecked() ? "1" :"0";
        metaData.setTitle(title);

        optionData.required = hintShould;
        String json = optionData.toJson();
        metaData.setOptions(json);
        returnResult();
    }

    /**
     * 设置输入框选择类型
     * @param data
     */
    public void setOptionData(EnterOptionData data){
        // Shows the type name when there is one and checks the box only for a required value of 1.
        // setChecked fires onCheckedChanged, which writes the same value back into required.
        optionData = data;
        if (StringUtils.isNotEmpty(optionData.type)) {
            typeView.setText(EnterOptionData.getTypeName(getActivity(),optionData.type));
        }

        shouldCheckBox.setChecked("1".equals(optionData.required));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The views from onViewCreated exist by now, so the edited title can be filled in.
        if (isEditing){
            titleEdit.setText(metaData.getTitle());
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(this);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        // Request 200 is the type picker started from onClick; its chosen option data arrives in
        // the data extra.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 200:
                    EnterOptionData optionData = data.getParcelableExtra("data");
                    setOptionData(optionData);
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The check box carries its row's id as a tag, set in onViewCreated, which picks the
        // option field to update.
        int tag = (Integer) buttonView.getTag();
        switch (tag) {
            case R.id.message_hint_should:
                optionData.required = isChecked? "1":"0";
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.del_btn){
            deleteMessage();
        } else if (id == R.id.title_right_img_btn){
            saveMessage();
        } else if (id == R.id.message_select_type){
            startActivityForResult(EditSelectTypeFragment.newIntent(getActivity(),optionData), 200);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A message passed in means the screen is editing; its options JSON, if present, seeds the
        // option data.
        if (StringUtils.isNotEmpty(mMessageJson)) {
            isEditing = true;
            metaData = MetaData.fromJson(mMessageJson);
            String options = metaData.getOptions();
            if (StringUtils.isNotEmpty(options)) {
                optionData = EnterOptionData.fromJson(options);
            }

        }
        if (optionData == null){
            optionData = new EnterOptionData();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String title = isEditing?metaData.getTitle() :getString(R.string.add_message_title);
        UIAction.setTitle(this, title);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        titleEdit = (EditText) findViewInRoot(R.id.title);
        titleEdit.setMaxLines(10);
        titleEdit.setHint(R.string.hint_should);
        View should = findViewInRoot(R.id.message_hint_should);
        TextView textView = (TextView) should.findViewById(R.id.key);
        textView.setText(R.string.hint_should);
        shouldCheckBox = (CheckBox) should.findViewById(R.id.chk_is_work_on);
        shouldCheckBox.setTag(R.id.message_hint_should);
        shouldCheckBox.setOnCheckedChangeListener(this);
        // With no required value yet, the box is checked and the listener sets required to 1. A
        // new message therefore defaults to required, and setOptionData below keeps it checked.
        if (StringUtils.isEmpty(optionData.required)) {
            shouldCheckBox.setChecked(true);
        }

        typeView = UIAction.initPrefItem(view, R.id.message_select_type,R.string.input_format, this, false);
        deleteButton = (Button) findViewInRoot(R.id.del_btn);

        setOptionData(optionData);
    }

    /**
     * 布局的id
     *
     * @return 布局的id
     */
    @Override
    protected int popBackStackSelf() {
        return R.layout.publish_enter_message_setting;
    }
}
