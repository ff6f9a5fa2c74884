/*
 * Gathers the phone's messages and contacts for the message backup screens and switches the
 * default SMS app. readAll queries the SMS and MMS providers into SMSModel objects, with protocol
 * 0 for SMS and 1 for MMS, and sorts them newest first. packageSMSAndMMS runs readAll on a
 * background thread and caches the result; getAllSMSAndMMS pages from that cache, or reads afresh
 * while it is empty. getContactAllForCloud fills allContacts, which getAllSMSThread uses to name
 * conversations, and release drops both caches. jumpSelectDefaultSmsPackage stores the previous
 * default app in shared preferences, so a later call can ask to switch back to it.
 */
package com.chinamobile.mcloud.sdk.backup.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.text.TextUtils;

import com.chinamobile.mcloud.sdk.backup.comm.sms.SMSModel;
import com.chinamobile.mcloud.sdk.backup.comm.sms.SMSThreads;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the phone's SMS and MMS and its contacts for the message backup, and switches the default
 * SMS app (a restore writes messages, which only the default SMS app may do).
 */
public class SMSUtil {

    private static final String TAG = "SMSUtil";

    /** Key of the default SMS app that was set before this app asked to become it. */
    private static final String KEY_DEFAULT_SMS_APP = "default_sms_app";

    private static final Uri SMS_URI = Uri.parse("content://sms");
    private static final Uri MMS_URI = Uri.parse("content://mms");
    private static final Uri MMS_PART_URI = Uri.parse("content://mms/part");

    /** Phone number -> contact name, loaded once per screen and cleared by release(). */
    public static Map<String, String> allContacts;

    /** The local messages read by packageSMSAndMMS, newest first. */
    private static List<SMSModel> sLocalMessages;

    private SMSUtil() {
    }

    // ---------------------------------------------------------------- default SMS app

    /**
     * True when this app is the default SMS app; below API 21, on Smartisan phones or without a
     * package name it counts as the default.
     */
    public static boolean isDefaultSmsPackage() {
        Context context = CloudSdkApplication.getInstance().getGlobalContext();
        // On these devices the system is not asked, and callers see this app as already default.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || ModelAdaptationUtil.isChuizi()) {
            return true;
        }
        String packageName = context == null ? null : context.getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            return true;
        }
        // packageName is non-empty here, so a null answer from Telephony simply gives false.
        return packageName.equals(Telephony.Sms.getDefaultSmsPackage(context));
    }

    public static boolean isNotDefaultSmsPackage() {
        return !isDefaultSmsPackage();
    }

    /**
     * Asks the user to change the default SMS app: to this app (toSelf, remembering the one that
     * was the default), or back to the app remembered before.
     */
    public static void jumpSelectDefaultSmsPackage(Activity activity, int requestCode, boolean toSelf) {
        // The change-default intent needs API 19, so older systems get no request.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        String target;
        if (toSelf) {
            String current = Telephony.Sms.getDefaultSmsPackage(activity);
            // Stores only another app: if this app is already default, the app stored earlier
            // stays. Example: default X, toSelf stores X; a second toSelf while this app is
            // default keeps X.
            if (!TextUtils.isEmpty(current) && !current.equals(activity.getPackageName())) {
                SharePreferencesUtil.putString(KEY_DEFAULT_SMS_APP, current);
            }
            target = activity.getPackageName();
        } else {
            target = SharePreferencesUtil.getString(KEY_DEFAULT_SMS_APP, "");
            // Switching back with nothing stored sends no request.
            if (TextUtils.isEmpty(target)) {
                return;
            }
        }
        Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
        intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, target);
        try {
            // The user's choice comes back through onActivityResult with requestCode; a failure to
            // start is only logged.
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            Logger.e(TAG, "jumpSelectDefaultSmsPackage: " + e.getMessage());
        }
    }

    // ---------------------------------------------------------------- contacts

    /** Every contact's numbers mapped to the contact's name. */
    public static Map<String, String> getContactAll(Context context) {
        Map<String, String> map = new HashMap<>();
        if (context == null) {
            return map;
        }
        Cursor cursor = null;
        try {
            // The phone table has one row per number, so a contact with several numbers adds
            // several keys.
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String number = cursor.getString(0);
                String name = cursor.getString(1);
                if (!TextUtils.isEmpty(number) && !TextUtils.isEmpty(name)) {
                    // Rows with an empty number or name are skipped; when two contacts share a
                    // number, the later row's name wins.
                    map.put(number, name);
                }
            }
        } catch (Exception e) {
            // A query failure, such as a missing contacts permission, returns whatever was
            // collected before it.
            Logger.e(TAG, "getContactAll: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return map;
    }

    /**
     * The contacts keyed both as stored and as the cloud writes numbers (no spaces, dashes or
     * +86); also kept in allContacts.
     */
    public static Map<String, String> getContactAllForCloud(Context context) {
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, String> entry : getContactAll(context).entrySet()) {
            map.put(entry.getKey(), entry.getValue());
            // Both forms point to the same name, so a lookup succeeds with either the stored or
            // the cloud form.
            map.put(cloudNumber(entry.getKey()), entry.getValue());
        }
        // Replaces the static cache on each call; getAllSMSThread reads from it.
        allContacts = map;
        return map;
    }

    private static String cloudNumber(String number) {
        // Dashes and spaces go first, so "+86 123-4" becomes "+861234" and then "1234"; a number
        // without +86 keeps its digits.
        String n = number.replaceAll("-", "").replaceAll(" ", "");
        return n.startsWith("+86") ? n.substring(3) : n;
    }

    /** The text as UTF-8 (malformed characters replaced), "" for null. */
    public static String transUtf8(String text) {
        if (text == null) {
            return "";
        }
        // Encodes the text to UTF-8 bytes and decodes it again; well-formed text comes back
        // unchanged.
        return new String(text.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- messages

    /**
     * Number of local messages: type 0 all, 1 SMS only, 2 MMS only.
     */
    public static int getTotalCount(Context context, int type) {
        int count = 0;
        // Example: type 0 adds both counts; any type other than 0, 1 or 2 returns 0.
        if (type == 0 || type == 1) {
            count += count(context, SMS_URI);
        }
        if (type == 0 || type == 2) {
            count += count(context, MMS_URI);
        }
        return count;
    }

    private static int count(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{"_id"}, null, null, null);
            // Counts rows only; a failing query counts as 0, so the total then covers only the
            // other provider.
            return cursor == null ? 0 : cursor.getCount();
        } catch (Exception e) {
            Logger.e(TAG, "count " + uri + ": " + e.getMessage());
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Reads the local SMS and MMS once into memory for the backup screen (newest first). */
    public static void packageSMSAndMMS(final Context context) {
        // The thread holds the application context rather than the screen passed in.
        final Context app = context.getApplicationContext() == null ? context : context.getApplicationContext();
        // Returns at once; until the thread finishes, getAllSMSAndMMS reads the providers itself.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<SMSModel> list = readAll(app);
                // Same monitor as the static synchronized release, so storing and clearing the
                // cache cannot interleave.
                synchronized (SMSUtil.class) {
                    sLocalMessages = list;
                }
            }
        }, "sms-package").start();
    }

    /** Frees what the SMS screens loaded. */
    public static synchronized void release() {
        sLocalMessages = null;
        allContacts = null;
    }

    /** Local SMS and MMS, newest first, from index start (inclusive) to end (exclusive). */
    public static List<SMSModel> getAllSMSAndMMS(Context context, int start, int end) {
        List<SMSModel> all;
        synchronized (SMSUtil.class) {
            // Only the reference is read under the lock; the page is copied below.
            all = sLocalMessages;
        }
        if (all == null) {
            // Without a cache, every call reads all messages on the calling thread and stores
            // nothing.
            all = readAll(context);
        }
        // Example: 50 messages, start 40, end 60 gives indexes 40 to 49; start 60 gives an empty
        // list.
        int from = Math.max(0, start);
        int to = Math.min(all.size(), end);
        if (from >= to) {
            return new ArrayList<>();
        }
        // A copy, so callers never hold a view into the shared cache.
        return new ArrayList<>(all.subList(from, to));
    }

    /** The local conversations, newest first, from index start (inclusive) to end (exclusive). */
    public static List<SMSThreads> getAllSMSThread(Context context, int start, int end) {
        // Insertion order keeps conversations in the order their newest message appears.
        Map<Integer, SMSThreads> threads = new LinkedHashMap<>();
        Cursor cursor = null;
        try {
            // Only SMS are grouped. Rows come newest first, so a conversation's first row supplies
            // its address, date and snippet.
            cursor = context.getContentResolver().query(SMS_URI,
                    new String[]{"thread_id", "address", "date", "body"}, null, null, "date DESC");
            while (cursor != null && cursor.moveToNext()) {
                int threadId = cursor.getInt(0);
                SMSThreads thread = threads.get(threadId);
                if (thread == null) {
                    thread = new SMSThreads();
                    thread.setThreadId(threadId);
                    thread.setAddress(cursor.getString(1));
                    // The name starts as the address and is replaced below when allContacts has an
                    // entry for it.
                    thread.setPersonName(cursor.getString(1));
                    thread.setDate(cursor.getLong(2));
                    thread.setSnippet(cursor.getString(3));
                    threads.put(threadId, thread);
                }
                // Every row of the conversation adds one; number is then set to the same count.
                thread.setMessageCount(thread.getMessageCount() + 1);
                thread.setNumber(thread.getMessageCount());
            }
        } catch (Exception e) {
            Logger.e(TAG, "getAllSMSThread: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        List<SMSThreads> list = new ArrayList<>(threads.values());
        // A local copy, so a release() during the loop cannot null the map mid-loop; without
        // getContactAllForCloud called earlier, names stay as addresses.
        Map<String, String> contacts = allContacts;
        for (SMSThreads thread : list) {
            String address = thread.getAddress();
            if (contacts != null && address != null && contacts.get(address) != null) {
                thread.setPersonName(contacts.get(address));
            }
        }
        // Paged like getAllSMSAndMMS, but the whole query runs again on every call.
        int from = Math.max(0, start);
        int to = Math.min(list.size(), end);
        return from >= to ? new ArrayList<SMSThreads>() : new ArrayList<>(list.subList(from, to));
    }

    private static List<SMSModel> readAll(Context context) {
        List<SMSModel> list = new ArrayList<>();
        if (context == null) {
            return list;
        }
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(SMS_URI,
                    new String[]{"_id", "address", "body", "date", "type", "read", "locked"}, null, null, "date DESC");
            while (cursor != null && cursor.moveToNext()) {
                SMSModel sms = new SMSModel();
                sms.setId(cursor.getString(0));
                sms.setAddress(cursor.getString(1));
                sms.setBody(cursor.getString(2));
                sms.setDate(cursor.getLong(3));
                sms.setType(cursor.getInt(4));
                sms.setRead(cursor.getInt(5));
                sms.setLocked(cursor.getInt(6));
                sms.setProtocol(0);
                list.add(sms);
            }
        } catch (Exception e) {
            Logger.e(TAG, "read sms: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        try {
            // The SMS cursor was closed above; the variable is reused for the MMS query.
            cursor = resolver.query(MMS_URI, new String[]{"_id", "date", "msg_box", "read", "locked"},
                    null, null, "date DESC");
            while (cursor != null && cursor.moveToNext()) {
                SMSModel mms = new SMSModel();
                String id = cursor.getString(0);
                mms.setId(id);
                // the MMS provider keeps dates in seconds
                mms.setDate(cursor.getLong(1) * 1000L);
                mms.setType(cursor.getInt(2));
                mms.setRead(cursor.getInt(3));
                mms.setLocked(cursor.getInt(4));
                mms.setProtocol(1);
                // Two extra queries for each MMS: its address rows and its text parts.
                mms.setAddress(mmsAddress(resolver, id));
                mms.setBody(mmsText(resolver, id));
                list.add(mms);
            }
        } catch (Exception e) {
            Logger.e(TAG, "read mms: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Collections.sort is stable, so an SMS and an MMS with equal dates keep the SMS first, as
        // it was added first.
        Collections.sort(list, new Comparator<SMSModel>() {
            @Override
            public int compare(SMSModel a, SMSModel b) {
                // Arguments reversed for newest first; Long.compare avoids the overflow a
                // subtraction could give.
                return Long.compare(b.getDate(), a.getDate());
            }
        });
        return list;
    }

    private static String mmsAddress(ContentResolver resolver, String id) {
        Cursor cursor = null;
        try {
            // type 137 is the sender, 151 a recipient
            cursor = resolver.query(Uri.parse("content://mms/" + id + "/addr"), new String[]{"address", "type"},
                    "msg_id=?", new String[]{id}, null);
            String recipient = null;
            while (cursor != null && cursor.moveToNext()) {
                // Example: rows (137, "insert-address-token"), (151, A) return A; a row (137, B)
                // returns B at once.
                if (cursor.getInt(1) == 137) {
                    // own messages hold a placeholder as sender, so the recipient is used instead
                    if (!"insert-address-token".equals(cursor.getString(0))) {
                        return cursor.getString(0);
                    }
                    continue;
                }
                // Any row not typed 137 counts as a recipient, and the last such row is kept.
                recipient = cursor.getString(0);
            }
            return recipient;
        } catch (Exception e) {
            // A failed address query leaves the MMS without an address.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static String mmsText(ContentResolver resolver, String id) {
        Cursor cursor = null;
        StringBuilder text = new StringBuilder();
        try {
            cursor = resolver.query(MMS_PART_URI, new String[]{"ct", "text"}, "mid=?", new String[]{id}, null);
            while (cursor != null && cursor.moveToNext()) {
                // Only text/plain parts are joined, in provider order; images and other parts are
                // skipped.
                if ("text/plain".equals(cursor.getString(0)) && cursor.getString(1) != null) {
                    text.append(cursor.getString(1));
                }
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // An MMS with no text part gives "", while a failed query gives null.
        return text.toString();
    }
}
