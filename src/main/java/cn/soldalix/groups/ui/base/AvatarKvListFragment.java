/*
 * Pins the inherited SimpleListFragment list to the praxis_rank_item row layout; all loading,
 * binding and list handling stay inherited.
 */
package cn.soldalix.groups.ui.base;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

/**
 *
 * 一个带有 ImageView(头像) 和 双 TextView(分别为标题和内容) 列表的 fragment
 *
 */
@FragmentName("WithAvatarKVFragment")
public class AvatarKvListFragment<T> extends SimpleListFragment<T> {

    @Override
    protected int getItemLayoutId() {
        return R.layout.praxis_rank_item;
    }
}
