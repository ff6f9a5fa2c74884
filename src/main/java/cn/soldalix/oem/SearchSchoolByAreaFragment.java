/*
 * Lets the user pick an administrative area, type an optional school-name keyword, and list the
 * matching schools; tapping a school opens a group picker for that school. The area picker returns
 * JSON that is parsed into the area field and shown in the header row. The search icon then sends
 * that area's city id plus the keyword, and the reply comes back through dispatchResponse under
 * request id 366 to fill the inherited list. When the group picker reports back, this screen
 * closes with its own result. The header views are wired up in onViewCreated, so every click path
 * depends on it having run first.
 */
package cn.soldalix.oem;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.architecture.comm.BaseListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.school.data.RegionResponse;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Des: "按区域搜索"---搜索学校然后选择学校,添加框有选择行政区域,进入后查询群组
 */
@FragmentName("SearchSchoolByAreaFragment")
public class SearchSchoolByAreaFragment extends BaseListFragment<GroupResp.PesSchool> {

    /**
     * Found in onViewCreated inside the header's search row; its text becomes the optional "name"
     * query parameter.
     */
    private EditText keywordInput;
    /**
     * Stays null until the area picker returns JSON that parses; the search step checks it with
     * validateNotEmpty before reading its city id.
     */
    private RegionResponse.AreaItem area;
    private TextView areaView;

    public static Intent createIntent(Context context) {
        return IntentUtils.newIntent(context, SearchSchoolByAreaFragment.class);
    }

    @Override
    public void convertItem(BaseRVHolderWrapper holder, GroupResp.PesSchool item) {
        super.convertItem(holder, item);
        holder.setText(R.id.key, item.name);
    }

    @Override
    protected void dispatchResponse(Response r) {
        // Only this request id is handled here; every other response goes to the base list
        // handling.
        if (r.getRequestInfo().getRequestId() == 366) { //根据 区 id,keywords 查询 学校 id和name
            dismissLoadingDialog();

            GroupResp response = (GroupResp) r.getData();
            List<GroupResp.PesSchool> list = response.schools;
            // setNewData replaces the adapter's contents, so each search shows only its own
            // results instead of appending to the previous ones.
            adapter.setNewData(list);

        } else {
            super.dispatchResponse(r);
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.area_item) {
            Intent intent = NormalActivity.buildSelectIntent(getActivity(), "1", null, getString(R.string.select_province));
            intent.putExtra("message_type", "1109");
            startActivityForResultWithCallback(intent, 4097, new ActivityResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    // An empty or missing "text" extra returns early, leaving the previous area
                    // and its label unchanged.
                    String json = data.getStringExtra("text");
                    if (StringUtils.isEmpty(json)) {
                        return;
                    }
                    area = RegionResponse.AreaItem.fromJson(json);
                    // If fromJson yields null the label is cleared, and area is null again, so the
                    // next search fails the area check.
                    areaView.setText(area == null ? "" : StringUtils.safeString(area.getArea()));
                }
            });
            return;
        } else if (R.id.arrow == id) {
            if (validateNotEmpty(area, 1, R.string.publish_expenditure_city)) {
                return;
            }

            // Capacity 2 matches the two possible keys. Example: city id 42 with an empty keyword
            // sends only areaId="42"; with keyword "No.1" it also sends name="No.1".
            Map<String, String> map = new HashMap<>(2);
            map.put("areaId",  String.valueOf(area.cityId));
            String s = keywordInput.getText().toString();
            if (StringUtils.isNotEmpty(s)) {
                map.put("name", s);
            }
            showLoadingMessage( R.string.please_wait);
            // The loading message shown just above is dismissed in dispatchResponse when request
            // id 366 arrives.
            new GroupManager(getAppContext()).queryGroupsByKeywords(map, createResponseListener());
            return;
        }
        super.onClick(v);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        // The school at the tapped position; its name is passed as the title and its numeric id as
        // a string.
        GroupResp.PesSchool school = (GroupResp.PesSchool) adapter.getItem(position);
        startActivityForResultWithCallback(SelectGroupBySchooIdFragment.buildIntent(getActivity(), school.name, String.valueOf(school.id)), 0xC000,
                new ActivityResultCallback() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Intent data) {
                        // Closes this screen with a new result intent once the group picker
                        // reports back, handing control to whoever opened the search.
                        returnResult(createResultIntent());

                    }
                });
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.school_name_hint);

        // One header holds both the area row and the search row, placed above the school list.
        View header = addHeader(R.layout.search_school_by_area_header);

        // This fragment is passed as the click listener, and onClick matches R.id.area_item to
        // open the area picker; the returned TextView is where the chosen area's name is written.
        areaView = UIAction.addItem(header, R.id.area_item, R.string.publish_expenditure_city, this, false);

        View schoolItem = header.findViewById(R.id.search_school_item);
        keywordInput = (EditText) schoolItem.findViewById(R.id.value);
        keywordInput.setGravity(Gravity.LEFT);
        keywordInput.setHint(R.string.school_name_hint);
        ImageView iv = (ImageView) schoolItem.findViewById(R.id.arrow);
        // The row's arrow view is reused as the search button, which onClick recognizes by
        // R.id.arrow.
        iv.setImageResource(R.drawable.ic_search_bar_search);
        iv.setOnClickListener(this);
    }
}
