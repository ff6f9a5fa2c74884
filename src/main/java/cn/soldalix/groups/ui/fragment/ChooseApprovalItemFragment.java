/*
 * Lets the user pick one approval item category, name it and, for the category whose extension is
 * "6", enter numbered options, then returns the result as JSON. onActivityCreated parses any
 * existing category from the "text" argument, adds the name header, shows cached categories at
 * once and sends a request. The reply arrives in dispatchResponse, and both the cached and the
 * fresh data go through applyCategories. Option rows are extra Category objects kept both in the
 * adapter list and in their category's options list. The touch listener, onItemClick and
 * applyCategories always add to both lists together.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DataRequest;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.SelectManagerAdapter;
import cn.soldalix.groups.ui.fragment.BaseListFragment3;
import cn.soldalix.groups.ui.view.GroupMemberItemViews;
import cn.soldalix.groups.utils.FragmentListFactory;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.SimpleTextWatcher;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@FragmentName("ChooseApprovalItemFragment")
public class ChooseApprovalItemFragment extends BaseListFragment3 implements SelectManagerAdapter.OnItemBindListener {

	private SelectAdapter adapter;

	/**
	 * Holds at most one extension: onItemClick clears it before adding, and onBindItem compares
	 * only its first entry.
	 */
	private List<String> selectedExtensions;
	/**
	 * The category that saveItem returns; it is set from the argument or by a click, and stays
	 * null until one of these happens.
	 */
	private CategoryResp.Category selectedCategory;
	/**
	 * Options from the argument's category; applyCategories reattaches them each time categories
	 * load.
	 */
	private List<CategoryResp.Category> optionList;


	/**
	 * Copies typed text into the Category stored as the field's untagged tag, only when
	 * ViewUtil.isEditing allows it. getView calls setText while the previous watcher and tag are
	 * still attached, so this check decides whether a rebind writes into the old category.
	 */
	public static class ItemTextWatcher extends SimpleTextWatcher {

		EditText editText;

		public ItemTextWatcher(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void afterTextChanged(Editable s) {
			super.afterTextChanged(s);
			if (ViewUtil.isEditing(editText)) {
				CategoryResp.Category category = (CategoryResp.Category) editText.getTag();
				category.content = s.toString();
			}
		}
	}

	/**
	 * Delete button row, created only when an existing item is being edited.
	 */
	private View footerView;
	private EditText valueEdit;

	@Override
	public void onBindItem(int position, GroupMemberItemViews.ViewHolder holder) {
		// Rows are ticked by matching extension, not by identity. When nothing is selected,
		// setChecked is not called, so a recycled checkbox keeps its earlier state.
		CategoryResp.Category item = (CategoryResp.Category) adapter.getItem(position);
		holder.nameView.setText(item.getName());
		if (Utility.isNotEmpty((Collection<?>) selectedExtensions)) {
			holder.checkBox.setChecked(selectedExtensions.get(0).equals(item.getExtension()));
		}
	}

	@Override
	protected void dispatchResponse(Response r) {
		if (!isAdded()) {
			return;
		}
		int requestId = r.getRequestInfo().getRequestId();
		// Only request id 1280 is handled here; any other response goes to the base list handling.
		// A null body or a code other than 1 is reported as an error.
		if (requestId != 1280) {
			super.dispatchResponse(r);
		} else {
			Object data = r.getData();
			CategoryResp response = (CategoryResp) data;
			if (response == null || response.getCode() != 1) {
				UIAction.handleResponseError(this, getActivity(), r, 0);
			} else {
				applyCategories(response);
			}
		}
	}

	private void applyCategories(CategoryResp response) {
		List<CategoryResp.Category> categoryList = response.getCategories();
		// An empty or missing list leaves the adapter and footer untouched, so any cached data
		// shown earlier stays on screen.
		if (Utility.isNotEmpty((Collection<?>) categoryList)) {
			if (Utility.isNotEmpty((Collection) optionList)) {
				for (CategoryResp.Category category : categoryList) {
					// Only the first extension-"6" category gets the options. The same option
					// objects are also appended after all categories, so they show as rows at the
					// end.
					if ("6".equals(category.getExtension())) {
						category.options = optionList;
						break;
					}
				}
				categoryList.addAll(optionList);
			}
			adapter.setData(categoryList);
			if (footerView != null) {
				footerView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		UIAction.setTitleRes(this, R.string.approval_item_add_item);
		UIAction.setRightImageButton(getView(), R.drawable.ic_ok, this);
		String text = getArguments().getString("text");

		// Created before the adapter is set, since onBindItem reads it; with no "text" argument it
		// stays empty and no row is ticked.
		selectedExtensions = new ArrayList<>();
		if (text != null) {
			selectedCategory = CategoryResp.Category.fromJson(text);

			if (selectedCategory != null) {
				selectedExtensions.add(selectedCategory.getExtension());
				optionList = selectedCategory.options;
			}
		}

		// Must run after selectedCategory is parsed, because the header shows its parent name. It
		// also runs before setAdapter, since older ListView versions need header and footer views
		// added before an adapter is set.
		addEditHeader(text);

		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		adapter = new SelectAdapter(getActivity());
		adapter.setOnItemBindListener(this);
		getListView().setAdapter(adapter);

		// Cached categories for type "156" are applied at once; a later successful reply replaces
		// them through applyCategories.
		String requestInfo = DataRequest.buildCacheKey(getCurrentUserId(),
				null,
				null,
				"156",
				null, null, null, null);

		CategoryResp response = Utility.readCache(getActivity(), getCurrentUserId(), requestInfo, CategoryResp.class);
		if (response != null) {
			applyCategories(response);
		}

		Map<String, String> categoryParams = new HashMap<>(1);
		categoryParams.put("type", "156");

		ensureHandler();

		DataRequest request = new DataRequest(getActivity().getApplicationContext());

		// Replies that arrive after the fragment is detached are dropped by the isAdded check in
		// dispatchResponse.
		request.queryCategories(categoryParams,
				getCurrentUserId(),
				0L,
				"156",
				true,
				new WeakRefResponseListener(this));
	}

	private void addEditHeader(String text) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		final View headerView = inflater.inflate(R.layout.pref_item_edit_text_a, getListView(), false);
		// Key label and arrow are hidden, so the header shows only the name field.
		headerView.findViewById(R.id.key).setVisibility(View.GONE);
		headerView.findViewById(R.id.arrow).setVisibility(View.GONE);
		valueEdit = (EditText) headerView.findViewById(R.id.value);
		valueEdit.setGravity(Gravity.LEFT);
		valueEdit.setTextColor(getResources().getColor(R.color.first_text_color));
		valueEdit.setHint(R.string.crm_project_name);

		// For an existing item the field is prefilled with its parent name, with the cursor at the
		// end. The delete footer is added only here, so the footer branch in onClick can fire only
		// while editing.
		if (!StringUtils.isBlank(text)) {
			valueEdit.setText(selectedCategory.getParentName());
			valueEdit.setSelection(selectedCategory.getParentName().length());

			footerView = LayoutInflater.from(getActivity()).inflate(R.layout.pref_btn, getListView(), false);
			Button button = (Button) footerView.findViewById(R.id.footer);
			button.setText(R.string.delete);
			button.setOnClickListener(this);
			getListView().addFooterView(footerView);
		}

		// The name field comes first, then a section divider. Header views added this way carry
		// null data, so a click on either header gives null from getItemAtPosition and onItemClick
		// ignores it.
		getListView().addHeaderView(headerView);
		View sectionView = LayoutInflater.from(getActivity()).inflate(R.layout.list_section_item, null);
		getListView().addHeaderView(sectionView);
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.title_right_img_btn) {
			saveItem();
		} else if (id == R.id.footer) {
			Intent intent = new Intent();
			// Deletion is signalled only by the IS_DELETED flag; no category JSON is sent.
			intent.putExtra("IS_DELETED", true);
			returnResult(intent);
		} else {
			super.onClick(v);
		}
	}

	private void saveItem() {
		// The name is trimmed, and a blank name stops the save with a hint toast before any
		// category check.
		String name = valueEdit.getText().toString().trim();
		if (StringUtils.isBlank(name)) {
			showShortToastResAlt(R.string.approval_item_add_item_title);
			return;
		}

		if (selectedCategory == null) {
			showShortToast(getFormattedString(R.string.teacher_development_archive_input, R.string.crm_client_info_v1p1_type));

		} else {

			// Only an extension-"6" category keeps options in the returned JSON; any other
			// category drops them, e.g. after the user switches away from "6".
			if (!"6".equals(selectedCategory.getExtension())) {
				selectedCategory.options = null;
			}

			selectedCategory.setParentName(name);
			selectedCategory.setDescription(selectedCategory.getName());
			Intent intent = new Intent();
			intent.putExtra("text", selectedCategory.toJson());
			returnResult(intent);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CategoryResp.Category clicked = (CategoryResp.Category) parent.getItemAtPosition(position);
		// Null covers the header rows, and a blank extension covers items that have none, so
		// neither kind can become the selection.
		if (clicked == null || StringUtils.isBlank(clicked.getExtension())) {
			return;
		}
		selectedCategory = clicked;
		String extension = selectedCategory.getExtension();
		// Two empty options, scored 1 and 2, are seeded only when a "6" category is newly chosen
		// and has no options yet. They are inserted right after it in the adapter list; clicking
		// an already selected "6" adds nothing.
		if ("6".equals(extension) && !selectedExtensions.contains(extension)) {
			List<CategoryResp.Category> list = adapter.getData();

			if (Utility.isEmpty((Collection<?>) selectedCategory.options)) {

				for (int i = 0; i < list.size(); i++) {
					CategoryResp.Category category = list.get(i);

					// Matched by identity, so the options go right after this exact object and not
					// after an equal one.
					if (category == selectedCategory) {
						List<CategoryResp.Category> options = FragmentListFactory.newList();
						category.options = options;
						CategoryResp.Category category1 = new CategoryResp.Category();
						category1.score = 1;
						options.add(category1);

						CategoryResp.Category category2 = new CategoryResp.Category();
						category2.score = 2;
						options.add(category2);
						list.addAll(i + 1, options);
						break;
					}
				}
			}
		}
		selectedExtensions.clear();
		selectedExtensions.add(selectedCategory.getExtension());
		adapter.notifyDataSetChanged();
	}

	public class SelectAdapter extends SelectManagerAdapter {
		private final LayoutInflater inflater;
		private final int itemHeight;

		public SelectAdapter(Context context) {
			super(context);
			inflater = LayoutInflater.from(context);
			itemHeight = context.getResources().getDimensionPixelSize(R.dimen.notify_list_item_height);
		}

		/**
		 * Type 0 is given only to a non-null item with an empty extension, and the base adapter
		 * draws it. Items with an extension, and null items, use the edit row built in getView.
		 */
		@Override
		public int getItemViewType(int position) {
			CategoryResp.Category category = (CategoryResp.Category) getItem(position);
			if (category != null) {
				if (!StringUtils.isEmpty(category.getExtension())) {
					return 1;
				}
				return 0;
			}
			return 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int viewType = getItemViewType(position);
			if (viewType == 0) {
				return super.getView(position, convertView, parent);
			} else {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.pref_item_edit_text, getListView(), false);
					convertView.setTag(new ItemViewHolder(convertView));
				}


				CategoryResp.Category category = (CategoryResp.Category) getItem(position);

				final ItemViewHolder holder = (ItemViewHolder) convertView.getTag();
				((LinearLayout.LayoutParams) holder.keyView.getLayoutParams()).leftMargin = itemHeight;

				EditText editText = holder.valueView;
				// A new touch listener is set on each bind and replaces the one left on the
				// recycled field.
				editText.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// On finger-up, each extension-"6" category with at most one empty option
						// gets one more. E.g. with options 1 and 2 and one of them filled, empty =
						// 1 <= 1, so option 3 is added after option 2 in both lists.
						if (event.getAction() == MotionEvent.ACTION_UP) {
							List<CategoryResp.Category> categoryList = adapter.getData();
							if (Utility.isNotEmpty((Collection<?>) categoryList)) {
								for (CategoryResp.Category category : categoryList) {
									List<CategoryResp.Category> options = category.options;
									if ("6".equals(category.getExtension()) && Utility.isNotEmpty((Collection) options)) {
										int empty = 0;
										for (CategoryResp.Category option : options) {
											if (StringUtils.isEmpty(option.content)) {
												empty++;
											}
										}
										if (empty <= 1) {
											CategoryResp.Category category1 = new CategoryResp.Category();
											category1.score = options.size() + 1;
											// If the last option is not found in the adapter list,
											// the new option goes at the end. Only the first
											// qualifying category gets an option per touch, since
											// the method returns right after adding it.
											int last = categoryList.indexOf(options.get(options.size() - 1));
											categoryList.add(last < 0 ? categoryList.size() : last + 1, category1);
											options.add(category1);
											adapter.notifyDataSetChanged();
											return false;
										}
									}
								}
							}
						}
						return false;
					}
				});
				// The field uses three tag slots: R.id.key holds the position, R.id.value holds
				// the current watcher, and the untagged slot holds the bound category.
				editText.setTag(R.id.key, position);
				holder.keyView.setText(getString(R.string.answer_options_hint_fmt, category.score));
				editText.setText(StringUtils.nullToEmpty(category.content));
				// Removing the watcher kept under R.id.value before adding the new one leaves one
				// watcher per field across recycling; without this, each rebind would stack
				// another watcher on the field.
				ItemTextWatcher itemTextWatcher = (ItemTextWatcher) holder.valueView.getTag(R.id.value);
				if (itemTextWatcher != null) {
					editText.removeTextChangedListener(itemTextWatcher);
				}
				editText.setTag(category);
				itemTextWatcher = new ItemTextWatcher(holder.valueView);
				editText.addTextChangedListener(itemTextWatcher);
				editText.setTag(R.id.value, itemTextWatcher);
			}

			return convertView;
		}
	}

	/**
	 * Stored as the row's tag, so recycled rows skip findViewById.
	 */
	private class ItemViewHolder {
		public TextView keyView;
		public EditText valueView;

		public ItemViewHolder(View view) {
			keyView = (TextView) view.findViewById(R.id.key);
			valueView = (EditText) view.findViewById(R.id.value);
		}
	}
}
