package cn.soldalix.groups.ui.fragment;

/**
 * Handed along with a category that is picked or unpicked on a publish page
 * (PublishEvaluateFragment.toggleCategory). The callers pass none yet (null), so it carries no
 * callback of its own.
 */
public interface CategoryPickListener {
}
