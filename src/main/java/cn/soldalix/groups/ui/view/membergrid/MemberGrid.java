package cn.soldalix.groups.ui.view.membergrid;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A grid of member items from a MemberProvider, followed by up to two non-member items that the
 * flag bits control. Bit 1 adds a type-0 item and bit 2 a type-1 item. Bit 4 hides them without
 * removing their positions, so 7 keeps both cells but shows neither.
 */
public interface MemberGrid {
    /**
     * 成员网格具有的一个重要属性--标志回调接口
     */
    interface OnFlagChangeListener {
        /**
         * 当标志变化时被调用
         * @param grid     触发事件的具体网格实例
         * @param newFlags 网格的新标志
         */
        void onFlagChanged(MemberGrid grid, int newFlags);
    }

    /**
     * 视图项被单击事件回调接口
     */
    interface OnGridItemClickListener {
        /**
         * 视图项被单击事件回调接口
         * @param grid 事件源网格
         * @param position 被单击项所处的位置
         * @param viewType 项视图的类型(网格可能有非成员项)
         * @param v 被单击项的视图
         * @param data 视图项关联的数据显示对象、或者null(非成员项)
         */
        boolean onGridItemClick(MemberGrid grid, int position, int viewType, View v, Object data);
    }

    /**
     * 为网格提供非成员项视图的工厂接口
     */
    interface OtherItemViewFactory {
        /**
         * 为position对应的非成员项提供一个视图
         * @param postion 非成员项的位置
         * @param viewType 非成员项的类型
         * @param convertView 可复用的视图
         * @param inflater 视图加载器
         * @param parent 父容器
         * @return 与postion成员项对应的视图
         */
        View getOtherView(int postion, int viewType, View convertView, LayoutInflater inflater, ViewGroup parent);
    }

    /**
     * Recounts members. Call it after changing the provider's data, since the count is cached
     * until then.
     */
    void refresh();

    /**
     * 标志用来控制网格末尾的非成员项<br>
     * <ul>
     * <li>1: 网格末尾存在视图类型为0的非成员项</li>
     * <li>2: 网格末尾存在视图类型为1的非成员项</li>
     * <li>4: 隐藏这些非成员项</li>
     * </ul>
     * @return 返回由各标志位组成的标志值
     */
    int getFlags();

    /**
     * @return the provider
     */
    MemberProvider getMembers();

    /**
     * @param flags the flags to set
     */
    void setFlags(int flags);

    /**
     * @param provider the provider to set
     */
    void setMembers(MemberProvider provider);

    /**
     * @param flagListener 网格标志变化监听器
     */
    void setOnFlagChangeListener(OnFlagChangeListener flagListener);

    /**
     * @param itemClickListener 网格成员项单击事件监听器
     */
    void setOnGridItemClickListener(OnGridItemClickListener itemClickListener);

    /**
     * @param factory the factory to set
     */
    void setOtherItemViewFactory(OtherItemViewFactory factory);
}
