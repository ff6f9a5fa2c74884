/*
 * Member grid adapter that adds view types 4 and 5, an add tile and a delete tile, on top of the
 * section and content types. Both new types use the members_grid_item_del layout. convert draws
 * the delete badge and the tile icons, and passes types 0 and 1 to the parent's listener routing.
 * toggleSelectionRange switches a run of members between mode 4 and mode 5.
 */
package cn.soldalix.groups.ui.adapter;

import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.MemberData;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.NumberUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * 横向的成员选择
 */
public class HorizontalChoiceMemAdapter<T extends MultiItemEntity> extends RVSectionAndContentAdapter {

    public HorizontalChoiceMemAdapter(int contentLayoutId, int sectionLayoutId, List data) {
        super(contentLayoutId, sectionLayoutId, data);
        addItemTypeLayout(4, R.layout.members_grid_item_del);
        addItemTypeLayout(5, R.layout.members_grid_item_del);
    }

    @Override
    protected void convert(BaseRVHolderWrapper helper, MultiItemEntity item) {
        MemberData.SelectableMember member = (MemberData.SelectableMember) item;
        final int itemViewType = helper.getItemViewType();
        ImageView delImage = helper.getView(R.id.delete);
        // A null mode counts as 0; only mode 5 attaches the delete drawable and a click listener,
        // and only when the layout has a delete view.
        if (NumberUtils.valueOrZero(member.mode) == 5 && delImage != null) {
            delImage.setImageResource(R.drawable.ic_grid_item_delete);
            helper.addOnClickListener(R.id.delete);
        }

        // The badge is visible only for mode 5 members on rows that are not the type 4 or type 5
        // tiles.
        if (delImage != null)
            helper.setVisible(R.id.delete, NumberUtils.valueOrZero(
                    member.mode) == 5 && itemViewType != 4 && itemViewType != 5);

        switch (helper.getItemViewType()) {
            case 4:
                helper.setImageResource(R.id.icon, R.drawable.ic_grid_add);
                break;
            case 5:
                helper.setImageResource(R.id.icon, R.drawable.ic_grid_del_normal);
                break;
            case 0:
            case 1:
                super.convert(helper, (T) item);
                break;
        }
    }

    /**
     * Sets the opposite mode, 5 if user.mode is 4 and 4 otherwise, on each item from position back
     * toward index 0. It stops at the first item whose itemType is 1 and refreshes that range. For
     * example, position 5 with a section at 2 updates items 2 to 5 and notifies (2, 4). If no
     * section is found, the modes change but no refresh is sent.
     */
    public void toggleSelectionRange(List<MemberData.SelectableMember> users, MemberData.SelectableMember user, int position) {
        if (Utility.isEmpty(users)) {
            return;
        }

        int mode = 4;
        if (user.mode == 4) {
            mode = 5;
        }
        for (int i = position; i >= 0; i--) {
            MemberData.SelectableMember u = users.get(i);
            u.mode = mode;
            if (u != null && u.itemType != null && 1 == u.itemType) {
                user.mode = mode;
                notifyItemRangeChanged(i, position - i + 1);
                break;
            }
        }
    }
}
