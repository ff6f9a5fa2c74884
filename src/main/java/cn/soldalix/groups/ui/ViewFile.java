package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Shows a file in the web page screen (ViewWebPage): its url under its name; the message it came
 * with and its media uri, its content type and size go along for the page.
 */
public class ViewFile extends ViewWebPage {

    public static Intent createIntent(Context context, Uri mediaUri, String msgId, String url, String name,
                                      String contentType, long size) {
        Intent intent = newIntent(context, name, url).setClass(context, ViewFile.class)
                .putExtra("msg_id", msgId)
                .putExtra("mime_type", contentType)
                .putExtra("file_size", size);
        if (mediaUri != null) {
            setMediaUri(intent, mediaUri);
        }
        return intent;
    }
}
