package cn.soldalix.groups.logic;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import cn.soldalix.groups.logic.transport.data.CourseMessage;
import cn.soldalix.groups.logic.transport.data.Media;

import java.util.ArrayList;
import java.util.List;

/**
 * The attachments (Attachment rows) of a message: one row per media item, keyed by the media id
 * (aId), the message id and the user, written in the same batch as the message.
 */
public class MessageMediaManager {

    /**
     * Adds to operations a replacement of the attachments of message info for userId: its old rows
     * are deleted, then one row per media item is inserted. values is reused as the row buffer.
     */
    public static void addMediaOperations(Context context, Uri uri, ArrayList<ContentProviderOperation> operations,
            List<Media> mediaList, CourseMessage info, String groupNumber, String userId, ContentValues values) {
        if (info.getMsgId() == null) {
            return;
        }
        String msgId = String.valueOf(info.getMsgId());
        operations.add(ContentProviderOperation.newDelete(uri)
                .withSelection("msgId=? AND userId=?", new String[]{msgId, userId})
                .build());
        for (Media media : mediaList) {
            if (media == null) {
                continue;
            }
            values.clear();
            values.put("userId", userId);
            values.put("msgId", msgId);
            if (groupNumber != null) {
                values.put("gNo", groupNumber);
            }
            values.put("aId", media.getId() != null ? String.valueOf(media.getId()) : null);
            values.put("fileId", media.getFileIdValue());
            values.put("fileName", media.getFileName());
            values.put("type", media.getType());
            values.put("size", media.getSize());
            values.put("url", media.getImageUrl());
            values.put("duration", media.getDuration());
            values.put("description", media.getDescription());
            values.put("extension", media.getExtension());
            operations.add(ContentProviderOperation.newInsert(uri).withValues(values).build());
        }
    }
}
