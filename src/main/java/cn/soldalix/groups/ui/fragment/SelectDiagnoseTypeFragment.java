/*
 * Lists leave reasons as categories for a single choice and returns the choice to the caller. The
 * list comes from a request built from the current user and message id, and its answer is handled
 * as request 1318. Picking an item with status "7" first opens a text editor for a free-text
 * reason, whose result is combined with the stored category; any other item returns at once.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

@FragmentName("SelectDiagnoseTypeFragment")
public class SelectDiagnoseTypeFragment extends BaseCategoryListFragment {

	private CategoryResp.Category selectedCategory;

	@Override
	protected boolean supportsMultiSelect() {
		return false;
	}

	@Override
    protected int getTitleResId() {
	    return R.string.leave_reason;
    }

	@Override
	protected void requestDiagnoseTypes(String type, long catetoryId, String msgId) {
		String url = Utility.buildRequestUrl(getActivity(), getCurrentUserId(), msgId);
		getGroupManager().requestCommonRelations(url, new WeakRefResponseListener(this));
	}

	@Override
	protected void dispatchResponse(Response response) {
		int requestId = response.getRequestInfo().getRequestId();
		if (requestId == 1318) {
			CategoryResp resq = (CategoryResp) response.getData();
			if (resq == null || resq.getCode() != 1) {
				UIAction.showError(this, getActivity(), response, 0);
				return;
			}
			// A successful but empty list leaves the shown list unchanged.
			List<CategoryResp.Category> items = resq.category.getDatas();
			if (Utility.isNotEmpty(items)) {
				showCategories(items);
			}
		} else {
			super.dispatchResponse(response);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!isAdded()) {
			return;
		}
		if (resultCode != Activity.RESULT_OK || data == null) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			switch (requestCode) {
			case 12291:
				// selectedCategory is set in onItemClick before the editor opens; without it the
				// typed text is dropped.
				if (selectedCategory == null) {
					return;
				}
				Intent intent = new Intent();
				String text = data.getStringExtra("text");
				// Both return paths put the same three extras: the id as a string, a text, and the
				// status. Here the text is what the user typed, possibly empty.
				intent.putExtra("diagnosisCauseId", String.valueOf(selectedCategory.getId()));
				intent.putExtra("diagnosisCauseText", StringUtils.emptyIfNull(text));
				intent.putExtra("status", selectedCategory.getStatus());
				returnResult(intent);
				break;
			}
		}
	}


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            ListView listView = (ListView) parent;
            int headerCount = listView.getHeaderViewsCount();
            if (position - headerCount < 0) {
                // 点击的是HeaderView
                return;
            }
        }

        CategoryResp.Category category = (CategoryResp.Category) parent.getItemAtPosition(position);
        if (category == null) {
			return;
		}
		selectedCategory = category;
		if ("7".equals(category.getStatus())) {
			Intent intent = NormalActivity.createEditTextIntent(getActivity());
			// The editor gets the category name and the leave-reason hint, and the inherited
			// "from_vc" flag is passed through unchanged.
			EditSingleText.setupArguments(intent, category.getName(), null, getString(R.string.leave_reason_hint), R.string.leave_reason_hint, null, 3, true, 32);
			intent.putExtra("from_vc", fromVc);
			startActivityForResult(intent, 12291);
		} else {
			Intent intent = new Intent();
			intent.putExtra("diagnosisCauseId", String.valueOf(category.getId()));
			// On this path the text is the category name itself.
			intent.putExtra("diagnosisCauseText", StringUtils.emptyIfNull(category.getName()));
			intent.putExtra("status", category.getStatus());
			returnResult(intent);
		}
	}

}
