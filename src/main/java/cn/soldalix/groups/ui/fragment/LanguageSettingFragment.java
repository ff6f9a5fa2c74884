/*
 * Lists three language rows in a single-choice list with the stored setting checked, and stores a
 * new choice when a row is tapped. A row's position is its index into VALUES, which links the
 * displayed names to the stored values. Tapping the current setting only closes the page. A
 * different choice is saved first, then the app is asked to refresh its language, and the page
 * closes either way.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupSettings;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

/**
 * The app's language, from the settings: follow the system, Chinese or English (the values
 * GroupSettings.getLanguageSetting gives: "", "zh", "en"). A new choice is kept, the app takes it
 * (MGApp.refreshLanguage) and the home screen starts again so that its pages are shown in it.
 */
@FragmentName("LanguageSettingFragment")
public class LanguageSettingFragment extends BaseResponseFragment implements AdapterView.OnItemClickListener {

    /**
     * Indexed by list position, so its order must match the names built in createContentView.
     */
    private static final String[] VALUES = {"", "zh", "en"};

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String[] names = {getString(R.string.language_follow_system), "中文", "English"};
        ListView listView = new ListView(getActivity());
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice, names));
        // The row for the stored setting is checked when the list is built.
        listView.setItemChecked(indexOf(GroupSettings.getLanguageSetting(getActivity())), true);
        listView.setOnItemClickListener(this);
        return listView;
    }

    /**
     * A stored value not found in VALUES falls back to row 0, the first row.
     */
    private static int indexOf(String language) {
        for (int i = 0; i < VALUES.length; i++) {
            if (StringUtils.isEqual(VALUES[i], language)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String language = VALUES[position];
        // Comparing with the stored value first avoids saving and restarting when nothing changed.
        if (StringUtils.isEqual(language, GroupSettings.getLanguageSetting(getActivity()))) {
            closeSelf();
            return;
        }
        GroupSettings.setLanguageSetting(getActivity(), language);
        MGApp app = MGApp.getInstance();
        // The home screen is restarted only when refreshLanguage returns true; with a null app
        // instance or a false result the setting is still saved but no screen restarts.
        if (app != null && app.refreshLanguage()) {
            app.initLanguage();
            startActivity(Main.createIntent(getActivity(), true));
        }
        closeSelf();
    }
}
