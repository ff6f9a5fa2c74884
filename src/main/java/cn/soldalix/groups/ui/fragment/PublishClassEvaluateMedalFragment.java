/*
 * Lets the user pick up to three medals for a group and send them as a message to the group
 * members passed in the arguments. onCreate reads the arguments. Once the activity exists,
 * popBackStackSelf loads the medal list from the cache, or requests it so that it arrives in
 * dispatchResponse. refreshMedals then shows either the empty view or the list through
 * MedalGridAdapter. Taps in the grid flip each MedalItem's checked flag and the shared
 * selectedCount. submitEvaluation gathers the checked items, builds and sends the Message, and the
 * 1027 response broadcasts two refresh/close intents and closes the fragment.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DataRequest;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.MedalListData;
import cn.soldalix.groups.logic.transport.data.MedalListData.MedalItem;
import cn.soldalix.groups.logic.transport.data.MedalListData.MedalSubmitInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MessageReceiver;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.membergrid.FlaggedMemberProvider;
import cn.soldalix.groups.ui.view.membergrid.MemberGridExtGridView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader2;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

@FragmentName("PublishClassEvaluateMedal")
public class PublishClassEvaluateMedalFragment extends BaseResponseFragment
		implements View.OnClickListener {

	private MemberGridExtGridView memberGridView;
	/**
	 * Set in onViewCreated and used by the adapter to inflate item views, so it is null until the
	 * view exists.
	 */
	private Context activity;
	private List<MedalItem> medals;
	private View emptyView;
	protected String groupNumber;
	// 选中的勋章数量
	private int selectedCount;
	/**
	 * Parsed from the "json_string" argument. It stays null when that argument is missing or
	 * empty, and then the message goes out with no receivers.
	 */
	protected List<GroupRelationInfo> groupRelations;
	private String msgId;
	private String messageType;
	private String contentText;
	private String status;
	/**
	 * Replaced with a new list on every submit, so repeated submits do not pile up ids.
	 */
	private List<String> selectedMemberIds=new ArrayList<String>();

	public PublishClassEvaluateMedalFragment() {
		selectedCount = 0;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires arguments to have been set; every key is read from this bundle.
		Bundle args = getArguments();
		if (args.containsKey("group_id")) {
			args.getString("group_id");
		}

		if (args.containsKey("group_number")) {
			groupNumber = args.getString("group_number");
		}

		if (args.containsKey("group_name")) {
			args.getString("group_name");
		}

		if (args.containsKey("message_type")) {
			messageType = args.getString("message_type");
		}

		msgId = args.getString("msg_id");
		contentText = args.getString("content_text");
		
		status = args.getString("status");

		if (args.containsKey("json_string")) {
			String jsonString = args.getString("json_string");
			// Returning here only skips the parse, since it is the last step.
			if (StringUtils.isEmpty(jsonString)) {
				return;
			}
			groupRelations = Utility.parseList(jsonString, GroupRelationInfo.class);
		}
	}

	@Nullable
	@Override
	protected View createContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = View.inflate(getActivity(),
				R.layout.publish_class_medal, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Cached so the inner adapter can inflate item layouts.
		activity = getActivity();
		UIAction.setTitle(this, R.string.publish_evaluate_title);

		UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
		UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
		
		memberGridView =  (MemberGridExtGridView)view.findViewById(R.id.grid_view);
		emptyView = view.findViewById(R.id.empty_view);
		// Tapping the empty view runs the medal load again.
		emptyView.setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ensureHandler();
		// Loading starts here, after onViewCreated, because refreshMedals touches emptyView and
		// memberGridView.
		popBackStackSelf();

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (R.id.title_left_img_btn == id) {
			closeSelf();
		} else if (R.id.title_right_img_btn == id) {
			submitEvaluation();
		} else if (R.id.empty_view == id) {
			popBackStackSelf();
		}
	}

	@Override
	protected void dispatchResponse(Response response) {
		
		int requestId = response.getRequestInfo().getRequestId();
		if(requestId == 1317){//勋章获取
			
			MedalListData receiver = (MedalListData) response.getData();
			// On a failed or null result the error is shown, but refreshMedals still runs. Medals
			// then keeps its previous value; if that is null, the empty view appears and can be
			// tapped to retry.
			if (receiver == null || receiver.getCode() != 1) {
				
				UIAction.showResponseError(this, getActivity(), response, 0);
				refreshMedals();
			 
			} else {
				// A response without medal data leaves medals unchanged before the refresh.
				if (receiver.getMedalData()!=null) {
					medals = receiver.getMedalData().getMedals();
				}
			 
				refreshMedals();
			}
		}else if(requestId==1027){
			// Closes the loading dialog opened by submitEvaluation, even if the call failed.
			dismissLoadingDialog();
			BaseResp resp = (MessageListResp) response.getData();
			if (resp == null || resp.getCode() != 1) {
				UIAction.showResponseError(this, getActivity(), response, 0);
				return;
			}
			// Two local broadcasts go out before closing: one to refresh the message list and one
			// to close the member-selection screen.
			Intent intent = new Intent();
			intent.setAction("com.cmcc.smartschool.action.REFRESH_MESSAGE_LIST");
			LocalBroadcastManager.getInstance(getActivity())
					.sendBroadcast(intent);
			intent = new Intent();
			intent.setAction("com.cmcc.smartschool.action.CLOSE_SELECT_MEMBERS_FRAGMENT");
			LocalBroadcastManager.getInstance(getActivity())
					.sendBroadcast(intent);
			closeSelf();

		}else{
			super.dispatchResponse(response);
		}
	}
	/***
	 * 刷新视图
	 */
	private void refreshMedals() {
		
		if (medals == null || medals.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
			// A new adapter is built on each refresh over the same list object, so checked flags
			// held in the items carry over.
			memberGridView.setMembers(new MedalGridAdapter(medals));
		}
		
	}

	protected void popBackStackSelf() {
		String requestJson = null;
		// The cache key is a request JSON built from the user, group number and "1107". A cached
		// result with medal data is shown at once; otherwise a network request is made and its
		// result arrives through dispatchResponse.
		String userId = getCurrentUserId();
		
		// 获取勋章列表，先读缓存，没有缓存再请求
		requestJson = DataRequest.createRequestJson(userId, groupNumber, null, "1107", null, null,
			null, null);
		MedalListData response = Utility.fromCache(
				getActivity(), getCurrentUserId(), requestJson, MedalListData.class);
		if (response != null && null != response.getMedalData()) {
			medals = response.getMedalData().getMedals();
			refreshMedals();
		} else {
			new DataRequest(getActivity().getApplicationContext()).requestData(
					userId, "1107", groupNumber, new WeakRefResponseListener(this));
		}
	}

	/**
	 * Checked state lives in each MedalItem rather than in the item views, so it survives view
	 * recycling. The list is the fragment's medals object, which submitEvaluation later reads.
	 */
	public class MedalGridAdapter extends FlaggedMemberProvider {
		private List<MedalItem> medals;

		public MedalGridAdapter(List<MedalItem> medals) {
			this.medals = medals;
		}

		@Override
		public MedalItem getItem(int position) {
			return medals.get(position);
		}

		@Override
		public int getCount() {
			// A null list shows as an empty grid.
			return medals == null ? 0 : medals.size();
		}

		@Override
		public View createItemView(View convertView, LayoutInflater inflater, ViewGroup parent,
				final int position) {
			ViewHolder holder = null;
			// Inflates and caches child views in a ViewHolder only when there is no recycled view
			// to reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_evalucate, parent, false);
				holder = new ViewHolder();
				holder.background = convertView.findViewById(R.id.bg);
				holder.nameView = (TextView) convertView.findViewById(R.id.name);
				holder.checkbox = (ImageView) convertView.findViewById(R.id.checkbox);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final MedalItem item = medals.get(position);
			holder.nameView.setText(item.getName()+ item.getStatus());
			ImageLoader2.display(holder.icon, item.getIcon());
			// A status containing "+" (for example "+2") picks bg_radius; an empty status or one
			// without "+" picks bg_red_radius.
			if (!StringUtils.isEmpty(item.getStatus()) && item.getStatus().contains("+")) {
				holder.background.setBackgroundResource(R.drawable.bg_radius);
			} else {
				holder.background.setBackgroundResource(R.drawable.bg_red_radius);
			}

			// Visibility is set in both branches because a recycled view may still show the
			// previous item's checkbox.
			if (item.isChecked()) {
				holder.checkbox.setVisibility(View.VISIBLE);
			}
			else {
				holder.checkbox.setVisibility(View.GONE);
			}
			// A final copy is needed for capture by the anonymous listener; a new listener
			// replaces the old one on every bind.
			final ViewHolder clickHolder = holder;
			holder.background.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (item.isChecked()) {
						clickHolder.checkbox.setVisibility(View.GONE);
						medals.get(position).setChecked(false);
						selectedCount--;
					}
					else {
						// Caps selection at three: with three checked, a fourth tap only shows the
						// toast and leaves that item unchecked.
						if (selectedCount >= 3) {
							showToast(String.format(getString(R.string.publish_evaluate_max_count_tip), 3));
						} else {
							clickHolder.checkbox.setVisibility(View.VISIBLE);
							medals.get(position).setChecked(true);
							selectedCount++;
						}
					}
				}
			});

			return convertView;
		}
 
		class ViewHolder {
			ImageView icon;
			TextView nameView;
			ImageView checkbox;
			View background;
		}
	}

	protected void submitEvaluation() {

		List<MedalItem> selectItems = new ArrayList<MedalItem>();
		// Without a loaded list, nothing happens; with a list but no checked item, a toast is
		// shown instead.
		if (medals == null) {
			return;
		}

		for (MedalItem member : medals) {
			if (member.isChecked()) {
				selectItems.add(member);
			}
		}
		if (selectItems.size() == 0) {
			showShortToastResAlt(R.string.publish_evaluate_err_empty_selected_medal);
			return;
		}

		Message message = new Message();
		// Defaults are filled first, and the fields below overwrite them.
		Utility.initMessage(message);
		//类型
		message.setType(messageType);
		
		message.setMsgType("1");
		//群id
		message.setGroupId(groupNumber);
		
		message.setContent(contentText);
		// Long.valueOf throws if the "msg_id" argument is null or not numeric.
		message.setId(Long.valueOf(msgId));
		
		message.setStatus(status);
		List<MessageReceiver> receivers = new ArrayList<MessageReceiver>();
		selectedMemberIds = new ArrayList<String>();
		if (groupRelations != null && !groupRelations.isEmpty()) {

			MessageReceiver receiver;
			for (GroupRelationInfo r : groupRelations) {
				receiver = new MessageReceiver();
				// Each group relation becomes a receiver of type "1"; the user type is copied only
				// when it is non-empty.
				receiver.setUserId(r.getUserIdAsLong());
				receiver.setName(r.getName());
				receiver.setReceiverType("1");
				if (!StringUtils.isEmpty(r.getUserType())) {
					receiver.setUserType(r.getUserType());
				}
				receivers.add(receiver);
				selectedMemberIds.add(r.getUserId());
			}
		}
		
		//接收人id
		message.setToUsers(receivers);
		message.setNotify(selectedMemberIds);
		
		
		message.setRefId(MessageService.newRefId());
		
		//选中的第一个勋章
		MedalItem selectItem=selectItems.get(0);
		
		MedalSubmitInfo info=new MedalSubmitInfo();
		info.setMedalId(selectItem.getId());
		info.setMedalName(selectItem.getName());
		info.setIcon(selectItem.getIcon());
		info.setSuffix(selectItem.getSuffix());
		info.setNumber(selectItem.getNumber());
		info.setStatus(selectItem.getStatus());
		//选中的所有勋章
		info.setMedals(selectItems);
		message.setExtension(info.toJson());

		showLoading(getString(R.string.submitting_data), true);

		MessageService messageService = MessageService.getInstance(getActivity().getApplicationContext());
		// The WeakRefResponseListener routes the result back to dispatchResponse.
		messageService.sendMessage(message, getCurrentUserId(), 3, new WeakRefResponseListener(this),
				ContentUris2.GroupMembersUri.CONTENT_URI);
 
	}

}
