/*
 * Lists screen space categories, reusing the category type that VScreenSpacesResp declares.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class ScreenSpaceListResp {
    private List<VScreenSpacesResp.Category> categories;

    public List<VScreenSpacesResp.Category> getCategories() {
        return categories;
    }
}
