/*
 * Shows a list of categories, first filled from a cached response and then refreshed from the
 * server, and opens the next screen when a row is tapped. onCreate reads the type, parent category
 * id and title from the arguments, and onActivityCreated uses them to load the cache and send
 * either a top-level or a child-category request. dispatchResponse puts the categories from
 * requests 1280 and 1281 into the shared adapter. onItemClick turns the current type into the next
 * one and uses it to choose between a join screen and a deeper add-course screen. Both screens are
 * started with request code 24576, and their OK results go to handleResult.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DataRequest;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.AddCourse;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.CategoryAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

@FragmentName("AddCourseFragment")
public class AddCourseFragment extends BaseListFragment3 {

    private String type;
    private String categoryId;
    private String title;
    private DataRequest requestLogic;
    private CategoryAdapter adapter;
    /**
     * Set on each accepted row tap, just before the next screen is started.
     */
    protected CategoryResp.Category selectedCategory;
    /**
     * Read from the "submit_enable" argument, and false when that argument is absent.
     */
    protected boolean submitEnabled;

    /**
     * Replaces all of the adapter's rows and redraws the list; both callers pass only non-empty
     * lists.
     */
    private void updateCategories(List<CategoryResp.Category> categories) {
        getAdapter().setData(categories);
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Created on first use with the application context, so the request object does not hold the
     * activity.
     */
    private DataRequest getRequestLogic() {
        if (requestLogic == null) {
            requestLogic = new DataRequest(getActivity().getApplicationContext());
        }

        return requestLogic;
    }

    /**
     * Builds the intent from the hosting activity; the context argument is not used here.
     */
    protected Intent createAddCourseIntent(Context context, String type) {
        return AddCourse.createIntent(getActivity(), type);
    }

    /**
     * Only the course is used here. Its id goes to the join screen, and the screen title is
     * formatted from this list's title and the course name, with a null name shown as empty. Code
     * 24576 routes the result back to onActivityResult.
     */
    protected void openJoinCourse(Intent intent, String type, CategoryResp.Category course) {
        Intent i = NormalActivity.createJoinCourseIntent(getActivity(), String.valueOf(course.getId()), getString(R.string.join_course_title_fmt, title, StringUtils.emptyIfNull(course.getName())));
        startActivityForResult(i, 24576);
    }

    /**
     * Empty hook, called after the intent is created and before the name and category id are put
     * into it.
     */
    protected void onCourseChosen(Intent intent, String type, String value) {

    }

    /**
     * Only the name is written, as the next screen's title, with null shown as empty.
     */
    protected void putCourseName(Intent intent, String type, String title, String name) {
        AddCourse.putTitle(StringUtils.emptyIfNull(name), intent);
    }

    @Override
    protected void dispatchResponse(Response response) {
        // A response that arrives after the fragment is detached is dropped, because getActivity()
        // would no longer be usable.
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        if (requestId != 1280 && requestId != 1281) {
            super.dispatchResponse(response);
        } else {
            CategoryResp mdels = (CategoryResp) response.getData();
            // A missing body or any code other than 1 goes to the shared error handler.
            if (mdels == null || mdels.getCode() != 1) {
                UIAction.handleErrorResponse(this, getActivity(), response, 0);
                return;
            }

            List<CategoryResp.Category> categories = mdels.getCategories();
            // A null or empty list leaves the current rows, such as cached ones, on screen.
            if (categories != null && !categories.isEmpty()) {
                updateCategories(categories);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getCurrentUserId();
        String categoryId = getCategoryId();
        String type = getType();

        // An empty id becomes null in the cache key, which is the same key used for top-level
        // lists.
        String currentId = StringUtils.isEmpty(categoryId) ? null : categoryId;

        CategoryResp mdels = Utility.loadCachedResponse(getActivity().getApplicationContext(), userId,
                DataRequest.buildCategoryCacheKey(userId, null, currentId, type, null, null, null, null),
                CategoryResp.class);
        // The cached response's timestamp is sent with the request; with no cache or no timestamp
        // it stays 0.
        long jointId = 0L;
        if (mdels != null) {
            if (mdels.getTimestamp() != null) {
                jointId = mdels.getTimestamp();
            }

            List<CategoryResp.Category> categories = mdels.getCategories();
            if (categories != null && !categories.isEmpty()) {
                updateCategories(categories);
            }
        }

        showProgress();
        // With no parent id, top-level categories are requested; otherwise the children of
        // categoryId are requested.
        if (StringUtils.isEmpty(categoryId)) {
            getRequestLogic().loadCategories(userId, jointId, type, new WeakRefResponseListener(this));
        } else {
            getRequestLogic().loadChildCategories(userId, jointId, type, categoryId, true, new WeakRefResponseListener(this));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        // Only an OK result with data for code 24576 reaches handleResult; cancelled results and
        // other codes go to the superclass.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 24576:
                    handleResult(data);
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with an arguments bundle, because a null bundle would throw
        // here.
        Bundle args = getArguments();
        type = args.getString("type");
        categoryId = args.getString("category_id");
        title = args.getString("title");
        submitEnabled = args.getBoolean("submit_enable", false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            // A tap on a header row gives a position below the header count and is ignored.
            int headerViews = ((ListView) parent).getHeaderViewsCount();
            if (position - headerViews < 0) {
                return;
            }
        }
        CategoryResp.Category category = (CategoryResp.Category) parent.getItemAtPosition(position);
        // Rows without an id are ignored, because the id is passed to the next screen.
        if (category == null || category.getId() == null) {
            return;
        }
        // Each type maps to the next level: "5" to "7", "7" to "8", "8" to "9", "47" to "48", and
        // any other type to "7". For example, a list of type "8" yields "9", which opens the join
        // screen.
        String type = getType();
        String newType;
        if ("5".equals(type)) {
            newType = "7";
        } else if ("7".equals(type)) {
            newType = "8";
        } else if ("8".equals(type)) {
            newType = "9";
        } else if ("47".equals(type)) {
            newType = "48";
        } else {
            newType = "7";
        }

        selectedCategory = category;
        // The join screen also opens when the current type is "48". Every other tap launches a
        // deeper add-course list with newType.
        if ("9".equals(newType) || "48".equals(type)) {
            openJoinCourse(null, title, category);
            return;
        }

        // The hook, the name and the category id are all applied before the start, so overrides
        // can add to the same intent.
        Intent intent = createAddCourseIntent(getActivity(), newType);
        onCourseChosen(intent, newType, String.valueOf(category.getId()));
        putCourseName(intent, newType, title, category.getName());
        AddCourse.putCategoryId(String.valueOf(category.getId()), intent);
        startActivityForResult(intent, 24576);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, StringUtils.emptyIfNull(title));
        // This is the same adapter that updateCategories fills, so rows from the cache or the
        // network show in this list.
        listView.setAdapter(getAdapter());
    }

    /**
     * Created on first use and kept for the fragment's lifetime.
     */
    protected CategoryAdapter getAdapter() {
        if (adapter == null) {
            adapter = new CategoryAdapter(getActivity());
        }
        return adapter;
    }

    protected String getCategoryId() {
        return categoryId;
    }

    protected String getType() {
        return type;
    }
}
