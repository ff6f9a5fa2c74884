package cn.soldalix.groups.logic.loader;

import android.content.Context;

import cn.soldalix.groups.utils.StringUtils;

/**
 * A GroupListLoader of groups of the given types, and under the group parentId when it is given.
 */
public class TypedGroupListLoader extends GroupListLoader {

    private final String parentId;

    public TypedGroupListLoader(Context context, String userId, String[] types, String parentId) {
        super(context, userId, types);
        this.parentId = parentId;
    }

    @Override
    protected boolean accept(Group group) {
        return StringUtils.isEmpty(parentId) || parentId.equals(group.getParentId()) || parentId.equals(group.getId());
    }
}
