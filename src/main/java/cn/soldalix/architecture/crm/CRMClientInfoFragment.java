/*
 * Shows one client kept as a group and lets users with the right role edit it. The screen combines
 * four sources: the locally stored group record, the server's group-info reply with its metadata,
 * relations and contacts, cached manager and member lists, and a summary that is first read from
 * cache and then refreshed. onCreate reads the group id, number and parent number from the
 * arguments. onActivityCreated loads the local record through popBackStackSelf and starts the
 * group-info and summary requests, whose replies come back through dispatchResponse. onClick opens
 * editors and pickers under request codes, and onActivityResult applies each returned value,
 * sending metadata or relation updates to the server. A content observer and a local broadcast
 * receiver keep the user's rights and the manager and member rows current until onDestroyView
 * unregisters them.
 */
package cn.soldalix.architecture.crm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.GroupRequestSender;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.data.AddressInfo;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.ClientContact;
import cn.soldalix.groups.logic.transport.data.ClientSummary;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfoResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationRequest;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.CRMEditClientInfoField;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.fragment.BaseListFragment2;
import cn.soldalix.groups.ui.fragment.CategoryListFragment;
import cn.soldalix.groups.ui.view.OptionPicker;
import cn.soldalix.groups.ui.view.PrefItemView;
import cn.soldalix.groups.utils.AvatarPicker;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader2;
import cn.soldalix.groups.utils.LogUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is itself the click listener, the exit-menu listener, and the avatar pick and
 * upload listener, so one instance handles all of them. Every WeakRefResponseListener(this) it
 * creates routes server replies back into dispatchResponse.
 */
@FragmentName("ViewCRMClientInfoV1P1Fragment")
public class CRMClientInfoFragment extends BaseResponseFragment implements View.OnClickListener,
        OptionPicker.OnOptionSelectedListener,
        AvatarPicker.AvatarPickListener, AvatarPicker.AvatarUploadListener {

    /**
     * Position in contacts of the contact whose editor is open, or -1 when the editor was opened
     * to add a new contact. The contact-row click sets it to the tapped index, add_contact_item
     * sets it to -1, and the request-8 result reads it to decide between replacing and appending.
     */
    private int selectedContactIndex = -1;
    /**
     * Built on the first tap of the wx group row and reused afterwards. Unlike bottomMenu, it has
     * its own anonymous listener, so its choices never reach onOptionSelected of the fragment.
     */
    private OptionPicker wxGroupMenu;

    /**
     * Values stored under the R.id.tag_item_view_type tag. Contact rows and summary rows share the
     * R.id.item view id, so onClick reads this tag to tell which kind of row was tapped.
     */
    private static class ViewItemType {
        public static final int TYPE_CONTACT = 0x01;
        public static final int TYPE_SUMMARY = 0x02;
    }

    /**
     * groupId goes into server requests and search conditions. groupNumber keys the local record,
     * the caches, the metadata updates and the broadcasts. All three are null if the fragment has
     * no arguments.
     */
    private String groupId;
    private String groupNumber;
    /**
     * The parent group is used for the group-info request, for the editors' metadata lists, and as
     * the source of the members offered by the pickers. Its local record also supplies the name
     * and type for the search screens.
     */
    private String parentGroupNumber;
    /**
     * Passed to the power editor as the current selection when it is non-empty. refreshInfo resets
     * it to null on every refresh.
     */
    private String powerRole;
    private PrefItemView avatarItem;
    private ImageView avatarImage;
    private TextView nameText;
    private TextView typeText;
    private TextView addressText;
    private TextView classCountText;
    private TextView membersCountText;
    private TextView categoryText;
    private PrefItemView powerItem;
    private TextView powerText;
    private TextView relatedText;
    private TextView relatedSchoolText;
    private TextView onlineManagerText;
    private TextView offlineManagerText;
    private View onlineManagerItem;
    private TextView wxGroupText;
    private TextView aboutProjectText;
    private PrefItemView aboutProjectItem;
    private TextView aboutContractText;
    private PrefItemView aboutContractItem;
    private TextView channelText;
    private PrefItemView channelItem;
    private PrefItemView membersCountItem;
    private TextView remarkText;
    private PrefItemView remarkItem;
    /**
     * Id of the last option chosen in the wx group menu: 1 for the first option and 0 for the
     * second, as they are added there.
     */
    private Integer wxGroupValue;
    private TextView managersText;
    private PrefItemView typeItem;
    private PrefItemView nameItem;
    private PrefItemView classCountItem;
    private PrefItemView addressItem;

    private View exitItem;
    private View addContactItem;
    /**
     * First group of the latest successful group-info reply. The project and contract rows read
     * its name when they build their search.
     */
    private GroupInfo groupInfo;
    private OptionPicker bottomMenu;
    private AvatarPicker photoHelper;
    private ProgressDialog progressDialog;
    /**
     * Latest group-info reply. refreshInfo reads its metadata and relations from this field, so
     * the field must be set before refreshInfo runs for those values to appear.
     */
    private GroupInfoResp groupResp;
    private GroupRequestSender requestSender;
    /**
     * Local record of this group, or null when none is stored. Most edit rows ignore taps while it
     * is null. Its presence also decides whether an empty or failed group-info reply closes the
     * screen or is silently ignored.
     */
    private ContentHelper.ContentRecord clientInfo;
    /**
     * Set on a successful upload and cleared once the update reply applies it. A non-null value
     * therefore marks an avatar change whose update has not yet been confirmed.
     */
    private String avatarFileId;
    private ClientInfoReceiver contactReceiver;
    private ContentObserver infoObserver;
    /**
     * Created together with infoObserver and used to run the delayed updateActions call on the
     * thread that created it.
     */
    private Handler handler2;
    /**
     * Ids collected from category metadata by appendCategory. They are passed to the type editor
     * as its current selection, so they must be rebuilt whenever the type text changes.
     */
    private ArrayList<String> typeValues;
    /**
     * The current online and offline manager relations. They are kept so that picking a
     * replacement can send a delete for the previous manager in the same request.
     */
    private GroupRelationInfo onlineManagerInfo;
    private GroupRelationInfo offlineManagerInfo;
    /**
     * Contacts shown in contactListLayout, in the same order as the rows. Row tags hold positions
     * in this list, so every change to it must be followed by refreshContacts.
     */
    private List<ClientContact> contacts;
    /**
     * Contacts removed through the contact editor that had a non-null id. The list is created on
     * the first such removal.
     */
    private List<ClientContact> deletedContacts;
    private LinearLayout contactListLayout;
    private LinearLayout summaryLayout;
    /**
     * Category chosen in the stage picker. Its id is sent as m_client_stage metadata.
     */
    private CategoryResp.Category stageCategory;

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_crm_client_info_v1p1, container, false);
    }

    @Override
    public void onOptionSelected(OptionPicker picker, OptionPicker.OptionItem item) {
        // The exit request is sent only for option 0 of the exit menu. Option 1 is the cancel
        // entry and does nothing. The wx group menu has its own listener, so it never reaches this
        // method.
        if (picker == bottomMenu && item.getId() == 0) {
            hideSoftInput();
            showLoadingById(R.string.submitting_data, false);
            // Asks the server to remove the current user from this group. The reply comes back
            // through dispatchResponse, where a successful exit broadcasts to other screens and
            // closes this one.
            new GroupRequestSender(getActivity().getApplicationContext())
                    .exitGroup(groupId, getCurrentUserId(), new WeakRefResponseListener(this));
        }
    }

    @Override
    public void onUploadStart(AvatarPicker picker, String imgPath) {
        // Starts the upload as soon as a picture has been chosen. Its outcome arrives in
        // onUploadFinished.
        picker.upload(imgPath, R.string.saving, false);
    }

    @Override
    public void onUploadFinished(AvatarPicker picker, String imgPath, Response response) {
        // A non-empty path returned by the uploader counts as success and becomes the new logo
        // value. An empty path means the upload failed, and the accompanying response carries the
        // error to report.
        boolean ok = !StringUtils.isEmpty(imgPath);
        if (ok) {
            avatarFileId = imgPath;
            // This GroupInfo holds only the logo and the id; no other field of the group is filled
            // in before the update request.
            GroupInfo info = new GroupInfo();
            info.setLogo(imgPath);
            // If groupId is not a number, the parse failure is only logged and the update request
            // still goes out without an id.
            try {
                info.setId(Long.parseLong(groupId));
            } catch (Exception e) {
                LogUtils.error("ViewCRMClientInfoV1P1Fragment", "parseLong error", e);
            }
            hideSoftInput();
            new GroupRequestSender(getActivity().getApplicationContext())
                    .updateGroup(info, getCurrentUserId(), new WeakRefResponseListener(this));
        } else {
            // On a failed upload the loading dialog is closed, and the error is shown from the
            // upload's own response.
            dismissLoadingDialog();
            UIAction.handleResponseError(CRMClientInfoFragment.this, getActivity(), response, 0);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // Forwarded so that the avatar picker also sees the permissions granted to this fragment.
        getPhotoHelper().onPermissionsGranted(requestCode, perms);
    }

    private void setAvatar(String logo) {
        ImageLoader2.displayGroupLogo(avatarImage, logo);
    }

    /**
     * Created lazily with this fragment as every listener. onDestroyView releases and nulls it, so
     * a later call builds a fresh picker.
     */
    private AvatarPicker getPhotoHelper() {
        if (photoHelper == null) {
            photoHelper = new AvatarPicker(getActivity(), this, this, this);
        }
        return photoHelper;
    }

    @Override
    protected void dispatchResponse(Response response) {
        // Replies are routed by request id. A case that returns has fully handled its reply. A
        // case that breaks falls through to UIAction.handleResponseError at the end of the method.
        // Any id not listed is ignored.
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // Only closes the loading dialog; the reply's data is not read.
            case 269:
                dismissLoadingDialog();
                return;

            case 3858: {
                // A successful summary reply replaces whatever onActivityCreated drew from the
                // cached summary. A failed or empty reply leaves the cached summary on screen.
                ClientSummary c = (ClientSummary) response.getData();
                if (c != null && c.getCode() == 1) {
                    showSummary(c);
                }
                return;
            }

            case 3841: {
                dismissLoadingDialog();
                GroupResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    // Only a successful reply that arrives while an uploaded avatar is pending is
                    // consumed here. Every other outcome breaks to the shared error handling,
                    // including success with no pending avatar.
                    if (avatarFileId != null) {
                        setAvatar(avatarFileId);
                        Intent intent = new Intent("com.cmcc.smartschool.action.EDIT_GROUP_AVATAR");
                        // The group number and file id are added to the broadcast only when the
                        // local record exists. Without the record the broadcast is sent with no
                        // extras.
                        if (clientInfo != null) {
                            intent.putExtra("group_number", groupNumber);
                            intent.putExtra("file_id", avatarFileId);
                        }
                        GroupManager.sendLocalBroadcast(getActivity(), intent);
                        // Cleared so that a later update reply is not mistaken for another avatar
                        // change.
                        avatarFileId = null;
                        return;
                    }
                }
                break;
            }

            // Success closes this screen; a left client (3845) first tells the screens on its group
            // (EXIT_CLIENT with group_number). Failure dismisses the dialog and falls through to the
            // shared error handling.
            case 3845:
            case 3848: {
                GroupResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    if (requestId == 3845) {
                        GroupManager.sendLocalBroadcast(getActivity(), new Intent("com.cmcc.smartschool.action.EXIT_CLIENT")
                                .putExtra("group_number", groupNumber));
                    }
                    closeSelf();
                    return;
                }
                dismissLoadingDialog();
                break;
            }

            case 3847:
                // The first-load progress dialog from onActivityCreated is closed whether or not
                // the reply succeeded.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // groupResp is stored before popBackStackSelf below, because refreshInfo, which
                // popBackStackSelf calls, reads the metadata and relations from this field.
                groupResp = (GroupInfoResp) response.getData();
                if (groupResp != null && groupResp.getCode() == 1) {
                    // b stays true when the reply has no group, or when its first group has status
                    // d. In that case, if a local record exists the screen is left as it is. If no
                    // local record exists the client counts as deleted: a toast is shown and the
                    // screen closes.
                    boolean b = true;
                    List<GroupInfo> groupList = groupResp.getGroups();
                    if (groupList != null && !groupList.isEmpty()) {
                        groupInfo = groupList.get(0);
                        contacts = groupResp.getContacts();
                        // The server's contact list replaces the current one and the rows are
                        // rebuilt from it, so contacts edited on this screen before this reply are
                        // replaced.
                        refreshContacts();
                        if (groupInfo != null && !"d".equals(groupInfo.getStatus())) {
                            // Re-reads the local record and calls refreshInfo, which now also
                            // applies the server metadata and relations, then checks the user's
                            // rights again.
                            popBackStackSelf();
                            Integer contractNumInt = groupInfo.contractNum;
                            // A count of 0 still reveals the row. A null or negative count leaves
                            // the row as it was.
                            if (contractNumInt != null && contractNumInt >= 0) {
                                aboutContractItem.setVisibility(View.VISIBLE);
                                aboutContractText.setText(String.valueOf(contractNumInt));
                            }
                            Integer projectNumInt = groupInfo.projectNum;
                            if (projectNumInt != null && projectNumInt >= 0) {
                                aboutProjectItem.setVisibility(View.VISIBLE);
                                aboutProjectText.setText(String.valueOf(projectNumInt));
                            }
                            b = false;
                        }
                    }
                    if (b) {
                        if (clientInfo == null) {
                            showShortToastRes(R.string.crm_client_info_deleted);
                            closeSelf();
                            return;
                        }
                    }
                    return;
                }
                // On a failed reply, a screen that already has local data keeps showing it without
                // an error. Without a local record the error is reported.
                if (clientInfo != null) {
                    return;
                }
                break;

            default:
                return;
        }

        // Shared error path for every reply that broke out of the switch.
        UIAction.handleResponseError(this, getActivity(), response, 0);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loads the local record first, so stored data shows before any reply arrives. clientInfo
        // stays null when no record is stored.
        popBackStackSelf();
        if (clientInfo == null) {
            // With nothing stored locally, a cancelable progress dialog covers the screen until
            // the group-info reply closes it.
            progressDialog = createProgressDialog(getString(R.string.loading_data), true);
            progressDialog.show();
        } else {
            // With a local record present, the manager and related rows are filled from the cached
            // lists straight away.
            loadManagers();
            loadMembers();
        }

        hideSoftInput();

        String userId = getCurrentUserId();
        // The request sender is created once and reused by the later refresh in onActivityResult.
        if (requestSender == null) {
            requestSender = new GroupRequestSender(getActivity().getApplicationContext());
        }
        hideSoftInput();

        // The reply supplies the groups, contacts, metadata and relations that dispatchResponse
        // applies.
        requestSender.requestGroupInfo(parentGroupNumber, groupId, userId, new WeakRefResponseListener(this));
        // 取本地的总结信息
        String filePath = GroupRequestSender.buildCacheKey(userId, groupId, "client_summary", null, null, null, null);
        ClientSummary c = Utility.readCache(getActivity(), userId, filePath, ClientSummary.class);
        if (c != null && c.getCode() == 1) {
            showSummary(c);
        }

        // 更新总结信息
        requestSender.requestSummary(userId, groupId, "client_summary", true, new WeakRefResponseListener(this));

        // The receiver reloads the cached manager or member text when a broadcast for this group
        // number arrives. It stays registered until onDestroyView.
        contactReceiver = new ClientInfoReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cmcc.smartschool.action.GET_MANAGERS");
        intentFilter.addAction("com.cmcc.smartschool.action.GET_MEMBERS");
        GroupManager.registerLocalReceiver(getActivity(), contactReceiver, intentFilter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results can arrive after the fragment has been detached. They are dropped then, because
        // every branch below touches views or getActivity().
        if (!isAdded()) {
            return;
        }
        // Codes 7001 to 7003 go to the avatar picker whatever the result code is.
        if (requestCode == 7001 ||
                requestCode == 7002 ||
                requestCode == 7003) {
            getPhotoHelper().onActivityResult(requestCode, resultCode, data);
            return;
        }
        // Any other cancelled or failed result goes to the superclass and changes nothing on this
        // screen.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        TextView target;
        switch (requestCode) {
            default:
                super.onActivityResult(requestCode, resultCode, data);
                return;

            // Results from the name (1), remark (2), address (4) and power (5) editors. The result
            // data is not read; the local record is queried again instead. clientInfo is replaced
            // even when the query returns null, but refreshInfo runs only for a record that was
            // found.
            case 1:
            case 2:
            case 4:
            case 5: {
                ContentHelper.ContentRecord r = ContentHelper.ContentRecord.query(
                        getActivity(), ContentUris2.Groups.CONTENT_URI, groupNumber, getCurrentUserId());
                clientInfo = r;
                if (r != null) {
                    refreshInfo(r);
                }
                // the metadata an editor saved (the address, the power) shows once the group info is read again
                requestSender.requestGroupInfo(parentGroupNumber, groupId, getCurrentUserId(), new WeakRefResponseListener(this));
            }
            return;

            // Result of the category picker opened by category_item. The picker returns a JSON
            // list whose first entry becomes the stage; it is shown at once and sent as
            // m_client_stage metadata with the category id. An empty extra or an empty list
            // changes nothing.
            case 13: {
                String c = data.getStringExtra("json_string");
                if (StringUtils.isEmpty(c)) {
                    return;
                }
                List<CategoryResp.Category> list = Utility.parseList(c, CategoryResp.Category.class);
                if (Utility.isNotEmpty(list)) {
                    stageCategory = list.get(0);
                    categoryText.setText(stageCategory.getName());

                    MetaData metaData = new MetaData().setMetaType("m_client_stage").setMetaId(stageCategory.getId())
                            .setGroupNumber(groupNumber);
                    ArrayList<MetaData> metaDataList = new ArrayList<MetaData>(1);
                    metaDataList.add(metaData);

                    new GroupRequestSender(getActivity().getApplicationContext())
                            .updateMetaData(metaDataList, groupNumber, getCurrentUserId(), new WeakRefResponseListener(this));
                }
            }
            break;

            // Results of the class count (9), channel (7), member count (3) and related school
            // (10) editors. Each editor returns one MetaData as JSON in the text extra. Only its
            // obj text is shown here, and no update request is sent from this branch. A JSON value
            // that does not parse leaves the row unchanged.
            case 3:
            case 7:
            case 9:
            case 10: {
                MetaData metaData = MetaData.fromJson(data.getStringExtra("text"));
                if (metaData == null) {
                    return;
                }
                if (requestCode == 9) {
                    target = classCountText;
                } else if (requestCode == 7) {
                    target = channelText;
                } else if (requestCode == 3) {
                    target = membersCountText;
                } else if (requestCode == 10) {
                    target = relatedSchoolText;
                } else {
                    return;
                }
                target.setText(metaData.getObj());
            }
            break;

            // Result of the type editor: a JSON list of MetaData. typeValues is emptied and
            // rebuilt by appendCategory, so the next edit starts from exactly these ids. The text
            // joins the obj values, each followed by a one-character separator, and the final
            // separator is then trimmed. For example, objs A and B build A, sep, B, sep and end as
            // A, sep, B.
            case 6: {
                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    return;
                }
                List<MetaData> list = Utility.parseList(text, MetaData.class);
                StringBuilder sb = new StringBuilder();
                if (typeValues != null) {
                    typeValues.clear();
                }
                for (MetaData metaData : list) {
                    appendCategory(sb, metaData);
                }
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                typeText.setText(sb.toString());
            }
            break;

            // Result of the contact editor. When it was opened, selectedContactIndex was set to
            // the tapped row's position, or to -1 for a new contact.
            case 8: {
                if (data == null) {
                    return;
                }
                boolean isDeleted = data.getBooleanExtra("IS_DELETED", false);
                // A deletion removes the contact at the remembered index and resets the index. A
                // contact with a non-null id is also kept in deletedContacts; a contact without an
                // id is simply dropped.
                if (isDeleted) {
                    if (selectedContactIndex != -1 && contacts != null && !contacts.isEmpty()) {
                        // Skips the deletion if the index no longer falls inside the list, for
                        // example after a group-info reply has replaced contacts.
                        if (contacts.size() > selectedContactIndex) {
                            ClientContact contact = contacts.get(selectedContactIndex);
                            if (contact != null && contact.getId() != null) {
                                if (deletedContacts == null) {
                                    deletedContacts = new ArrayList<ClientContact>();
                                }
                                deletedContacts.add(contact);
                            }
                            contacts.remove(selectedContactIndex);
                            selectedContactIndex = -1;
                            refreshContacts();
                        }
                    }
                    return;
                }
                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    return;
                }
                ClientContact contact = ClientContact.fromJson(text);
                if (contacts == null) {
                    contacts = new ArrayList<ClientContact>();
                }
                // An edit replaces the contact at its index, so row order is kept; for example,
                // editing index 1 of a, b, c gives a, b', c. An addition appends the new contact
                // at the end.
                if (selectedContactIndex != -1) {
                    contacts.remove(selectedContactIndex);
                    contacts.add(selectedContactIndex, contact);
                } else {
                    contacts.add(contact);
                }
                refreshContacts();
            }
            return;

            // Results of the member pickers. Code 11 comes from operation_item and sets the
            // offline manager (type2 6). Code 12 comes from online_product_manager_item and sets
            // the online manager (type2 7).
            case 11:
            case 12: {
                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    return;
                }
                GroupRelationInfo relationInfo = GroupRelationInfo.fromJson(text);
                if (relationInfo == null) {
                    return;
                }
                String userId;
                GroupRelationInfo oldRelation;
                GroupRelationRequest r;
                showLoadingById(R.string.submitting_data, false);
                hideSoftInput();
                r = new GroupRelationRequest();
                ArrayList<GroupRelationInfo> list = new ArrayList<GroupRelationInfo>();
                // One request carries both changes: a delete for the previous manager of that
                // kind, if there was one, followed by an add with action 1 for the new manager.
                // The stored relation and the row text change at once, before the server replies.
                if (requestCode == 11) {
                    if (offlineManagerInfo != null) {
                        oldRelation = buildRelationInfo(offlineManagerInfo, "delete", "6");
                        list.add(oldRelation);
                    }
                    relationInfo = buildRelationInfo(relationInfo, "1", "6");
                    offlineManagerInfo = relationInfo;
                    offlineManagerText.setText(offlineManagerInfo.getName());
                } else {
                    if (onlineManagerInfo != null) {
                        oldRelation = buildRelationInfo(onlineManagerInfo, "delete", "7");
                        list.add(oldRelation);
                    }
                    relationInfo = buildRelationInfo(relationInfo, "1", "7");
                    onlineManagerInfo = relationInfo;
                    onlineManagerText.setText(onlineManagerInfo.getName());
                }
                list.add(relationInfo);
                r.setRelations(list);
                GroupManager groupManager = new GroupManager(getAppContext());
                userId = getCurrentUserId();
                groupManager.addGroupsByRequest(r, userId, new WeakRefResponseListener(this));
            }
            return;
        }
    }

    @NonNull
    private GroupRelationInfo buildRelationInfo(GroupRelationInfo src, String textValue, String type) {
        GroupRelationInfo dest = new GroupRelationInfo();
        dest.setAction(textValue);
        dest.setGroupNumber(groupNumber);
        dest.setType2(type);
        dest.setUserId(src.getUserId());
        dest.setName(src.getName());
        return dest;
    }

    @Override
    public void onClick(View v) {
        // Most edit rows return early while clientInfo is null, so taps made before a local record
        // exists do nothing.
        switch (v.getId()) {
            default:
                break;

            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;

            case R.id.name_item: {
                if (clientInfo == null) {
                    return;
                }
                String hint = getFormattedString(R.string.hint_input_what, R.string.crm_client_info_v1p1_name);
                // Request code 1 sends this editor's result to the branch of onActivityResult that
                // re-reads the local record.
                Intent intent = CRMEditClientInfoField.createUpdateIntent(getActivity(), groupId, groupNumber);
                EditSingleText.putExtras(intent, getString(R.string.crm_client_info_v1p1_name),
                        clientInfo.getName(), hint, 0, hint, 1, false, 16);
                startActivityForResult(intent, 1);
            }
            break;

            case R.id.remark_item: {
                if (clientInfo == null) {
                    return;
                }
                Intent intent = CRMEditClientInfoField.createInsertIntent(getActivity(), groupId, groupNumber);
                EditSingleText.putExtras(intent, getString(R.string.crm_client_info_v1p1_remark),
                        clientInfo.getDescription(),
                        getFormattedString(R.string.hint_input_what, R.string.crm_client_info_v1p1_remark),
                        0, null, 3, false, 200);
                startActivityForResult(intent, 2);
            }
            break;

            case R.id.class_count_item: {
                if (clientInfo == null) {
                    return;
                }
                String hint = getFormattedString(R.string.hint_input_what, R.string.crm_client_info_v1p1_class_count);
                Intent intent = CRMEditClientInfoField.createDeleteIntent(getActivity(), groupId, groupNumber);
                intent.putExtra("group_avatar", 1);
                EditSingleText.putExtras(intent, getString(R.string.crm_client_info_v1p1_class_count),
                        classCountText.getText().toString(), hint, 0, hint, 1, false, 10);
                startActivityForResult(intent, 9);
            }
            break;

            case R.id.members_count_item: {
                if (clientInfo == null) {
                    return;
                }
                String hint = getFormattedString(R.string.hint_input_what, R.string.crm_client_info_v1p1_members_count);
                Intent intent = CRMEditClientInfoField.createDeleteIntent(getActivity(), groupId, groupNumber);
                EditSingleText.putExtras(intent, getString(R.string.crm_client_info_v1p1_members_count),
                        membersCountText.getText().toString(), hint, 0, hint, 1, false, 10);
                startActivityForResult(intent, 3);
            }
            break;

            case R.id.address_item: {
                if (clientInfo == null) {
                    return;
                }
                // The address editor gets only the title and the group number. Its result (code 4)
                // re-reads the local record and requests the group info again.
                Intent intent = CRMEditClientInfoField.createTitledIntent(getActivity(),
                        getString(R.string.crm_client_info_v1p1_address), groupNumber);
                startActivityForResult(intent, 4);
            }
            break;

            case R.id.managers_item: {
                if (clientInfo == null) {
                    return;
                }
                Intent intent = NormalActivity.createManagersIntent(getActivity(), groupId, groupNumber,
                        clientInfo.getName(), clientInfo.getGroupType());
                // This local variable shadows the field: here the parent number comes from the
                // local record. An empty value or 0 means no parent is attached to the intent.
                String parentGroupNumber = clientInfo.getParentNumber();
                if (!StringUtils.isEmpty(parentGroupNumber)
                        && !"0".equals(parentGroupNumber)) {
                    // The parent's own record supplies its id, number, name and type. If the
                    // parent is not stored locally, the intent is sent without a parent.
                    ContentHelper.ContentRecord r = ContentHelper.ContentRecord.query(getActivity(),
                            ContentUris2.Groups.CONTENT_URI, parentGroupNumber, getCurrentUserId());
                    if (r != null) {
                        NormalActivity.putParentGroup(intent, r.getGroupId(), r.getGroupNumber(), r.getName(),
                                r.getGroupType());
                    }
                }
                startActivity(intent);
            }
            break;

            case R.id.type_item: {
                if (clientInfo == null) {
                    return;
                }
                // The ids in typeValues are passed as the preselected categories. The editor's
                // result returns under code 6.
                Intent intent = CRMEditClientInfoField.createFullIntent(getActivity(), parentGroupNumber, 5, "52", true,
                        getString(R.string.crm_client_info_v1p1_type), typeValues, groupNumber);
                startActivityForResult(intent, 6);
            }
            break;

            case R.id.power_item: {
                if (clientInfo == null) {
                    return;
                }
                // The power editor receives the current role as a one-item list, or null when no
                // role is known.
                ArrayList<String> values = null;
                if (!StringUtils.isEmpty(powerRole)) {
                    values = new ArrayList<String>(1);
                    values.add(powerRole);
                }
                Intent intent = CRMEditClientInfoField.createFullIntent(getActivity(), parentGroupNumber, 4, "53", false,
                        getString(R.string.crm_client_info_v1p1_power), values, groupNumber);
                startActivityForResult(intent, 5);
            }
            break;

            case R.id.related_item: {
                if (clientInfo == null) {
                    return;
                }
                Intent intent = GroupMembers.createIntent(getActivity(), groupId, groupNumber, clientInfo.getName(),
                        clientInfo.getGroupType());
                GroupMembers.setListMode(intent, 1);
                intent.putExtra("title", getString(R.string.crm_client_info_v1p1_related));
                String parentGroupNumber = clientInfo.getParentNumber();
                if (!StringUtils.isEmpty(parentGroupNumber)
                        && !"0".equals(parentGroupNumber)) {
                    ContentHelper.ContentRecord r = ContentHelper.ContentRecord.query(getActivity(),
                            ContentUris2.Groups.CONTENT_URI, parentGroupNumber, getCurrentUserId());
                    if (r != null) {
                        NormalActivity.putParentGroup(intent, r.getGroupId(), r.getGroupNumber(), r.getName(),
                                r.getGroupType());
                    }
                }
                intent.putExtra("show_type", "2");
                startActivity(intent);
            }
            break;

            case R.id.exit: {
                showExitMenu();
            }
            break;

            case R.id.avatar: {
                // The picked image is uploaded as soon as it is chosen, so without a network
                // connection the tap is ignored silently.
                boolean isAllowed = Utility.isNetworkAvailable((Context) getActivity());
                if (!isAllowed) {
                    return;
                }
                getPhotoHelper().pick();
            }
            break;

            case R.id.icon: {
                if (clientInfo == null) {
                    return;
                }
                // Without a logo, the default cover image is shown and saving is turned off. With
                // a logo URL, the image can be saved.
                boolean showImage = false;
                ViewImage image = new ViewImage();
                String logo = clientInfo.getLogo();
                if (StringUtils.isEmpty(logo)) {
                    image.setResId(R.drawable.bg_default_group_cover_image);
                    showImage = false;
                } else {
                    image.setUrl(logo);
                    showImage = true;
                }
                ArrayList<ViewImage> imageList = new ArrayList<ViewImage>();
                imageList.add(image);

                Intent intent = ViewImages.createIntent(getActivity(), imageList, 0);
                ViewImages.setSaveEnabled(intent, showImage);
                startActivity(intent);
            }
            break;

            // Both manager rows pick from the members of the parent group, whose local record must
            // exist. The result codes 11 and 12 tell the offline manager apart from the online
            // one.
            case R.id.operation_item: {
                ContentHelper.ContentRecord r = ContentHelper.ContentRecord.query(getActivity(),
                        ContentUris2.Groups.CONTENT_URI, parentGroupNumber, getCurrentUserId());
                if (r == null) {
                    return;
                }
                Intent intent = GroupMembers.createPickerIntent(getActivity(), r.getGroupId(), parentGroupNumber,
                        r.getName(), false, null, null);
                startActivityForResult(intent, 11);
            }
            break;

            case R.id.online_product_manager_item: {
                ContentHelper.ContentRecord r = ContentHelper.ContentRecord.query(getActivity(),
                        ContentUris2.Groups.CONTENT_URI, parentGroupNumber, getCurrentUserId());
                if (r == null) {
                    return;
                }
                Intent intent = GroupMembers.createPickerIntent(getActivity(), r.getGroupId(), parentGroupNumber,
                        r.getName(), false, null, null);
                startActivityForResult(intent, 12);
            }
            break;

            case R.id.item: {
                // Contact and summary rows share the item id. The view-type tag set when the row
                // was built chooses the branch, and a row without the tag is ignored.
                Integer type = (Integer) v.getTag(R.id.tag_item_view_type);
                if (type == null) {
                    return;
                }
                Intent intent;
                switch (type) {
                    default:
                        return;

                    case ViewItemType.TYPE_CONTACT: {
                        // The plain tag holds the row's position, which is checked against the
                        // current size of contacts before use.
                        Integer index = (Integer) v.getTag();
                        if (contacts == null || contacts.isEmpty()) {
                            return;
                        }
                        if (index >= contacts.size()) {
                            return;
                        }
                        ClientContact contact = contacts.get(index);
                        if (contact == null) {
                            return;
                        }
                        ContentHelper.ContentRecord topRecord = ContentHelper.ContentRecord.query(getActivity(),
                                ContentUris2.Groups.CONTENT_URI, parentGroupNumber, getCurrentUserId());
                        if (topRecord == null) {
                            return;
                        }
                        // The contact opens as JSON. Whether it can be edited and submitted
                        // follows the visibility of the add-contact row, which updateActions sets
                        // from the user's rights.
                        intent = NormalActivity.createContactIntent(getActivity(), parentGroupNumber, topRecord.getName(),
                                "1080", groupId, null, contact.toJson(),
                                addContactItem.getVisibility() == View.VISIBLE);
                        intent.putExtra("submit_enable", addContactItem.getVisibility() == View.VISIBLE);
                        startActivityForResult(intent, 8);
                        // Recorded after the launch call. The result only arrives later, so the
                        // index is set before onActivityResult reads it.
                        selectedContactIndex = index;
                    }
                    break;

                    case ViewItemType.TYPE_SUMMARY: {
                        ClientSummary.SummaryItem item = (ClientSummary.SummaryItem) v.getTag();
                        if (item == null) {
                            return;
                        }
                        Long bizId = item.getBizId();
                        BaseListFragment2.HonorRecordArgs condition;
                        ContentHelper.ContentRecord topRecord = ContentHelper.ContentRecord.query(getActivity(),
                                ContentUris2.Groups.CONTENT_URI, parentGroupNumber, getCurrentUserId());
                        if (topRecord == null) {
                            return;
                        }

                        // A summary item with a biz id opens a type 7 search by that id. An item
                        // without one opens a type 8 search by this group and the item's message
                        // type. Both searches run inside the parent group's record.
                        if (bizId != null) {
                            condition = new BaseListFragment2.HonorRecordArgs(topRecord.getGroupId(), parentGroupNumber,
                                    topRecord.getGroupType(), topRecord.getName());
                            condition.setType(7);
                            condition.setBizId(String.valueOf(bizId));
                            condition.setTitle(item.getTitle());
                            intent = SearchMessage.createIntent(getActivity(), condition);
                        } else {
                            condition = new BaseListFragment2.HonorRecordArgs(topRecord.getGroupId(), parentGroupNumber,
                                    topRecord.getGroupType(), topRecord.getName());
                            condition.setType(8);
                            condition.setGroupId(groupId);
                            condition.setMsgType(item.getMsgType());
                            condition.setTitle(item.getTitle());
                            intent = SearchMessage.createIntent(getActivity(), condition);
                        }
                        startActivity(intent);
                    }
                    break;
                }
            }
            break;

            case R.id.channel_item: {
                // Meta picker kind 2, given this group's number as submit_group_number. Its result
                // returns under code 7 and only updates the channel text.
                Intent intent = NormalActivity.createMetaPickerIntent(getActivity(), parentGroupNumber, 2);
                intent.putExtra("submit_group_number", groupNumber);
                startActivityForResult(intent, 7);
            }
            return;

            case R.id.add_contact_item: {
                ContentHelper.ContentRecord r = ContentHelper.ContentRecord.query(getActivity(),
                        ContentUris2.Groups.CONTENT_URI, parentGroupNumber, getCurrentUserId());
                if (r == null) {
                    return;
                }
                // Adding a contact passes the client name shown on screen and no contact JSON.
                // Setting selectedContactIndex to -1 makes the result append the new contact.
                Intent intent = NormalActivity.createContactIntent(getActivity(), parentGroupNumber, r.getName(),
                        "1080", groupId, nameText.getText().toString().trim(), null,
                        addContactItem.getVisibility() == View.VISIBLE);
                intent.putExtra("submit_enable", addContactItem.getVisibility() == View.VISIBLE);
                startActivityForResult(intent, 8);
                selectedContactIndex = -1;
            }
            break;

            case R.id.related_school: {
                // Meta picker kind 3 for the related school. Its result returns under code 10.
                Intent intent = NormalActivity.createMetaPickerIntent(getActivity(), parentGroupNumber, 3);
                intent.putExtra("submit_group_number", groupNumber);
                startActivityForResult(intent, 10);
                return;
            }

            case R.id.about_project: {
                ContentHelper.ContentRecord r = ContentHelper.ContentRecord.query(getActivity(),
                        ContentUris2.Groups.CONTENT_URI, parentGroupNumber, getCurrentUserId());
                if (r == null) {
                    return;
                }
                // Lists the parent group's messages filtered to this group and one message type.
                // The project and contract rows differ only in their title and message-type code.
                BaseListFragment2.HonorRecordArgs condition = new BaseListFragment2.HonorRecordArgs(null, parentGroupNumber,
                        r.getGroupType(), r.getName());
                condition.setType(8);
                condition.setTitle(getString(R.string.crm_client_info_about_project));
                condition.setName(groupInfo.getName());
                condition.setMsgType("108501");
                condition.setGroupId(groupId);
                Intent intent = SearchMessage.createListIntent(getActivity(), condition);
                intent.putExtra("from_where", String.valueOf(3));
                startActivity(intent);
                return;
            }

            case R.id.about_contract: {
                ContentHelper.ContentRecord r = ContentHelper.ContentRecord.query(getActivity(),
                        ContentUris2.Groups.CONTENT_URI, parentGroupNumber, getCurrentUserId());
                if (r == null) {
                    return;
                }
                BaseListFragment2.HonorRecordArgs condition = new BaseListFragment2.HonorRecordArgs(null, parentGroupNumber,
                        r.getGroupType(), r.getName());
                condition.setType(8);
                condition.setTitle(getString(R.string.crm_client_info_about_contract));
                condition.setName(groupInfo.getName());
                condition.setMsgType("106501");
                condition.setGroupId(groupId);
                Intent intent = SearchMessage.createListIntent(getActivity(), condition);
                intent.putExtra("from_where", String.valueOf(3));
                startActivity(intent);
                return;
            }

            case R.id.category_item: {
                // The chosen category comes back as a JSON list under code 13, where it becomes
                // the stage.
                Intent intent = CategoryListFragment.createIntent(getActivity(), "217", 0,
                        getString(R.string.create_course_sort), null);
                startActivityForResult(intent, 13);
            }
            break;

            case R.id.wx_group_item: {
                // The menu is built once and reused. Option ids 1 and 0 become wxGroupValue.
                if (wxGroupMenu == null) {
                    wxGroupMenu = OptionPicker.create(getActivity());
                    wxGroupMenu.addOption(1, R.string.have_wx_group);
                    wxGroupMenu.addOption(0, R.string.not_have_wx_group);
                    wxGroupMenu.setOnOptionSelectedListener(new OptionPicker.OnOptionSelectedListener() {
                        @Override
                        public void onOptionSelected(OptionPicker picker, OptionPicker.OptionItem option) {
                            // The option's text is both shown and sent as the
                            // m_client_weixin_group metadata value, so a later refreshInfo shows
                            // the same text for it.
                            wxGroupText.setText(option.getText());
                            wxGroupValue = option.getId();

                            // 更新数据
                            MetaData metaData = new MetaData().setMetaType("m_client_weixin_group")
                                    .setObj(option.getText().toString()).setGroupNumber(groupNumber);
                            ArrayList<MetaData> metaDataList = new ArrayList<MetaData>(1);
                            metaDataList.add(metaData);

                            new GroupRequestSender(getActivity().getApplicationContext())
                                    .updateMetaData(metaDataList, groupNumber, getCurrentUserId(),
                                            new WeakRefResponseListener(CRMClientInfoFragment.this));
                        }
                    });
                }
                wxGroupMenu.show();
            }
            break;
        }
    }

    /**
     * Inflates one contact row into contactListLayout. Its item view is tagged with the contact
     * type and with index, which onClick uses to look the contact up, so index must equal the
     * contact's position in contacts. A missing name, subjects or mobile number shows as empty
     * text.
     */
    private void addContactView(ClientContact c, int index, LayoutInflater inflater) {
        View convertView = inflater.inflate(R.layout.group_member_list_item, contactListLayout, false);
        View view = convertView.findViewById(R.id.item);
        view.setTag(R.id.tag_item_view_type, ViewItemType.TYPE_CONTACT);
        view.setTag(index);
        view.setOnClickListener(this);

        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView temp = (TextView) convertView.findViewById(R.id.subjects);
        TextView mobile = (TextView) convertView.findViewById(R.id.mobile_num);
        convertView.findViewById(R.id.checkbox).setVisibility(View.GONE);

        contactListLayout.addView(convertView);

        ImageLoader2.displayAvatar(icon, c.getAvatar());
        name.setText(StringUtils.nullToEmpty(c.getName()));
        temp.setText(StringUtils.nullToEmpty(c.getSubjects()));
        mobile.setText(StringUtils.nullToEmpty(c.getMobile()));
        UIAction.setBackground(view, R.drawable.bg_pref_item_divider);
    }

    /**
     * Adds one summary row. A positive count is shown, and non-empty text replaces it. For
     * example, count 3 with empty text shows 3, while count 3 with text x shows x. The last row
     * drops its divider.
     */
    private void addSummaryItemView(ClientSummary.SummaryItem summaryItem, boolean lastItem, LayoutInflater inflater) {
        View convertView = inflater.inflate(R.layout.pref_item_a, summaryLayout, false);
        View view = convertView.findViewById(R.id.item);
        view.setTag(R.id.tag_item_view_type, ViewItemType.TYPE_SUMMARY);

        TextView key = (TextView) convertView.findViewById(R.id.key);
        TextView value = (TextView) convertView.findViewById(R.id.value);

        if (lastItem) {
            UIAction.setBackground(view, R.drawable.bg_pref_item_divider_none);
        }

        view.setTag(summaryItem);
        view.setOnClickListener(this);
        key.setText(StringUtils.nullToEmpty(summaryItem.getTitle()));
        if (summaryItem.getCount() != null && summaryItem.getCount() > 0) {
            value.setText(String.valueOf(summaryItem.getCount()));
        }
        if (!StringUtils.isEmpty(summaryItem.getText())) {
            value.setText(summaryItem.getText());
        }
        summaryLayout.addView(convertView);
    }

    /**
     * Rebuilds the summary section from scratch and hides it when there are no items. It runs once
     * with the cached summary and again when a fresh one arrives.
     */
    private void showSummary(ClientSummary c) {
        if (summaryLayout != null) {
            summaryLayout.removeAllViews();
        }
        List<ClientSummary.SummaryItem> list = c.getItems();
        if (list == null || list.isEmpty()) {
            summaryLayout.setVisibility(View.GONE);
            return;
        } else {
            summaryLayout.setVisibility(View.VISIBLE);
        }
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        int count = list.size();
        // index is raised before each call, so only the last item sees index == count. With 3
        // items, the third is drawn without a divider.
        int index = 0;
        for (ClientSummary.SummaryItem summaryItem : list) {
            index++;
            addSummaryItemView(summaryItem, index == count, inflater);
        }
    }

    /**
     * Re-reads this group's local record into clientInfo, which becomes null when no record is
     * found. When a record is found, the fields and the user's rights are refreshed. The record is
     * returned.
     */
    protected ContentHelper.ContentRecord popBackStackSelf() {
        String userId = getCurrentUserId();
        ContentHelper.ContentRecord topRecord = ContentHelper.ContentRecord.query(getActivity(),
                ContentUris2.Groups.CONTENT_URI, groupNumber, userId);
        this.clientInfo = topRecord;
        if (topRecord != null) {
            refreshInfo(topRecord);
            updateActions();
            // The member-table observer is registered only once, when the first record is found,
            // and is unregistered in onDestroyView. handler2 is created at the same time and binds
            // to the looper of the calling thread.
            if (infoObserver == null) {
                infoObserver = new ClientInfoObserver(null);
                handler2 = new Handler();
                getActivity().getContentResolver()
                        .registerContentObserver(ContentUris2.Members.CONTENT_URI, false, infoObserver);
            }
        }
        return topRecord;
    }

    /**
     * Appends the obj text plus a one-character separator, which callers trim from the end. The
     * user id is recorded in typeValues once; the contains check keeps a repeated id from being
     * added twice.
     */
    private void appendCategory(StringBuilder sb, MetaData metaData) {
        String typeValue = metaData.getObj();
        if (!StringUtils.isEmpty(metaData.getObj())) {
            sb.append(typeValue);
            sb.append("\uff0c");
        }
        typeValue = String.valueOf(metaData.getUserId());
        if (!StringUtils.isEmpty(typeValue)) {
            if (typeValues == null) {
                typeValues = new ArrayList<String>();
            }
            if (!typeValues.contains(typeValue)) {
                typeValues.add(typeValue);
            }
        }
    }

    /**
     * Shows the record's name, remark and logo, then applies the metadata and relations of the
     * latest group-info reply. Both popBackStackSelf and the editor results call it.
     */
    private void refreshInfo(ContentHelper.ContentRecord r) {
        nameText.setText(StringUtils.nullToEmpty(r.getName()));
        remarkText.setText(StringUtils.nullToEmpty(r.getDescription()));
        setAvatar(r.getLogo());

        // The power role and type ids are reset on every refresh and rebuilt from the metadata
        // below.
        powerRole = null;
        if (typeValues != null) {
            typeValues.clear();
        }

        GroupResp response = groupResp;

        // Until a group-info reply has arrived, only the record's own fields are shown.
        if (response == null) {
            return;
        }

        List<MetaData> metaDataList = response.getMetaDatas();
        if (Utility.isNotEmpty(metaDataList)) {
            StringBuilder sb = new StringBuilder();
            for (MetaData metaData : metaDataList) {
                String metaType = metaData.getMetaType();
                String value = metaData.getObj();
                if ("m_client_address".equals(metaType)) {
                    if (!StringUtils.isEmpty(value)) {
                        AddressInfo addressInfo = AddressInfo.fromJson(value);
                        if (addressInfo != null) {
                            // A place name wins. Otherwise the address is joined from province,
                            // city, district and street, with the city skipped when it equals the
                            // province. For example, province P, city P, district D and street S
                            // give PDS.
                            if (!StringUtils.isEmpty(addressInfo.place)) {
                                addressText.setText(addressInfo.place);
                                continue;
                            }
                            StringBuilder addressSb = new StringBuilder();
                            addressSb.append(StringUtils.nullToEmpty(addressInfo.province));
                            if (addressInfo.city != null && !addressInfo.city.equals(addressInfo.province)) {
                                addressSb.append(addressInfo.city);
                            }
                            addressSb.append(StringUtils.nullToEmpty(addressInfo.district));
                            addressSb.append(StringUtils.nullToEmpty(addressInfo.address));
                            addressText.setText(addressSb.toString());
                        }
                    }
                } else if ("m_power".equals(metaType)) {
                    powerText.setText(value);
                } else if ("m_category".equals(metaType)) {
                    appendCategory(sb, metaData);
                } else if ("m_class_num".equals(metaType)) {
                    classCountText.setText(value);
                } else if ("m_scale".equals(metaType)) {
                    membersCountText.setText(value);
                } else if ("m_client_agent".equals(metaType)) {
                    channelText.setText(value);
                } else if ("m_client_school".equals(metaType)) {
                    // The related school row is hidden until a m_client_school metadata entry
                    // reveals it.
                    getView().findViewById(R.id.related_school).setVisibility(View.VISIBLE);
                    relatedSchoolText.setText(value);
                } else if ("m_client_stage".equals(metaType)) {
                    categoryText.setText(value);
                } else if ("m_client_weixin_group".equals(metaType)) {
                    wxGroupText.setText(value);
                }
            }

            // typeText is overwritten only when at least one category had text, and the trailing
            // separator is removed first.
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
                typeText.setText(sb.toString());
            }
            // Clearing the list means each reply's metadata is applied once. A later refreshInfo
            // with the same groupResp leaves these fields as they are.
            metaDataList.clear();
        }

        List<GroupRelationInfo> relationInfoList = response.getRelations();
        if (Utility.isEmpty(relationInfoList)) {
            return;
        }

        List<GroupRelationInfo> filteredList = new ArrayList<GroupRelationInfo>();
        // Type 1 names the manager, type 6 the offline manager and type 7 the online manager, and
        // types 6 and 7 also reveal their rows. Every other relation counts as related; for
        // example, relations of types 1, 2 and 2 show the manager's name and a related count of 2.
        for (GroupRelationInfo groupRelationInfo : relationInfoList) {
            String type2 = groupRelationInfo.getType2();
            if ("1".equals(type2)) {
                managersText.setText(groupRelationInfo.getName());
            } else if ("6".equals(type2)) {
                offlineManagerInfo = groupRelationInfo;
                offlineManagerText.setText(groupRelationInfo.getName());
                getView().findViewById(R.id.operation_item).setVisibility(View.VISIBLE);
            } else if ("7".equals(type2)) {
                onlineManagerInfo = groupRelationInfo;
                onlineManagerText.setText(groupRelationInfo.getName());
                onlineManagerItem.setVisibility(View.VISIBLE);
            } else {
                filteredList.add(groupRelationInfo);
            }
        }

        int count = filteredList.size();
        if (count > 0) {
            getView().findViewById(R.id.related_item).setVisibility(View.VISIBLE);
            relatedText.setText(String.valueOf(count));
        }
    }

    /**
     * Editing rights belong to a user with member type 1 on this group, or to a manager of the
     * parent group. For them, the edit rows get click listeners and arrows, and the add-contact
     * row shows; for anyone else the add-contact row is hidden. The exit row is shown for member
     * types 1 and 2. The observer calls this again after changes to the member table.
     */
    private void updateActions() {
        String userId = getCurrentUserId();
        String type = ContentHelper.GroupMember.getMemberType(getActivity(), groupNumber, userId, userId);
        boolean teacher = "1".equals(type);
        boolean parentTeacher = false;
        // The parent check is skipped when the user already has type 1 or when no parent number is
        // known.
        if (!teacher && !StringUtils.isEmpty(parentGroupNumber)) {
            parentTeacher = ContentHelper.GroupMember.isManager(getActivity(), parentGroupNumber, userId, userId);
        }

        if (teacher || parentTeacher) {
            avatarItem.setOnClickListener(this);
            avatarItem.setArrowVisible(true);
            nameItem.setOnClickListener(this);
            nameItem.setArrowVisible(true);
            typeItem.setOnClickListener(this);
            typeItem.setArrowVisible(true);
            addressItem.setOnClickListener(this);
            addressItem.setArrowVisible(true);
            classCountItem.setOnClickListener(this);
            classCountItem.setArrowVisible(true);
            membersCountItem.setOnClickListener(this);
            membersCountItem.setArrowVisible(true);
            powerItem.setOnClickListener(this);
            powerItem.setArrowVisible(true);
            remarkItem.setOnClickListener(this);
            remarkItem.setArrowVisible(true);

            channelItem.setOnClickListener(this);
            channelItem.setVisibility(View.VISIBLE);
            channelItem.setArrowVisible(true);

            aboutContractItem.setOnClickListener(this);
            aboutContractItem.setArrowVisible(true);
            aboutProjectItem.setOnClickListener(this);
            aboutProjectItem.setArrowVisible(true);

            addContactItem.setVisibility(View.VISIBLE);
        } else {
            addContactItem.setVisibility(View.GONE);
        }

        if (teacher || "2".equals(type)) {
            exitItem.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the rows and rebuilds them in list order, passing each position as the index. This
     * keeps the row tags in step with contacts after any insert or remove.
     */
    private void refreshContacts() {
        contactListLayout.removeAllViews();
        if (contacts == null || contacts.isEmpty()) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        int index = 0;
        for (ClientContact contact : contacts) {
            addContactView(contact, index, inflater);
            index++;
        }
    }

    /**
     * Does nothing while the menu is already showing. The menu is built once, and only its option
     * 0 leads to the exit request.
     */
    private void showExitMenu() {
        if (bottomMenu != null && bottomMenu.isShowing()) {
            return;
        }
        if (bottomMenu == null) {
            bottomMenu = new OptionPicker(getActivity());
            bottomMenu.setOnOptionSelectedListener(this);
            bottomMenu.addOption(0, R.string.crm_client_info_exit);
            bottomMenu.addOption(1, R.string.cancel);
        }
        bottomMenu.show();
    }

    /**
     * Reacts only while the fragment is added and only to broadcasts whose group_number equals
     * this group's number. It reloads the manager or related text from the cache matching the
     * action.
     */
    private class ClientInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAdded()) {
                return;
            }
            String groupNumber = intent.getStringExtra("group_number");
            if (!StringUtils.isEqual(groupNumber, CRMClientInfoFragment.this.groupNumber)) {
                return;
            }
            String action = intent.getAction();
            if ("com.cmcc.smartschool.action.GET_MANAGERS".equals(action)) {
                loadManagers();
            } else if ("com.cmcc.smartschool.action.GET_MEMBERS".equals(action)) {
                loadMembers();
            }
        }
    }

    /**
     * Created with a null handler, so onChange runs on the thread that delivers the change. The
     * work is posted to handler2 500 ms later and checks isAdded again, because the fragment may
     * be gone by then.
     */
    private class ClientInfoObserver extends ContentObserver {
        public ClientInfoObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            handler2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    updateActions();
                }
            }, 500L);
        }
    }

    /**
     * Reads the cached manager list for this group. One entry shows its name, several entries show
     * a formatted count, and no cache or an empty list empties the text.
     */
    private void loadManagers() {
        String loginUserId = getCurrentUserId();
        String filePath = GroupManager.buildGroupFileKey(
                loginUserId, "managers", groupNumber, null);
        GroupResp r = Utility.readCache(getActivity(), loginUserId, filePath, GroupResp.class);
        String name = null;
        if (r != null) {
            List<GroupRelationInfo> list = r.getRelations();
            if (list != null && !list.isEmpty()) {
                if (list.size() == 1) {
                    GroupRelationInfo relationInfo = list.get(0);
                    if (relationInfo != null) {
                        name = relationInfo.getName();
                    }
                } else {
                    name = getString(R.string.class_group_member_count_fmt, list.size());
                }
            }
        }
        managersText.setText(name == null ? "" : name);
    }

    /**
     * Counts the cached relations whose type2 is 2. When there is exactly one, its name is shown;
     * otherwise the formatted count is shown, so a non-empty list with no type 2 entries shows a
     * count of 0. relatedText is shared with refreshInfo, so whichever runs last decides the row's
     * text.
     */
    private void loadMembers() {
        String loginUserId = getCurrentUserId();
        String filePath = GroupManager.buildGroupFileKey(
                loginUserId, "group_members", groupNumber, null);
        GroupResp r = Utility.readCache(getActivity(), loginUserId, filePath, GroupResp.class);
        String name = null;
        if (r != null) {
            List<GroupRelationInfo> list = r.getRelations();
            if (list != null && !list.isEmpty()) {
                GroupRelationInfo teacher = null;
                int studentNumber = 0;
                for (GroupRelationInfo relationInfo : list) {
                    if (relationInfo != null) {
                        String type2 = relationInfo.getType2();
                        if (!"2".equals(type2)) {
                            continue;
                        }
                        studentNumber++;
                        if (teacher == null) {
                            teacher = relationInfo;
                        }
                    }
                }
                if (studentNumber == 1) {
                    name = teacher.getName();
                } else {
                    name = getString(R.string.class_group_member_count_fmt, studentNumber);
                }
            }
        }
        relatedText.setText(name == null ? "" : name);
    }

    /**
     * Reads the identifiers before any view exists, since onActivityCreated and every click depend
     * on them.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            groupId = args.getString("group_id");
            groupNumber = args.getString("group_number");
            parentGroupNumber = args.getString("parent_group_number");
        }
    }

    /**
     * Undoes what was set up for the view: the exit menu, the avatar picker, the receiver from
     * onActivityCreated, the observer from popBackStackSelf, and the first-load dialog. Each field
     * is nulled, so lazy getters and the once-only observer registration start fresh next time.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (bottomMenu != null) {
            bottomMenu.dismiss();
            bottomMenu = null;
        }

        if (photoHelper != null) {
            photoHelper.release();
            photoHelper = null;
        }

        if (contactReceiver != null) {
            GroupManager.unregisterLocalReceiver(getActivity(), contactReceiver);
            contactReceiver = null;
        }

        if (infoObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(infoObserver);
            infoObserver = null;
        }

        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    /**
     * Binds every row to its field and label. Arrows start hidden, and the edit rows get no click
     * listener here, because updateActions enables them only for users with editing rights. The
     * power row starts hidden.
     */
    @SuppressLint("WrongViewCast")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setTitle(this, R.string.crm_client_info_title);
        UIAction.setLeftButton(view, R.drawable.ic_back, this);

        avatarItem = (PrefItemView) view.findViewById(R.id.avatar);
        avatarItem.setArrowVisible(false);
        ((TextView) avatarItem.findViewById(R.id.key)).setText(R.string.crm_client_info_v1p1_avatar);
        avatarImage = (ImageView) avatarItem.findViewById(R.id.icon);
        avatarImage.setOnClickListener(this);

        nameItem = (PrefItemView) view.findViewById(R.id.name_item);
        nameItem.setArrowVisible(false);
        ((TextView) nameItem.findViewById(R.id.key)).setText(R.string.crm_client_info_v1p1_name);
        nameText = (TextView) nameItem.findViewById(R.id.value);

        typeItem = (PrefItemView) view.findViewById(R.id.type_item);
        typeItem.setArrowVisible(false);
        ((TextView) typeItem.findViewById(R.id.key)).setText(R.string.crm_client_info_v1p1_type);
        typeText = (TextView) typeItem.findViewById(R.id.value);

        addressItem = (PrefItemView) view.findViewById(R.id.address_item);
        addressItem.setArrowVisible(false);
        ((TextView) addressItem.findViewById(R.id.key)).setText(R.string.crm_client_info_v1p1_address);
        addressText = (TextView) addressItem.findViewById(R.id.value);
        addressText.setSingleLine(false);

        classCountItem = (PrefItemView) view.findViewById(R.id.class_count_item);
        classCountItem.setArrowVisible(false);
        ((TextView) classCountItem.findViewById(R.id.key)).setText(R.string.crm_client_info_v1p1_class_count);
        classCountText = (TextView) classCountItem.findViewById(R.id.value);

        membersCountItem = (PrefItemView) view.findViewById(R.id.members_count_item);
        membersCountItem.setArrowVisible(false);
        ((TextView) membersCountItem.findViewById(R.id.key)).setText(R.string.crm_client_info_v1p1_members_count);
        membersCountText = (TextView) membersCountItem.findViewById(R.id.value);

        powerItem = (PrefItemView) view.findViewById(R.id.power_item);
        powerItem.setArrowVisible(false);
        powerItem.setVisibility(View.GONE);
        ((TextView) powerItem.findViewById(R.id.key)).setText(R.string.crm_client_info_v1p1_power);
        powerText = (TextView) powerItem.findViewById(R.id.value);

        remarkItem = (PrefItemView) view.findViewById(R.id.remark_item);
        remarkItem.setArrowVisible(false);
        UIAction.setBackground(remarkItem, R.drawable.bg_pref_item_divider_none);
        ((TextView) remarkItem.findViewById(R.id.key)).setText(R.string.crm_client_info_v1p1_remark);
        remarkText = (TextView) remarkItem.findViewById(R.id.value);
        remarkText.setSingleLine(false);

        // The managers and related rows are clickable for every user, whatever their rights.
        view.findViewById(R.id.managers_item).setOnClickListener(this);
        managersText = (TextView) view.findViewById(R.id.managers);

        view.findViewById(R.id.related_item).setOnClickListener(this);
        relatedText = (TextView) view.findViewById(R.id.related);

        channelItem = (PrefItemView) view.findViewById(R.id.channel_item);
        channelItem.setArrowVisible(false);
        ((TextView) channelItem.findViewById(R.id.key)).setText(R.string.crm_client_info_v1p1_channel);
        channelText = (TextView) channelItem.findViewById(R.id.value);

        exitItem = view.findViewById(R.id.exit);
        exitItem.setOnClickListener(this);

        summaryLayout = (LinearLayout) view.findViewById(R.id.summary_item);
        TextView sectionTitle = (TextView) view.findViewById(R.id.section_title);
        sectionTitle.setText(getString(R.string.crm_dynamic_contact));
        contactListLayout = (LinearLayout) view.findViewById(R.id.contact_list);
        addContactItem = view.findViewById(R.id.add_contact_item);
        addContactItem.setOnClickListener(this);

        aboutProjectItem = (PrefItemView) view.findViewById(R.id.about_project);
        aboutProjectItem.setArrowVisible(false);
        ((TextView) aboutProjectItem.findViewById(R.id.key)).setText(R.string.crm_client_info_about_project);
        aboutProjectText = (TextView) aboutProjectItem.findViewById(R.id.value);

        aboutContractItem = (PrefItemView) view.findViewById(R.id.about_contract);
        aboutContractItem.setArrowVisible(false);
        ((TextView) aboutContractItem.findViewById(R.id.key)).setText(R.string.crm_client_info_about_contract);
        aboutContractText = (TextView) aboutContractItem.findViewById(R.id.value);

        offlineManagerText = UIAction.bindPrefItem(view, R.id.operation_item, R.string.crm_client_offline_product_manager,
                this, true);
        relatedSchoolText = UIAction.bindPrefItem(view, R.id.related_school, R.string.crm_client_related_school,
                this, false);
        onlineManagerItem = view.findViewById(R.id.online_product_manager_item);
        onlineManagerText = UIAction.bindPrefItem(view, R.id.online_product_manager_item,
                R.string.crm_client_online_product_manager, this, false);

        categoryText = UIAction.bindPrefItem(view, R.id.category_item, R.string.create_course_sort,
                this, true);
        wxGroupText = UIAction.bindPrefItem(view, R.id.wx_group_item, R.string.wx_group,
                this, true);
    }
}
