/*
 * Teacher variant of the medal publisher: saveDraft returns null, so no cached medals are shown
 * and the grids appear only after loadTeacherCategories answers for groupNumber2.
 */
package app.publish.evaluate;

import cn.soldalix.groups.logic.DataRequest;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;

@FragmentName("PublishEvaluateTeacherFragment")
public class PublishEvaluateTeacherFragment extends PublishEvaluateFragment {

    @Override
    protected CategoryResp saveDraft() {
        return null;
    }

    @Override
    protected void requestCategories() {
        DataRequest request = new DataRequest(getAppContext());
        request.loadTeacherCategories(groupNumber2, new WeakRefResponseListener(this));
    }
}
