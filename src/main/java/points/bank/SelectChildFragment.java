/*
 * Lets the user pick one account from a list passed in by the caller. createIntent turns the list
 * into JSON under "json", onCreate parses it back into children, and onActivityCreated hands it to
 * the adapter, so onCreate must run first. A tap returns the tapped account, again as JSON under
 * "json", through returnResult.
 */
package points.bank;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.AccumulatePointsResp;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

@FragmentName("SelectChildFragment")
public class SelectChildFragment extends SimpleListFragment<AccumulatePointsResp.AccountItem> {


    /**
     * Null when the arguments carried no JSON or an empty string.
     */
    public  List<AccumulatePointsResp.AccountItem> children;

    /**
     * @param context 上下文
     */
    public static final Intent createIntent(Context context, List<AccumulatePointsResp.AccountItem> children) {
        Intent i = BaseFragment.newIntent(context, SelectChildFragment.class);
        i.putExtra("json", JsonUtils.getGson().toJson(children));
        return i;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item_user;
    }

    @Override
    public void convertItem(BaseRVHolderWrapper helper, AccumulatePointsResp.AccountItem item) {
        super.convertItem(helper, item);
        // The avatar loads into R.id.avatar; the key and value rows show name and title, with null
        // shown as empty.
        ImageLoader.loadAvatar(getActivity(), item.avatar, (ImageView) helper.getView(R.id.avatar));
        helper.setText(R.id.key, StringUtils.nullToEmpty(item.name));
        helper.setText(R.id.value, StringUtils.nullToEmpty(item.title));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreate, so children is already parsed or null.
        getAdapter().setNewData(children);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String json = getArguments().getString("json");
        if (StringUtils.isNotEmpty(json)) {
            children = Utility.parseList(json, AccumulatePointsResp.AccountItem.class);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        // The item comes from the adapter at the tapped position and is sent back as JSON, which
        // PublishAccumulatePointsBankFragment parses with AccountItem.fromJson.
        AccumulatePointsResp.AccountItem child = (AccumulatePointsResp.AccountItem) getAdapter().getItem(position);
        Intent i = new Intent();
        i.putExtra("json", child.toJson());
        returnResult(i);
    }
}
