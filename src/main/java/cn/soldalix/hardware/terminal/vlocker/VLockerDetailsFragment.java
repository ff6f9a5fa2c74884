/*
 * Shows one locker box: it fetches the box's cells from the server, fills the inherited device
 * fields (name, code, MAC, place, volume) and lists the cells in a two-column grid. How each cell
 * is drawn, and what a tap on it does, depend on mBoxType ("1", "2" or any other value). Every
 * server call goes through mLogic with this fragment as a weak-reference listener, and every reply
 * comes back to dispatchResponse, which routes on the request id. Tapping a cell records it in
 * mSelectedAllot and mSelectedPosition, and later replies, picker results and option-menu choices
 * act on that shared selection. Saving the header, removing the box and changing one cell each end
 * in a reply that either refreshes the grid or hands a result back to the caller.
 */
package cn.soldalix.hardware.terminal.vlocker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TerminalRequestService;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.PlacesResp;
import cn.soldalix.groups.logic.transport.data.VLockerBoxAllotsResp;
import cn.soldalix.groups.logic.transport.data.VLockerBoxsResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.GridSpacingItemDecoration;
import cn.soldalix.groups.ui.view.OptionPicker;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtils;
import cn.soldalix.groups.utils.ResourceUtils;
import cn.soldalix.groups.utils.DensityUtil;
import cn.soldalix.hardware.terminal.TerminalDetailsFragment;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soldalix.SimpleAutowire;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;

@FragmentName("VLockerDetailsFragment")
public class VLockerDetailsFragment extends TerminalDetailsFragment implements BaseQuickAdapter.OnItemClickListener {

    /**
     * Filled from the intent extra with the same key, which start writes. It is used to fetch the
     * cells and as the id when the header is saved.
     */
    @SimpleAutowire("id")
    private Long mBoxId;
    /**
     * Chooses the cell layout in bindCell, the list taken from the cell reply and the action for a
     * tap. "1" and "2" have their own cases, and any other value falls to the default one.
     */
    @SimpleAutowire("type")
    private String mBoxType;
    /**
     * Handed to the parent as the terminal type in onViewCreated.
     */
    @SimpleAutowire("message_type")
    private String mMessageType;
    /**
     * Shown as the place type once the box loads, and as a toast on creation.
     */
    @SimpleAutowire("type_name")
    private String mBoxTypeName;
    /**
     * Parsed with Long.valueOf when saving, unbinding a cell or picking a class, so it must hold a
     * decimal number.
     */
    @SimpleAutowire("school_id")
    private String mSchoolId;

    @SimpleAutowire("group_number")
    private String mGroupNumber;

    private BaseQuickAdapter<VLockerBoxAllotsResp.Allot, BaseViewHolder> mAdapter;
    private RecyclerView mRecyclerView;

    private TerminalRequestService mLogic;

    /**
     * Box header from the latest cell-list reply. It is null until that reply arrives, and the
     * remove button does nothing while it is null.
     */
    private VLockerBoxsResp.Box mBox;

    /**
     * Built on the first tap of an assigned cell in the default box type, then reused. It is
     * dismissed when the view is destroyed.
     */
    protected OptionPicker mOptionMenu;

    /**
     * Row of the last accepted tap. Only that row is redrawn after a single-cell reply.
     */
    private int mSelectedPosition;

    /**
     * Set only in onItemClick, before any request or picker that depends on it. It is the same
     * object the adapter holds, so edits made to it show up when its row is redrawn.
     */
    private VLockerBoxAllotsResp.Allot mSelectedAllot;

    /**
     * Shows the loading dialog and asks for the box's cells. The reply fills the header and the
     * grid in dispatchResponse. Called on creation, and again to refresh after a change.
     */
    private void requestTerminalInfo() {
        showLoadingMessage(R.string.loading_data);
        ensureHandler();
        mLogic.getBoxAllots(mBoxId, new WeakRefResponseListener(this));
    }


    public static void start(Fragment fragment, String schoolId, String groupNumber, String messageType, Long boxId, String boxName, String boxId1, int reqCode) {
        Intent intent = BaseFragment.newIntent(fragment.getActivity(), VLockerDetailsFragment.class);
        intent.putExtra("school_id", schoolId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("message_type", messageType);
        intent.putExtra("id", boxId);
        intent.putExtra("type_name", boxName);
        intent.putExtra("type", boxId1);
        fragment.startActivityForResult(intent, reqCode);
    }

    /**
     * Overridden with an empty body, so the parent's volume display does not run here; the volume
     * text is set from the box's total count in dispatchResponse instead.
     */
    @Override
    protected void showPlaceVolume(CategoryResp.Category volumeType, String volume) {

    }

    /**
     * Fills one grid cell. Type "1" shows the box number, plus the empty tip when boxStatus is
     * "0". Type "2" adds the assigned name and a warning-coloured tip when value is "0". Any other
     * type puts a cell with a non-empty group name on the title-bar colour in white text, and
     * shows the bind prompt otherwise. The method is static and reads only its arguments.
     */
    public static void bindCell(BaseViewHolder holder, VLockerBoxAllotsResp.Allot allot, String boxType) {
        String gName = allot.getGname();
        if ("1".equals(boxType)) {
            holder.setText(R.id.numberTextView, String.valueOf(allot.getBoxnum())).setTextColor(R.id.numberTextView, ResourceUtils.getColor(R.color.first_text_color));

            holder.setText(R.id.tipsTextView, "0".equals(allot.boxStatus) ? ResourceUtils.getString(R.string.empty) : "");
        } else if ("2".equals(boxType)) {
            holder.setText(R.id.numberTextView, String.valueOf(allot.getBoxnum())).setTextColor(R.id.numberTextView, ResourceUtils.getColor(R.color.first_text_color))
                    .setText(R.id.tipsTextView, "0".equals(allot.value) ? ResourceUtils.getString(R.string.nothing_equipment) : "")
            .setTextColor(R.id.tipsTextView, "0".equals(allot.value) ? ResourceUtils.getColor(R.color.text_warn) : ResourceUtils.getColor(R.color.first_text_color))
            .setText(R.id.userNameTextView, StringUtils.emptyIfNull(allot.name));
        } else {
            // Both branches set every text colour and the background, so a recycled view drawn
            // earlier in the other state does not keep its old look.
            if (StringUtils.isNotEmpty(gName)) {
                        holder.setText(R.id.numberTextView, gName).setTextColor(R.id.numberTextView, ResourceUtils.getColor(R.color.white));

                        holder.setText(R.id.userNameTextView, allot.getUname()).setTextColor(R.id.userNameTextView, ResourceUtils.getColor(R.color.white));

                        holder.setText(R.id.tipsTextView, R.string.crm_client_info_manager).setTextColor(R.id.tipsTextView, ResourceUtils.getColor(R.color.white));
                        holder.itemView.setBackgroundColor(ResourceUtils.getColor(R.color.bg_title_bar));
                    } else {
                        holder.setText(R.id.numberTextView, String.valueOf(allot.getBoxnum())).setTextColor(R.id.numberTextView, ResourceUtils.getColor(R.color.first_text_color));

                        holder.setText(R.id.userNameTextView, "").setTextColor(R.id.userNameTextView, ResourceUtils.getColor(R.color.first_text_color));

                        holder.setText(R.id.tipsTextView, R.string.band_touch_to_bind).setTextColor(R.id.tipsTextView, ResourceUtils.getColor(R.color.first_text_color));
                        holder.itemView.setBackgroundColor(ResourceUtils.getColor(R.color.white));
                    }
        }

        // Runs after the type branches so a read-only cell shows the read-only tip in place of any
        // tip set above. A null flag counts as writable.
        Boolean readOnly = allot.readonly;
        if (readOnly != null && readOnly) {
            holder.setText(R.id.tipsTextView, R.string.v_locker_read_only).setTextColor(R.id.tipsTextView, ResourceUtils.getColor(R.color.first_text_color));
        }
    }

    @Override
    public void onOptionSelected(OptionPicker view, OptionPicker.OptionItem item) {
        // Only the cell menu is handled here; any other picker goes to the parent.
        if (view == mOptionMenu) {
            int index = item.getId();
            switch (index) {
                // Item 0 sends no request.
                case 0:
                    break;

                // Unbinds the tapped cell: the selected allot gets the school id and status "d"
                // and is sent alone in a one-element list. It is edited in place, so the adapter's
                // row object already carries status "d" while the request runs.
                case 1: {
                    showLoadingMessage(R.string.submitting_data);
                    VLockerBoxAllotsResp allotsResp = new VLockerBoxAllotsResp();
                    List<VLockerBoxAllotsResp.Allot> allots = new ArrayList<>();
                    mSelectedAllot.setSchoolId(Long.valueOf(mSchoolId));
                    mSelectedAllot.setStatus("d");
                    allots.add(mSelectedAllot);

                    allotsResp.setAllots(allots);
                    mLogic.updateBoxAllots(allotsResp, new WeakRefResponseListener(this));
                }break;
            }
        } else {
            super.onOptionSelected(view, item);
        }
    }

    @Override
    protected void dispatchResponse(Response r) {

        // A reply can arrive after the fragment is detached, when getActivity returns null and the
        // views can no longer be used, so such a reply is dropped.
        if(!isAdded()) {
            return;
        }

        Object o = r.getData();
        int requestId = r.getRequestInfo().getRequestId();

        // Each reply is treated as a BaseResp. Code 1 means success; any other code, or no body,
        // closes the dialog and goes to the shared failure handler.
        BaseResp resp = (BaseResp) o;
        if (resp == null || resp.getCode() != 1) {
            dismissLoadingDialog();
            UIAction.handleFailure(this, getActivity(), r, 0);
            return;
        }

        switch (requestId) {

            // Both ids close the dialog and pass an empty intent to returnResult, so nothing more
            // happens on this screen for them.
            case 17411:
            case 17419: {
                dismissLoadingDialog();
                returnResult(new Intent());
            }return;

            // Cell-list reply: fills the inherited header fields from the box, then picks the cell
            // list that matches mBoxType.
            case 17412: {
                dismissLoadingDialog();
                VLockerBoxAllotsResp boxAllotsResp = (VLockerBoxAllotsResp) resp;
                mBox = boxAllotsResp.getBox();
                if (mBox != null) {
                    String name = mBox.getName();
                    String code = mBox.getBoxcode();
                    deviceNameEdit.setText(StringUtils.emptyIfNull(name));
                    serialNumEdit.setText(StringUtils.emptyIfNull(code));
                    macEdit.setText(StringUtils.emptyIfNull(mBox.macAddress));

                    placeTypeValue.setText(StringUtils.emptyIfNull(mBoxTypeName));
                    // selectedVolume and selectedPlace are set only in this branch. Saving from the title
                    // button reads both.
                    if (mBox.getTotalCount() != null) {
                        volumeValue.setText(ResourceUtils.formatString(R.string.smart_terminal_vlock_type, mBox.getTotalCount()));
                        selectedVolume = new CategoryResp.Category();
                        selectedVolume.setValue(String.valueOf(mBox.getTotalCount()));
                    }
                    // The place is rebuilt even when placeName is null, in which case its name
                    // becomes "". After a load with a box present, only a null total count keeps
                    // the save button from working.
                    bindPlaceValue.setText(StringUtils.emptyIfNull(mBox.placeName));
                    selectedPlace = new PlacesResp.Place();
                    selectedPlace.name = StringUtils.emptyIfNull(mBox.placeName);
                    selectedPlace.id = mBox.getPlaceId();
                }

                // Type "1" takes the deposit list, "2" the equipment list and "3" the general
                // list; any other value leaves the grid as it was.
                switch (mBoxType) {
                    case "1":
                        mAdapter.setNewData(boxAllotsResp.storageDepositAllots);
                        break;
                    case "2":
                        mAdapter.setNewData(boxAllotsResp.storageEquipmentAllots);
                        break;
                    case "3":
                        mAdapter.setNewData(boxAllotsResp.getAllots());
                        break;
                }
            }
            return;

            case 17417: {
                dismissLoadingDialog();
                // Flips the tapped cell's status locally instead of reloading: "0" becomes "1" and
                // any other value becomes "0". Only that row is then redrawn.
                mSelectedAllot.boxStatus = "0".equals(mSelectedAllot.boxStatus) ? "1" : "0";
                mAdapter.notifyItemChanged(mSelectedPosition);
            }
            return;

            case 17418: {
                dismissLoadingDialog();
                // Redraws only the tapped row, from the allot object the adapter shares with
                // mSelectedAllot; that object was edited before the request was sent.
                mAdapter.notifyItemChanged(mSelectedPosition);
            }
            return;

            case 17413: {
                dismissLoadingDialog();
                // Reloads the whole box instead of patching a single row.
                requestTerminalInfo();
            }
            return;

            default:
                break;
        }

        // Ids not handled above, and not returned early, go to the parent.
        super.dispatchResponse(r);
    }

    @Override
    protected void dispatchError(Response r) {
        dismissLoadingDialog();
        // An error reply that carries places still stores that list as the tag of both place
        // items; other errors only close the dialog.
        if (r.getData() instanceof PlacesResp) {
            PlacesResp resp = (PlacesResp) r.getData();
            bindPlaceItem.setTag(resp.places);
            schoolDoorNameItem.setTag(resp.places);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The parent sets up the unbind button; here it is relabelled to remove the whole box.
        setupUnbindButton();
        unbindButton.setText(R.string.smart_terminal_vlock_remove);
        // mLogic must exist before requestTerminalInfo uses it.
        mLogic = new TerminalRequestService(getAppContext());

        requestTerminalInfo();
        showShortToast(StringUtils.emptyIfNull(mBoxTypeName));

        // Shows the title-bar button whose click saves the header fields in onClick.
        ViewUtil.show(findViewInRoot(R.id.title_right_img_btn));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not OK go straight to the parent.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            // 294 comes back through the class and user pickers after a cell was assigned, and the
            // whole box is reloaded.
            case 294:
                requestTerminalInfo();
                break;

            // 295 is the equipment picker opened from onItemClick. Only the first category is
            // used: its id and name are copied onto the tapped cell, and a bind request carrying
            // that cell's code and number and the category id is sent. A null or empty JSON
            // string, or a list with no items, sends nothing.
            case 295: {
                String jsonData = data.getStringExtra("json_string");
                if (StringUtils.isNotEmpty(jsonData)) {
                    UserPreferences.refreshUserData(getActivity(), getCurrentUserId());

                    List<CategoryResp.Category> list = Utility.parseJsonList(jsonData, CategoryResp.Category.class);
                    if (Utility.hasItems(list)) {
                        CategoryResp.Category category = list.get(0);

                        mSelectedAllot.id = category.getId();
                        mSelectedAllot.name = category.getName();

                        VLockerBoxAllotsResp allotsResp = new VLockerBoxAllotsResp();
                        allotsResp.storageEquipmentAllot = new VLockerBoxAllotsResp.Allot();
                        allotsResp.storageEquipmentAllot.boxcode = mSelectedAllot.boxcode;
                        allotsResp.storageEquipmentAllot.boxnum = mSelectedAllot.boxnum;
                        allotsResp.storageEquipmentAllot.categoryId = category.getId();

                        showLoadingMessage(R.string.submitting_data);
                        mLogic.bindEquipmentAllot(allotsResp, new WeakRefResponseListener(this));
                    }
                }
            }
            break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reboot_btn: {
                break;
            }

            // The box can be removed only after it has loaded, and only when no cell has a user.
            case R.id.unbind_btn: {
                if (mBox == null)
                    return;

                // The check runs at once on this thread: blockingIterable walks the cell list, and
                // hasNext is true as soon as one cell has a non-null user id. For example, cells
                // with user ids null and 5 give true, which shows the remove-all tip instead of
                // removing.
                Observable.just(Observable.fromIterable(mAdapter.getData())
                        .filter(new Predicate<VLockerBoxAllotsResp.Allot>() {
                           @Override
                           public boolean test(VLockerBoxAllotsResp.Allot allot) {
                               return allot.getUserId() != null;
                           }
                       }).blockingIterable().iterator().hasNext())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean has) {
                                if (has != null && has.booleanValue()) {
                                    ToastUtils.show(VLockerDetailsFragment.this.getActivity(), R.string.smart_terminal_vlock_all_remove_tips);
                                } else {
                                    showLoadingMessage(R.string.submitting_data);
                                    // Removal is requested by sending the box itself with status
                                    // "d".
                                    mBox.setStatus("d");
                                    mLogic.removeBox(mBox, new WeakRefResponseListener(VLockerDetailsFragment.this));
                                }
                            }
                        });

                break;
            }

            case R.id.title_right_img_btn: {
                // Nothing is saved until a place and a volume are known.
                if (selectedPlace == null || selectedVolume == null)
                    return;

                // Sends a one-element box list built from the trimmed name and serial, the
                // autowired id and school, the chosen place id and the volume. The volume value
                // came from String.valueOf of the total count, so Long.valueOf reads it back.
                VLockerBoxsResp boxsResp = new VLockerBoxsResp();
                ArrayList<VLockerBoxsResp.Box> boxes = new ArrayList<>(1);
                boxsResp.setBoxes(boxes);

                VLockerBoxsResp.Box box = new VLockerBoxsResp.Box();
                box.setId(mBoxId);
                box.setName(deviceNameEdit.getText().toString().trim());
                box.setBoxcode(serialNumEdit.getText().toString().trim());
                box.setSchoolId(Long.valueOf(mSchoolId));
                box.setPlaceId(selectedPlace.id);
                box.setTotalCount(Long.valueOf(selectedVolume.getValue()));

                boxes.add(box);

                showLoadingMessage(R.string.submitting_data);
                mLogic.saveBoxes(boxsResp, new WeakRefResponseListener(this));
                break;
            }

            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The picker is dismissed along with the view so that it does not stay up over a destroyed
        // view.
        if (mOptionMenu != null) {
            mOptionMenu.dismiss();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The parent gets the group, terminal type and school before the grid is built.
        setGroupId(mGroupNumber);
        setTerminalType(mMessageType);
        setSchoolId(mSchoolId);

        mRecyclerView = (RecyclerView) findViewInRoot(R.id.recycle_view);
        ViewUtil.applyListStyle(mRecyclerView);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // Every row is bound through the static bindCell with the current mBoxType.
        mAdapter = new BaseQuickAdapter<VLockerBoxAllotsResp.Allot, BaseViewHolder>(R.layout.iten_vlocker_cell) {
            @Override
            protected void convert(BaseViewHolder helper, VLockerBoxAllotsResp.Allot item) {
                bindCell(helper, item, mBoxType);
            }
        };

        // 10 dp in pixels, used as the spacing for the two-column grid.
        int decoration = DensityUtil.dp2px(getActivity(), 10);

        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(2, decoration, false));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setNestedScrollingEnabled(false);
        mAdapter.setOnItemClickListener(this);

        // The reboot row is hidden; its button also does nothing in onClick.
        rebootButtonItem.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Read-only cells are refused before the selection changes, so mSelectedAllot and
        // mSelectedPosition keep the previous tap.
        VLockerBoxAllotsResp.Allot allot = mAdapter.getData().get(position);
        Boolean readonly = allot.readonly;
        if (readonly != null && readonly) {
            showShortToastResAlt(R.string.v_locker_read_only);
            return;
        }
        mSelectedAllot = allot;
        mSelectedPosition = position;

        switch (mBoxType) {
            // Type "1": asks the server to toggle the deposit cell, which is identified only by
            // its code and number. The loading dialog is shown after the call is made.
            case "1": {
                // 电子存包柜
                VLockerBoxAllotsResp allotsResp = new VLockerBoxAllotsResp();
                allotsResp.storageDepositAllot = new VLockerBoxAllotsResp.Allot();
                allotsResp.storageDepositAllot.setBoxcode(mSelectedAllot.boxcode);
                allotsResp.storageDepositAllot.setBoxnum(mSelectedAllot.boxnum);

                mLogic.toggleDepositBox(allotsResp, new WeakRefResponseListener(this));

                showLoadingMessage(R.string.submitting_data);
            }
            break;

            // Type "2": opens the equipment picker; its result comes back to onActivityResult
            // under request code 295.
            case "2": {
                Intent intent = EquipmentPicker.newIntent(getActivity(), "220",
                        mGroupNumber, 0, getString(R.string.select_equipment));
                startActivityForResult(intent, 295);
            }
            break;

            // Any other type: a cell without a user goes to class selection, whose result 294
            // reloads the box. A cell with a user opens the option menu instead.
            default:{
                if (mSelectedAllot.getUserId() == null) {
                    // 选择班级
                    VLockerSelectClassFragment.start(this, mSchoolId, mSelectedAllot, 294);
                } else {
                    // The menu is built once and reused, and it is shown only when not already
                    // visible, so repeated taps do not stack it.
                    if (mOptionMenu == null) {
                        mOptionMenu = new OptionPicker(getActivity());
                        mOptionMenu.addItem(0, R.string.smart_terminal_vlock_open_lock);
                        mOptionMenu.addItem(1, R.string.unbind_name);
                        mOptionMenu.setOnItemSelectedListener(this);
                    }
                    if (!mOptionMenu.isShowing()) {
                        mOptionMenu.show();
                    }
                }
            }
            break;
        }
    }
}
