/*
 * Builds the screen for publishing a recitation: a catalogue entry (only for group type "23"), a
 * recitation category, background music, a name, an author and the content text go into
 * ReciteContent JSON set on the message the parent template builds. The category list arrives
 * asynchronously: onActivityCreated starts the load and dispatchResponse handles it, preselecting
 * the first entry. Catalogue and music choices come back from other activities through
 * onActivityResult with request codes 0 and 1. onMessageReady refills the fields from a saved
 * message's JSON. selectedCategory holds the recitation type, while category, categoryId and
 * categoryName hold the catalogue entry.
 */
package app.recite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DataRequest;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.ReciteContent;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishTemplateFragment;
import cn.soldalix.groups.ui.view.OptionPicker;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 发布背诵
 */
@FragmentName("PublishReciteFragment")
public class PublishReciteFragment extends PublishTemplateFragment implements OptionPicker.OnOptionSelectedListener {
    /**
     * Id of the chosen catalogue entry, always written together with category and categoryName;
     * copied into ReciteContent by buildMessage and left at 0 when no catalogue entry was set.
     */
    private long categoryId;
    private String categoryName;
    //背景音乐
    private Media music;
    private TextView catalogueText;
    private TextView categoryText;
    private CheckBox reciteSwitch;
    private TextView musicText;
    private TextView nameText;
    private TextView authorText;
    private View catalogueView;

    //章节信息
    private String chapterInfo;
    /**
     * Recitation categories from the response with request id 1280; null until that response
     * arrives, which is why showCategoryPicker checks it before building the picker.
     */
    private List<CategoryResp.Category> categories;
    /**
     * Recitation category currently chosen, whether picked by the user, restored from a saved
     * message or defaulted to the first loaded one; buildMessage refuses to build a message
     * without it.
     */
    private CategoryResp.Category selectedCategory;
    /**
     * Catalogue entry, not the recitation category; set from user preferences, the
     * chapter_info_text argument or the catalogue activity, and required by buildMessage only
     * while the catalogue row is visible.
     */
    private CategoryResp.Category category;
    /**
     * Built once on the first successful opening and reused after that, so its items reflect the
     * category list as it was at that moment.
     */
    private OptionPicker categoryDialog;


    /**
     * The type is stored under message_type, and the group fields go through
     * NormalActivity.putGroupInfo.
     */
    public static Intent createIntent(Context context, String groupId, String groupName, String groupNumber, String groupType, String type) {
        Intent intent = NormalActivity.createIntent(context, PublishReciteFragment.class);
        intent.putExtra("message_type", type);
        NormalActivity.putGroupInfo(intent, groupId, groupName, groupNumber, groupType);
        NormalActivity.applyStyleFlags(intent);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.publish_recite;
    }

    @Override
    protected int getTitleResId() {
        return R.string.publish_recite_title;
    }

    @Override
    protected int getEmptyErrorResId() {
        return R.string.publish_recitation_content_toast;
    }

    @Override
    protected int getHintResId() {
        return R.string.publish_recitation_content_hint;
    }

    @Override
    public void onOptionSelected(OptionPicker op, OptionPicker.OptionItem item) {
        categoryText.setText(item.getText());
        int selectIndex = item.getIndex();
        selectedCategory = categories.get(selectIndex);
    }

    @Override
    protected void dispatchResponse(Response response) {
        // A response can arrive after the fragment has been detached, when its views and activity
        // can no longer be used, so it is dropped.
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();

        switch (requestId) {
            // recite category list
            case 1280:
                CategoryResp categoryResp = (CategoryResp) response.getData();
                if (categoryResp != null) {
                    int code = categoryResp.getCode();
                    if (code == 1) {
                        categories = categoryResp.getCategories();
                        // A category already chosen or restored from a saved message is kept; only
                        // when none exists and the list is non-empty is the first loaded entry
                        // shown and selected.
                        if (selectedCategory == null && Utility.isNotEmpty((Collection) categories)) {
                            CategoryResp.Category category = categories.get(0);
                            categoryText.setText(category.getName());
                            selectedCategory = category;
                        }
                    }
                }
                break;
            default:
                // Every other request id goes to the parent template.
                super.dispatchResponse(response);
                break;
        }
    }

    @Override
    protected void onMessageReady(@NonNull Message message) {
        String msgJson = message.getMsgJson();
        if (StringUtils.isNotEmpty(msgJson)){
            ReciteContent reciteContent = ReciteContent.fromJson(msgJson);
            List<CategoryResp.Category> categories = reciteContent.reciteTypes;
            if (categories != null){
                selectedCategory = categories.get(0);
                categoryText.setText(selectedCategory.getName());
            }
            // The flag "1" means checked, matching the "1"/"0" that buildMessage writes.
            boolean reciteIs = "1".equals(reciteContent.getReciteFlag());
            reciteSwitch.setChecked(reciteIs);
            music = reciteContent.getMusic();
            if (music != null){
                musicText.setText(StringUtils.nullToEmpty(Utility.formatFileName(music.getFileName())));
            }
            nameText.setText(StringUtils.nullToEmpty(reciteContent.getName()));

            authorText.setText(StringUtils.nullToEmpty(reciteContent.getAuthor()));
            inputText.setText(StringUtils.nullToEmpty(reciteContent.content));

        }

    }

    @Override
    protected Message buildMessage(boolean isSave) {
        // The condition fails only when the catalogue row is visible and no catalogue entry is
        // set; for group type "23" with nothing picked, the outer else shows
        // course_group_add_column_hit.
        if (!(catalogueView.getVisibility() ==View.VISIBLE && category == null) ) {
            String name = nameText.getText().toString();
            if (StringUtils.isEmpty(name)){
                showShortToastResAlt(R.string.add_group_entry_err_empty_create_group_name);
                return  null;
            }
           if( selectedCategory != null){
               // A true result from validateNotEmpty aborts, so the music check comes before the
               // parent message is built.
               if (validateNotEmpty(music, 1, R.string.background_music)) {
                   return null;
               }
               // A null from the parent build is passed on unchanged.
               Message message = super.buildMessage(isSave);
               if (message == null) {
                   return null;
               }
               ReciteContent content = new ReciteContent();
               content.setCategoryId(categoryId);

               if (music != null) {
                   content.setMusic(music);
               }
               // reciteTypes always holds exactly one entry, a new Category built from
               // selectedCategory rather than the selected object itself.
               content.reciteTypes = new ArrayList<>(1);
               CategoryResp.Category c = new CategoryResp.Category(selectedCategory);
               content.reciteTypes.add(c);
               content.setReciteFlag(reciteSwitch.isChecked() ? "1" : "0");
               content.setName(name);
               // The name becomes the message title as well as the ReciteContent name.
               message.setTitle(name);
               String author = authorText.getText().toString();
               // Author and content are set only when non-empty and otherwise stay unset on
               // ReciteContent.
               if (StringUtils.isNotEmpty(author)) {
                   content.setAuthor(author);
               }

               String inputContent = inputText.getText().toString();
               if (StringUtils.isNotEmpty(inputContent)) {
                   content.setContent(inputContent);
               }
               message.setMsgJson(content.toJson());
               return message;
           }else {
               showShortToastResAlt(R.string.hint_recite_select_category);
           }
        }else {
            showShortToastResAlt(R.string.course_group_add_column_hit);
        }
        return null;
    }

    /**
     * If the categories have not loaded yet, shows a loading toast and builds nothing, so a later
     * tap tries again once dispatchResponse has filled the list.
     */
    public void showCategoryPicker() {
        if (categoryDialog == null) {
            if (Utility.isEmpty((Collection) categories)) {
                showShortToastResAlt( R.string.loading_data);
                return;
            }

            categoryDialog = new OptionPicker(getActivity());
            for (int i = 0; i < categories.size(); i++) {
                categoryDialog.addItem(i, categories.get(i).getName());
            }
            categoryDialog.setOnOptionSelectedListener(this);
        }
        categoryDialog.show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ensureHandler();

        CategoryResp.Category category = UserPreferences.getCategory(getActivity(), getCurrentUserId(), getGroupId(), getGroupNumber());
        if (!StringUtils.isEmpty(groupType) && "23".equals(groupType) && category != null){
            this.category = category;
            categoryId = this.category.getId();
            categoryName = this.category.getName();
            catalogueText.setText(StringUtils.nullToEmpty(categoryName));
        }
        if (!StringUtils.isEmpty(chapterInfo) && "23".equals(groupType)){
            CategoryResp.Category category1 = CategoryResp.Category.fromJson(chapterInfo);
            if (category1 != null){
                this.category = category1;
                categoryId = this.category.getId();
                categoryName = category1.getName();
                catalogueText.setText(StringUtils.nullToEmpty(categoryName));
            }
        }
        new DataRequest(getActivity().getApplicationContext()).loadCategories(getCurrentUserId(), 0, "170", true, new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // catalogue selected
                case 0: {
                    if (data == null) {
                        return;
                    }
                    String text = data.getStringExtra("text");
                    if (StringUtils.isEmpty(text)) {
                        return;
                    }
                    CategoryResp.Category category = CategoryResp.Category.fromJson(text);
                    if (category == null) {
                        return;
                    }
                    UserPreferences.setCategory(getActivity(), getCurrentUserId(), getGroupId(), getGroupNumber(), category);
                    this.category = category;
                    categoryId = this.category.getId();
                    categoryName = this.category.getName();
                    catalogueText.setText(StringUtils.nullToEmpty(categoryName));
                } break;
                // background music selected
                case 1: {
                    if (data == null) {
                        return;
                    }
                    String text = data.getStringExtra("text");
                    if (StringUtils.isEmpty(text)) {
                        return;
                    }
                    // music is overwritten with the parse result before the null check, so the
                    // label is updated only for a parsed value.
                    music = JsonUtils.getGson().fromJson(text, Media.class);
                    if (music != null){
                        musicText.setText(StringUtils.nullToEmpty(Utility.formatFileName(music.getFileName())));
                    }
                }
                break;

                default: {
                    super.onActivityResult(requestCode, resultCode, data);
                }
                break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        Intent intent;
        int requestCode;
        if (R.id.catalogue_item == id) {
            if (StringUtils.isEmpty(this.groupType) || !"23"
                    .equals(this.groupType)) {
                return;
            }
            intent = NormalActivity.createCatalogueIntent(getActivity(), groupId, groupName, "", this.groupNumber, "", "");
            intent.putExtra("group_type", this.groupType);
            requestCode = 0;
        } else if (R.id.category_item == id){
            showCategoryPicker();
            return;
        }else if (R.id.select_music_item == id){
            intent = NormalActivity.createBackgroundMusicIntent(getActivity(), this.groupNumber, groupId, messageType);
            requestCode = 1;
        } else {
            super.onClick(v);
            return;
        }

        startActivityForResult(intent, requestCode);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // chapter_info_text is only stored here; onActivityCreated parses it once the views exist.
        Bundle bundle = getArguments();
        if (bundle.containsKey("chapter_info_text")){
            chapterInfo = bundle.getString("chapter_info_text");
        }
        ContentHelper.PlanInfo.refresh(getActivity(), getCurrentUserId(), getGroupNumber());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Kept because buildMessage checks this row's visibility to decide whether a catalogue
        // entry is required.
        catalogueView = view.findViewById(R.id.catalogue_item);
        super.onViewCreated(view, savedInstanceState);
        // For other group types the row is hidden, so catalogueText stays null and buildMessage
        // skips the catalogue check.
        if ("23".equals(groupType)) {
            catalogueText = UIAction.initClickItem(view, R.id.catalogue_item, R.string.course_group_add_column, this, false);
        } else {
            catalogueView.setVisibility(View.GONE);
        }
        categoryText = UIAction.initClickItem(view, R.id.category_item,R.string.trad_type,this,false);
        reciteSwitch = UIAction.initCheckItem(view,R.id.is_recite_item,R.string.publish_recite_switch,false);
        musicText = UIAction.initClickItem(view, R.id.select_music_item, R.string.background_music, this, false);
        nameText = UIAction.initTextItem(view,R.id.name_item,R.string.course_group_add_name,false);
        authorText = UIAction.initTextItem(view, R.id.author_item, R.string.publish_model_essay_author, true);
    }


}
