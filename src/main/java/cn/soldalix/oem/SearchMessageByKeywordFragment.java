/*
 * Reads a keyword from searchArgs and, once the activity is created, clears the stored rows under
 * getContentUri and sends a keyword search for page 0, keeping the call in currentCall.
 */
package cn.soldalix.oem;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.fragment.BaseListFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentUtils;

@FragmentName("SearchMessageByKeywordFragment")
public class SearchMessageByKeywordFragment extends BaseListFragment2 {

    public static Intent newIntent(Context context, BaseListFragment2.HonorRecordArgs recordArgs) {
        Intent intent = IntentUtils.createIntent(context, SearchMessageByKeywordFragment.class);
        // The search options travel as a JSON extra under "options".
        intent.putExtra("options", recordArgs.toJson());
        return intent;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Message message = new Message();
        // The keyword travels as the content of a message whose extension is "keyword".
        message.setExtension("keyword");
        message.setContent(searchArgs.getKeyword());
        // Old rows are removed before the request so earlier results do not remain.
        getActivity().getContentResolver().delete(getContentUri(), null, null);
        currentCall = messageManager.searchByKeyword(message,
                getUserId(), 0,
                getListType(), getCategoryUri(), new WeakRefResponseListener(this));
    }
}
