package cn.soldalix.groups.ui.adapter;

/**
 * The texts of a rank row, by position (PraxisRankAdapter).
 */
public class RankProviders {

    /** The name shown in the row at position. */
    public interface NameProvider {
        CharSequence getName(int position);
    }

    /** The count text shown in the row at position. */
    public interface CountProvider {
        CharSequence getCountText(int position);
    }
}
