package cn.soldalix.groups.utils;

import android.content.Context;

import cn.soldalix.groups.logic.transport.data.Message;

/**
 * The upload step of sending a message from a publish screen: as soon as it is created, the local
 * media of the message are uploaded from position on ({@link MediaUploader}). When all are on the
 * server, {@link SendCallback#onSendStart} gets the message and its media count, and the screen
 * sends it; when one fails, {@link SendCallback#onMessageSent} gets the message and the position of
 * that media, from which a new MessageSender goes on. Calls come on the main thread.
 */
public class MessageSender {

    public interface SendCallback {
        /** The media are uploaded: the message is ready to be sent. */
        void onSendStart(Message message, int position);

        /** Percent of the media uploaded so far. */
        void onSendProgress(int progress);

        /** The upload stopped at the media at position; the message was not sent. */
        void onMessageSent(Message message, int position);
    }

    public MessageSender(Context context, Message message, int position, final SendCallback callback) {
        new MediaUploader(context, message, position, new MediaUploader.Callback() {
            @Override
            public void onSuccess(Message msg, int count) {
                callback.onSendStart(msg, count);
            }

            @Override
            public void onFailure(Message msg, int count) {
                callback.onMessageSent(msg, count);
            }

            @Override
            public void onProgress(int count) {
                callback.onSendProgress(count);
            }
        });
    }
}
