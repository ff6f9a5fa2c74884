package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.utils.JsonUtils;

/**
 * The video call a message invites to (MGApp.buildVideoChatIntent). The message travels as JSON
 * under "message".
 */
public class VideoChat extends MGBaseFragmentActivity {

    public static Intent buildIntent(Context context, Message message) {
        return new Intent(context, VideoChat.class)
                .putExtra("message", JsonUtils.getGson().toJson(message));
    }

    @Override
    protected boolean hasRequiredExtras() {
        return getIntent().hasExtra("message");
    }
}
