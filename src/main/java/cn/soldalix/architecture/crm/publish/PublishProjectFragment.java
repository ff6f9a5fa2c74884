/*
 * Provides the form for publishing a CRM project message, or for editing one when the arguments
 * carry a message id. Each field is filled in one of three ways: by a child screen opened from
 * onClick and read back in onActivityResult under the same request code, by an inline picker, or
 * by typing. The chosen values are kept in fields until buildMessage checks them on save and packs
 * them into a ProjectInfo JSON extension on the message. In edit mode, sendMessage updates the
 * existing message instead of sending a new one, and dispatchResponse closes the form once the
 * reply succeeds. The views and pickers are bound in onViewCreated, so the click and picker
 * callbacks rely on that having run first.
 */
package cn.soldalix.architecture.crm.publish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.transport.data.AgentData;
import cn.soldalix.groups.logic.transport.data.ApprovalScheme;
import cn.soldalix.groups.logic.transport.data.BorrowedGoodsData;
import cn.soldalix.groups.logic.transport.data.CrmClientInfoResp;
import cn.soldalix.groups.logic.transport.data.GroupBaseInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfoResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.EditCRMClientInfoField;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.ui.view.OptionPicker;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.DatePicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 发布项目消息
 */
@FragmentName("PublishProjectFragment")
public class PublishProjectFragment extends PublishMessageFragment implements PickerBase.PickerListener {

	protected TextView clientText;
	protected TextView principleText;
	protected TextView agentText;
	protected TextView moneyText;
	protected TextView dateText;
    protected TextView bidsText;
    protected TextView stateText;
	protected EditText projectNameEdit;

	protected DateHourPicker dateHourPicker;
	protected OptionPicker choicePicker;
	private DatePicker planPicker;
	/**
	 * Stays null until the user picks in the bids dialog, then holds the chosen option id
	 * directly: 1 means yes and 2 means no. A save is rejected while it is still null.
	 */
	protected Integer needBid;
	/**
	 * Copied into the project scheme only when it is non-null.
	 */
	protected Long relationId;
    /**
     * Read from the "msg_id" argument. When it is non-empty, the fragment is in edit mode: the
     * title changes, sending becomes an update, and the default principal is not filled in.
     */
    protected String msgId;
	/**
	 * The ids and display text returned from the request-309 field editor. progressDesc is the
	 * value that is required on save.
	 */
	protected String progress;
	protected String progressDesc;
	/**
	 * The ids and display text returned from the request-308 field editor. powerDesc is the value
	 * that is required on save.
	 */
	protected String categoryId;
	protected String powerDesc;
	protected TextView powerText;
    protected TextView planText;

	/**
	 * Set only by the plan picker's confirm. It is optional and is formatted into the scheme only
	 * when it is non-null.
	 */
	public Date deliveryDate;
	protected GroupRelationInfo userInfo;
	protected CrmClientInfoResp.ClientInfo clientInfo;
	protected AgentData.AgentInfo agent;
	/**
	 * Starts as the current time in onViewCreated. onConfirm replaces it only with a date no
	 * earlier than the start of today.
	 */
	protected Date pickedDate;
	/**
	 * Parsed from the request-307 result. It is also serialized and sent back to the money-items
	 * screen, so reopening that screen shows the items picked before.
	 */
	protected BorrowedGoodsData budget;
	private OptionPicker bidsDialog;

    /**
     * Serializes the current budget, or passes null when none has been picked, and opens the
     * money-items screen; the result comes back to case 307 in onActivityResult.
     */
    private void exitDeleteMode() {
        String goodsResult = budget != null ? budget.toJson() : null;

        Intent intent = NormalActivity.moneyItemsIntent(getActivity(), getGroupNumber(), goodsResult, getString(R.string.crm_project_money));
        startActivityForResult(intent, 307);
    }

	/**
	 * Builds the yes/no picker on the first call and reuses it on later calls. The selected option
	 * id is stored unchanged in needBid, and the matching label is shown in bidsText.
	 */
	private void focusAndShowInput() {
		if (bidsDialog == null) {
			bidsDialog = new OptionPicker(getActivity());
			bidsDialog.addOption(1, getString(R.string.yes));
			bidsDialog.addOption(2, getString(R.string.no));
			bidsDialog.setOnOptionSelectedListener(new OptionPicker.OnOptionSelectedListener() {
				@Override
				public void onOptionSelected(OptionPicker picker, OptionPicker.OptionItem optionItem) {
					switch (optionItem.getId()) {
						case 1:
							bidsText.setText(getString(R.string.yes));
							needBid = 1;
							break;
						case 2:
							bidsText.setText(getString(R.string.no));
							needBid = 2;
							break;
						default:
							break;
					}
				}
			});
		}
		if (bidsDialog != null) {
			bidsDialog.show();
		}
	}


	@Override
	protected int getLayoutId() {
		return R.layout.publish_project_message;
	}

	@Override
	protected boolean hasContent() {
		// Counts as content when a client is chosen or the trimmed project name is non-empty, on
		// top of the base check; for example, typing only a name is enough to make this true.
		return clientInfo != null || !StringUtils.isEmpty(projectNameEdit.getText().toString().trim()) || super.hasContent();
	}

	@Override
	protected boolean hasChapterInfo() {
		return true;
	}

	@Override
	protected void addRecommendCheckBox(View view) {
	}

	@Override
	protected boolean isAdjustResize() {
		return false;
	}

	@Override
	protected int getEmptyErrorResId() {
		return R.string.publish_project_text_empty;
	}

	@Override
	protected int getHintResId() {
		return R.string.publish_project_text_hint;
	}

	@Override
	protected boolean isBlankContentAllowed() {
		return true;
	}

	@Override
	protected Message buildMessage(boolean isSave) {
		// Validation applies only when isSave is true. The fields are checked in this order, and
		// the first failing one decides the toast: name, principal, client, budget items, contract
		// nature, bids, then status.
		String projectName = projectNameEdit.getText().toString().trim();

		boolean valid = true;
		int tipsId = 0;
		int formatId = R.string.please_select_fmt_toast;
		if (isSave && StringUtils.isEmpty(projectName)) {
			// An empty name uses the input-style format string; every other failed check keeps the
			// select-style format, filled in with the label named by tipsId.
			formatId = R.string.hint_input_what;
			tipsId = R.string.crm_project_name;
			valid = false;
		} else if (isSave && userInfo == null) {
			tipsId = R.string.crm_project_principle;
			valid = false;
		} else if (isSave && clientInfo == null) {
			tipsId = R.string.publish_sign_client;
			valid = false;
		} else if (isSave && (budget == null || budget.getItems() == null || budget.getItems().isEmpty())) {
			tipsId = R.string.crm_project_money;
			valid = false;
		} else if (isSave && StringUtils.isEmpty(powerDesc)) {
			tipsId = R.string.crm_client_info_v1p1_power;
			valid = false;
		} else if (isSave && needBid == null) {
			tipsId = R.string.crm_project_need_bids;
			valid = false;
		} else if (isSave && StringUtils.isEmpty(progressDesc)) {
			tipsId = R.string.crm_project_state;
			valid = false;
		}

		if (valid) {
			// The base class builds the message first, and a null result from it ends the build
			// here.
			Message msg = super.buildMessage(isSave);
			if (msg == null) {
				return null;
			}
			// The typed text is saved before the message content is cleared, so the text travels
			// only inside the scheme's content field.
			String content = msg.getContent();
            msg.setGroupNumber(getGroupNumber());
            Utility.prepareMessage(msg);
			msg.setLocalId(MessageService.generateLocalId());
			applyRecipientInfo(msg);
			msg.setContent((String) null);

			ApprovalScheme.ProjectInfo scheme = new ApprovalScheme.ProjectInfo();
			if (relationId != null) {
				scheme.setRelationId(relationId);
			}
			// Converts the numeric client id to a string and keeps null as null.
			scheme.setClientId(clientInfo.getId() == null ? null : String.valueOf(clientInfo.getId()));
			scheme.setClientName(clientInfo.getName());
			if (agent != null) {
				scheme.agentId = agent.getId();
				scheme.agentName = agent.getName();
			}
			// pickedDate is set in onViewCreated, so the project date is always present.
			scheme.setProjectDate(DateUtils.formatDate(getActivity(), pickedDate));
			if (deliveryDate != null) {
				scheme.deliveryDate = DateUtils.formatDate(getActivity(), deliveryDate);
			}
			scheme.setProjectName(projectName);
			scheme.userId = userInfo.getUserId();
			scheme.userName = userInfo.getName();
            // The save check above guarantees that the budget item list is non-empty.
            scheme.setMoneyItems(budget.getItems());
			scheme.setContent(content);
			scheme.setCategoryId(categoryId);
			scheme.powerDesc = powerDesc;
			scheme.isNeedBid = needBid;
			scheme.progress = progress;
			scheme.progressDesc = progressDesc;
            if (!StringUtils.isEmpty(msgId)) {
                // Long.parseLong throws NumberFormatException if the message id text is not a
                // valid long.
                msg.setMsgId(Long.parseLong(msgId));
            }

			// All the project fields reach the server as this JSON extension on a message of a
			// fixed type.
			msg.setExtension(scheme.toJson());
			msg.setType("108501");
			return msg;
		} else {
			showShortToast(getFormattedString(formatId, tipsId));
			return null;
		}
	}

	@Override
	protected void sendMessage() {
        // In edit mode, the pending message is updated through MessageService through a
        // weak-reference listener, so the reply arrives in dispatchResponse; the return skips the
        // base send.
        if (!StringUtils.isEmpty(msgId)) {
            MessageService ms = MessageService.getInstance(getActivity().getApplicationContext());
            ms.updateMessage(pendingMessage, getCurrentUserId(),
                    1, new WeakRefResponseListener(this), MessageService.getMessageUri(groupNumber));
            return;
        }
		super.sendMessage();
	}

	@Override
	public void onCancel() {
		dateHourPicker.hide();
	}

	@Override
	public void onConfirm() {
		// Rejects any date before the start of today and leaves the picker open after showing a
		// toast. For example, yesterday is refused, while any time today is accepted.
		Date date = dateHourPicker.getDate();
		if (date.before(DateUtils.getDayStart(new Date()))) {
			showShortToastResAlt(R.string.crm_project_before_date);
		} else {
			pickedDate = date;
			dateText.setText(DateUtils.formatDisplayDate(getActivity(), pickedDate));
			dateHourPicker.hide();
		}
	}

	@Override
	public void onPickerShow(int visibility) {
		// Dismisses the date picker whenever the base picker is shown, so the two never overlap.
		super.onPickerShow(visibility);
		if (dateHourPicker != null) {
			dateHourPicker.dismiss();
		}
	}

	@Override
	protected void dispatchResponse(Response response) {
		int requestId = response.getRequestInfo().getRequestId();
        // Both request ids close the loading dialog and, on code 1, return an empty result Intent.
        // Only 1027 also sends the local "is_from_project" broadcast first.
        if (requestId == 1026 || requestId == 1027) {
            dismissLoadingDialog();
            MessageListResp resp = (MessageListResp) response.getData();
            if (resp != null && resp.getCode() == 1) {
                if (requestId == 1027) {
                    // 发送广播
                    Intent intent = new Intent("is_from_project");
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                }

                returnResult(new Intent());
            } else {
                UIAction.handleResponseError(this, getActivity(), response, 0);
            }
		} else if (requestId == 3847) {
			dismissLoadingDialog();
			GroupInfoResp resp = (GroupInfoResp) response.getData();
			if (resp != null && resp.getCode() == 1) {
				List<GroupInfo> data = resp.getGroupInfos();
				if (Utility.isEmpty(data)) {
					return;
				}
				GroupBaseInfo info = data.get(0);
				Intent intent = NormalActivity.groupDetailIntent(getActivity(), String.valueOf(info.getId()), info.getNumber(), info.getName(), groupNumber);
				startActivity(intent);
			} else {
				UIAction.handleResponseError(this, getActivity(), response, 0);
			}
		} else {
			super.dispatchResponse(response);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// In create mode, the principal defaults to the current user's member record in this
		// group. If no record is found, the principal stays unset and a save will ask for it.
		if (StringUtils.isEmpty(msgId)) {
            String currentUserId = getCurrentUserId();
            ContentHelper.GroupMember member = ContentHelper.GroupMember.query(getActivity(), groupNumber, currentUserId, currentUserId);
            if (member == null) {
                return;
            }
            GroupRelationInfo info = new GroupRelationInfo();
            info.setUserId(member.getUserId());
            info.setId(member.getId());
            info.setName(member.getName());
            info.setAvatar(member.getAvatar());
            userInfo = info;
            principleText.setText(member.getName());
        }
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that arrive after the fragment is detached are ignored, because the views and
		// the activity can no longer be used.
		if (!isAdded()) {
			return;
		}
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				// Parses the agent JSON. An empty or unparsable result leaves the earlier agent
				// and its label as they were.
				case 210: {
					String result = data.getStringExtra("text");
					if (StringUtils.isEmpty(result)) {
						return;
					}
					agent = AgentData.AgentInfo.fromJson(result);
					if (agent == null) {
						return;
					}
					agentText.setText(StringUtils.nullToEmpty(agent.getName()));
					break;
				}
				case 306: {
					if (data == null) {
						return;
					}
					String result = data.getStringExtra("text");
					if (StringUtils.isEmpty(result)) {
						return;
					}
					// A parse failure keeps the earlier client, so a bad result never clears a
					// valid choice.
					CrmClientInfoResp.ClientInfo info = CrmClientInfoResp.ClientInfo.fromJson(result);
					if (info == null) {
						return;
					}
					clientInfo = info;
					clientText.setText(StringUtils.nullToEmpty(info.getName()));
					break;
				}
				case 307: {
					if (data == null) {
						return;
					}
					String result = data.getStringExtra("text");
					if (StringUtils.isEmpty(result)) {
						return;
					}
					BorrowedGoodsData goodsData = BorrowedGoodsData.fromJson(result);
					if (goodsData == null) {
						return;
					}
					budget = goodsData;
					// The total is converted through a double into BigDecimal and shown as plain
					// text; for example, a total of 12.5 displays as "12.5".
					BigDecimal total = new BigDecimal("0");
					total = total.add(BigDecimal.valueOf(budget.getTotal().doubleValue()));
					moneyText.setText(String.valueOf(total));
					break;
				}
				case 211: {
					if (data == null) {
						return;
					}
					String result = data.getStringExtra("text");
					if (StringUtils.isEmpty(result)) {
						return;
					}
					// The chosen member replaces the principal, and its user id is what
					// buildMessage sends.
					GroupRelationInfo info = GroupRelationInfo.fromJson(result);
					if (info == null) {
						return;
					}
					userInfo = info;
					principleText.setText(info.getName());
					break;
				}
				// Both field editors return a name and an id in the same extras: 309 fills the
				// project status, and 308 fills the contract nature.
				case 308:
				case 309: {
					String values = data.getStringExtra("category_name");
					String ids = data.getStringExtra("category_id");
					if (requestCode == 309) {
						progress = ids;
						progressDesc = values;
						stateText.setText(StringUtils.nullToEmpty(progressDesc));
					} else {
						categoryId = ids;
						powerDesc = values;
						powerText.setText(StringUtils.nullToEmpty(powerDesc));
					}
					return;
				}
				default:
					super.onActivityResult(requestCode, resultCode, data);
					break;
			}
		} else {
			// Results other than RESULT_OK are left to the base class.
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	@Override
	public void onClick(View v) {
		// Hides both pickers before handling any click, so at most one picker is visible. Items
		// that open a screen set an intent and a request code and fall through to
		// startActivityForResult; picker items and unknown ids return early.
		if (dateHourPicker != null) {
			dateHourPicker.hide();
		}
		if (planPicker != null) {
			planPicker.hide();
		}
		Intent intent = null;
		int requestCode = 0;
		int id = v.getId();
		if (id == R.id.crm_client_item) {//签约客户
			intent = NormalActivity.selectClientIntent(getActivity(), getGroupNumber(), getGroupName());
			requestCode = 306;
		} else if (id == R.id.crm_project_principle) {//负责人
			// Passes the current principal's user id as preselected, or null when there is no
			// principal yet.
			ArrayList<String> selectedIds = null;
			if (userInfo != null) {
				selectedIds = new ArrayList<String>();
				selectedIds.add(userInfo.getUserId());
			}
			intent = GroupMembers.selectMembersIntent(getActivity(), String.valueOf(groupId), groupNumber, groupName, false, null, selectedIds);
			requestCode = 211;
		} else if (id == R.id.crm_agent_item) {//渠道
			intent = NormalActivity.selectAgentIntent(getActivity(), groupNumber, 2);
			requestCode = 210;
        } else if (id == R.id.crm_project_money_item) {//预算金额
            exitDeleteMode();
            return;
		} else if (id == R.id.crm_project_date_item) {
			dateHourPicker.show();
			return;
		} else if (id == R.id.crm_project_power_item) {//合同性质
			String humanResource = getString(R.string.crm_client_info_v1p1_power);

			intent = EditCRMClientInfoField.editFieldIntent(getActivity(), "53", groupNumber,
					false, humanResource, null);

			requestCode = 308;
		} else if (id == R.id.crm_project_state_item) {// 项目状态
			String humanResource = getString(R.string.crm_project_state);

			intent = EditCRMClientInfoField.editFieldIntent(getActivity(), "166", groupNumber,
					false, humanResource, null);

			requestCode = 309;
		} else if (id == R.id.crm_project_bids_item) { //是否需要投标
			focusAndShowInput();
			return;
		} else if (id == R.id.crm_project_plan_item) {//选择计划交付时间
			planPicker.show();
			return;
		} else {
			super.onClick(v);
			return;
		}
		startActivityForResult(intent, requestCode);
	}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the fragment to be created with arguments; with none, getArguments returns null
        // and the next line throws.
        Bundle bundle = getArguments();
        msgId = bundle.getString("msg_id");
        bundle.getString("text");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title shows "new" in create mode and the formatted edit title when a message id is
        // present.
        if (StringUtils.isEmpty(msgId)) {
            UIAction.setTitle(this, R.string.crm_new_project_title);
        } else {
            UIAction.setTitleText(this, getFormattedString(R.string.edit_fmt, R.string.crm_project_title));
        }
        View clientItem = view.findViewById(R.id.crm_client_item);
        clientItem.setOnClickListener(this);
        clientText = (TextView) clientItem.findViewById(R.id.value);
        UIAction.setItemLabel(clientItem, R.string.publish_sign_client);
        UIAction.setItemHint(clientItem, R.string.hint_should);

        projectNameEdit = (EditText) view.findViewById(R.id.crm_project_name);
        principleText = UIAction.setupTextItem(view, R.id.crm_project_principle, R.string.crm_project_principle, this, false);

        agentText = UIAction.setupTextItem(view, R.id.crm_agent_item, R.string.crm_client_info_v1p1_channel, this, true);
        moneyText = UIAction.setupTextItem(view, R.id.crm_project_money_item, R.string.crm_project_money, this, false);
        dateText = UIAction.setupTextItem(view, R.id.crm_project_date_item, R.string.crm_project_date, this, false);
        bidsText = UIAction.setupTextItem(view, R.id.crm_project_bids_item, R.string.crm_project_need_bids, this, false);
        stateText = UIAction.setupTextItem(view, R.id.crm_project_state_item, R.string.crm_project_state, this, false);

        dateHourPicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        // The project date defaults to now, so a save never finds it missing.
        pickedDate = new Date();
        dateHourPicker.setDate(pickedDate);
        // Only day precision is picked here; the date is later checked against the start of today.
        dateHourPicker.setHourEnabled(false);
        dateHourPicker.setPickerEventListener(this);

        dateText.setText(DateUtils.formatDisplayDate(getActivity(), pickedDate));

        // 隐藏布局
        view.findViewById(R.id.at).setVisibility(View.GONE);
        view.findViewById(R.id.tag).setVisibility(View.GONE);
        view.findViewById(R.id.visual_range).setVisibility(View.GONE);
        view.findViewById(R.id.record).setVisibility(View.GONE);
        view.findViewById(R.id.file).setVisibility(View.GONE);

        powerText = UIAction.setupTextItem(view, R.id.crm_project_power_item,R.string.crm_client_info_v1p1_power, this, false);
        planText = UIAction.setupTextItem(view, R.id.crm_project_plan_item, R.string.crm_contract_plan, this, false);
        // The plan picker starts hidden, allows future dates, and has its own listener. The
        // fragment's listener methods belong only to dateHourPicker.
        planPicker = (DatePicker) view.findViewById(R.id.date_picker_ymd);
        planPicker.hide();
        planPicker.setDate(new Date());
        planPicker.setSelectFutureEnabled(true);
        planPicker.setPickerEventListener(new PickerBase.PickerListener() {
            @Override
            public void onConfirm() {
                deliveryDate = planPicker.getDate();
                planText.setText(DateUtils.formatDisplayDate(getActivity(), deliveryDate));
                planPicker.hide();
            }

            @Override
            public void onCancel() {
                planPicker.hide();
            }
        });
    }
}
