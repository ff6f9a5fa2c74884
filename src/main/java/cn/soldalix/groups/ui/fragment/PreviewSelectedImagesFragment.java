/*
 * Lets the user review a list of picked image paths, unticking and re-ticking them within a count
 * limit, and hands the result back. onCreate copies the passed paths into two lists: paths fixes
 * the rows shown, and checked is what the row checkboxes change. The adapter's click handler and
 * the OK button's label both work on checked, and giveBack copies it into the result Intent for OK
 * and for back alike.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader2;

/**
 * Shows the images picked so far (SelectImagesFragment's preview): each can be let go and taken
 * again, up to the most allowed, and the originals can be asked for when offered. OK gives the pick
 * back with "completed" set; going back gives it back without. The pick comes back under
 * "selected_paths" (a list) and "select_original".
 */
@FragmentName("PreviewSelectedImagesFragment")
public class PreviewSelectedImagesFragment extends BaseResponseFragment {

    /**
     * Never changes after onCreate, so an unticked image keeps its row and can be ticked again.
     */
    private final List<String> paths = new ArrayList<>();
    /**
     * Kept in tick order: unticking and re-ticking an image moves its path to the end of the list
     * that is given back.
     */
    private final ArrayList<String> checked = new ArrayList<>();
    private boolean selectOriginal;
    private boolean originalEnabled;
    private int maxCount;
    private Button okButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            ArrayList<String> selected = args.getStringArrayList("selected_paths");
            if (selected != null) {
                paths.addAll(selected);
                checked.addAll(selected);
            }
            selectOriginal = args.getBoolean("select_original", false);
            originalEnabled = args.getBoolean("original_enable", false);
            maxCount = args.getInt("max_count", 18);
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        ListView listView = new ListView(getActivity());
        listView.setAdapter(new ImageAdapter());
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        // The originals checkbox is added only when the caller allows it; otherwise
        // select_original goes back exactly as it came in.
        if (originalEnabled) {
            CheckBox original = new CheckBox(getActivity());
            original.setText(R.string.select_images_original);
            original.setChecked(selectOriginal);
            original.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    selectOriginal = isChecked;
                }
            });
            layout.addView(original);
        }
        okButton = new Button(getActivity());
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                giveBack(true);
            }
        });
        layout.addView(okButton);
        // Must run after okButton is assigned, since it sets that button's label.
        updateOkButton();
        return layout;
    }

    /**
     * With nothing ticked the label is plain OK; otherwise it shows the ticked count and the
     * limit, e.g. 2 ticked with a maximum of 9 formats the string with 2 and 9.
     */
    private void updateOkButton() {
        okButton.setText(checked.isEmpty() ? getString(R.string.ok)
                : getString(R.string.ok_with_limited_count, checked.size(), maxCount));
    }

    private void giveBack(boolean completed) {
        Intent data = new Intent();
        // A copy, so later clicks in this fragment cannot change the list already placed in the
        // Intent.
        data.putStringArrayListExtra("selected_paths", new ArrayList<>(checked));
        data.putExtra("select_original", selectOriginal);
        data.putExtra("completed", completed);
        returnResult(data);
    }

    @Override
    public boolean onBackPressed() {
        // Back still returns the current pick, with completed false, so the caller can keep the
        // changes yet tell them apart from OK.
        giveBack(false);
        return true;
    }

    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final String path = paths.get(position);
            LinearLayout row = new LinearLayout(parent.getContext());
            ImageView image = new ImageView(parent.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Each thumbnail is a square a third of the screen width, e.g. 360 by 360 pixels on a
            // 1080-pixel-wide screen.
            int size = parent.getResources().getDisplayMetrics().widthPixels / 3;
            row.addView(image, new LinearLayout.LayoutParams(size, size));
            ImageLoader2.display(image, path);
            final CheckBox check = new CheckBox(parent.getContext());
            // Labelled with the last path part, e.g. "a.jpg" for a path ending in "/a.jpg".
            check.setText(new File(path).getName());
            check.setChecked(checked.contains(path));
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A true result from remove means the path was ticked and is now unticked;
                    // otherwise this is a new tick. When checked is already at maxCount, e.g. 9 of
                    // 9, the click is undone by clearing the box again and the list stays as it
                    // is.
                    if (!checked.remove(path)) {
                        if (checked.size() >= maxCount) {
                            check.setChecked(false);
                            return;
                        }
                        checked.add(path);
                    }
                    updateOkButton();
                }
            });
            row.addView(check);
            return row;
        }
    }
}
