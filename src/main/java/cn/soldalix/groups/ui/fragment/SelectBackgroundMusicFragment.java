/*
 * Lists the device's audio files from the media store, ordered by title, and returns the one
 * tapped. loadMusics fills the musics list before the adapter is built, so row positions index
 * musics directly. Rows whose path is empty or not a file are left out of both.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

/**
 * Picks the background music of a model essay among the music on the phone (the media store's
 * audio); the pick comes back as an audio Media's JSON (its file as file id, name, size and
 * duration) under "text".
 */
@FragmentName("SelectBackgroundMusicFragment")
public class SelectBackgroundMusicFragment extends BaseResponseFragment {

    /**
     * Filled by loadMusics; its order is the order of the rows, which the click listener relies
     * on.
     */
    private final List<Media> musics = new ArrayList<>();

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run first, since names is built from musics.
        loadMusics();
        List<String> names = new ArrayList<>();
        for (Media media : musics) {
            names.add(StringUtils.nullToEmpty(media.getFileName()));
        }
        ListView listView = new ListView(getActivity());
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // The position maps straight to musics because the list has no header views and
                // names was built in the same order.
                data.putExtra("text", musics.get(position).toJson());
                returnResult(data);
            }
        });
        return listView;
    }

    private void loadMusics() {
        // Cleared so that a recreated view does not add a second copy of every file.
        musics.clear();
        Cursor cursor;
        try {
            // Asks only for the file path (column 0) and the duration (column 1), ordered by title
            // ascending.
            cursor = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION},
                    null, null, MediaStore.Audio.Media.TITLE + " ASC");
        } catch (RuntimeException e) {
            // no media store (or no right to read it): nothing to list
            return;
        }
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Skips rows whose path is empty or does not name a regular file, e.g. a file
                // deleted since the media store indexed it.
                if (StringUtils.isEmpty(path) || !new File(path).isFile()) {
                    continue;
                }
                File file = new File(path);
                Media media = new Media();
                media.setType("audio");
                // The local path serves as both the file id and the local path.
                media.setFileId(path);
                media.setLocalPath(path);
                media.setFileName(file.getName());
                // The size is stored as the byte count written as a string.
                media.setSize(String.valueOf(file.length()));
                media.setDuration(cursor.getLong(1));
                musics.add(media);
            }
        } finally {
            // Closed in finally, so an exception while reading still releases the cursor.
            cursor.close();
        }
    }
}
