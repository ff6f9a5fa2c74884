package cn.soldalix.groups.ui;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;

/**
 * The activity of the guide pages (a full-window page: no notch wrapping of its fragments). Its intent helpers come with the screens that open it.
 */
public class UserGuide extends MGBaseFragmentActivity {
}
