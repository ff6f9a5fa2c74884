package cn.soldalix.groups.ui.view.membergrid;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 网格里成员数据提供者接口
 */
public interface MemberProvider {
    /**
     *  @param convertView 可复用的视图
     * @param inflater  视图布局加载器
     * @param parent 父视图容器
     * @param position 视图位置
     * @return 将position对应的成员项数据显示到视图中
     */
    View createItemView(View convertView, LayoutInflater inflater, ViewGroup parent, int position);
    /**
     * @return 返回本提供者支持的各个视图类型, 缺省实现返回只包含类型2的数组
     */
    int[] getItemViewTypes();
    /**
     * @return 返回成员个数，提供给成员网格使用
     */
    int getCount();
    /**
     * 返回一个与网格项关联的数据对象，比如：size为3的网格x, getItem(0)应该返回x网格中的第一个数据对象; getItem(1)返回x网格中的第二个数据对象
     * @param position 数据所关联的网格项的位置
     * @return 与position位置的网格项关联的数据对象
     */
    Object getItem(int position);
    /**
     * @param postion 成员网格项的位置(第几个)
     * @return 成员网格项的视图类型
     */
    int getItemViewType(int postion);
}
