/*
 * Static helpers shared across the app, grouped by the section markers below. Cache writes go
 * saveObject → getCacheFile (dir plus MD5 of the key) → writeText, which writes a .tmp file and
 * renames it into place. Reads go readCache → readText → fromJson, and every failure on that path
 * becomes null. Many public methods are other names that only forward to one implementation, so
 * behaviour changes belong in the target method. Other helpers read shared app state, such as the
 * user singleton, the content provider and the main database.
 */
package cn.soldalix.groups.utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.soldalix.groups.R;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 公共工具：集合判空、JSON、按用户存取的 JSON 缓存、文件名与文件类型、剪贴板、网络与存储状态、WebView 设置。
 * <p>
 * The cache keeps one JSON file per (dir, key): files/cache/DIR/md5(KEY). DIR is the user id (or
 * the client id, or a cache type); every reader gives back what the writer with the same DIR and
 * KEY stored, or null.
 */
public final class Utility {

    private static final String TAG = "Utility";
    /**
     * Subfolder of getFilesDir() that holds every cache dir; cacheRoot and getCacheFile both build
     * on it.
     */
    private static final String CACHE_DIR = "cache";
    private static final String DRAFT_DIR = "drafts";
    /**
     * Extra key under which picker screens return their text; getResultText and its aliases read
     * it.
     */
    private static final String RESULT_TEXT = "text";

    private Utility() {
    }

    // ---------------------------------------------------------------- 集合

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> c) {
        return c != null && !c.isEmpty();
    }

    /**
     * notEmpty and hasItems only forward to isNotEmpty and share its null handling.
     */
    public static boolean notEmpty(Collection<?> c) {
        return isNotEmpty(c);
    }

    public static boolean hasItems(Collection<?> c) {
        return isNotEmpty(c);
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return isNotEmptyMap(map);
    }

    public static boolean isNotEmptyMap(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }

    /** 复制为 ArrayList（null 得 null） */
    public static <T> ArrayList<T> toArrayList(List<T> list) {
        if (list == null) {
            return null;
        }
        // An ArrayList argument is returned as the same instance, not copied, so changes to the
        // result also change the caller's list; any other List is copied into a new ArrayList.
        if (list instanceof ArrayList) {
            return (ArrayList<T>) list;
        }
        return new ArrayList<T>(list);
    }

    public static boolean getBoolean(Boolean value, boolean defaultValue) {
        // Unboxes only a non-null value, so a null Boolean yields defaultValue instead of a
        // NullPointerException.
        return value == null ? defaultValue : value;
    }

    public static boolean booleanOrDefault(Boolean value, boolean defaultValue) {
        return getBoolean(value, defaultValue);
    }

    // ---------------------------------------------------------------- JSON

    public static String toJson(Object object) {
        // Null maps to null rather than to the text "null" that Gson would write.
        return object == null ? null : JsonUtils.getGson().toJson(object);
    }

    /** 解析 JSON 对象；空串或格式错误得 null */
    public static <T> T fromJson(String json, Class<T> clazz) {
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            return JsonUtils.getGson().fromJson(json, clazz);
        } catch (RuntimeException e) {
            LogUtils.error(TAG, "fromJson " + clazz.getSimpleName(), e);
            return null;
        }
    }

    /** 解析 JSON 数组；空串或格式错误得 null */
    public static <T> List<T> parseList(String json, Class<T> clazz) {
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            // TypeToken.getParameterized builds ArrayList<clazz> at runtime; without it, Gson
            // would fill the list with generic maps instead of clazz instances.
            return JsonUtils.getGson().fromJson(json, TypeToken.getParameterized(ArrayList.class, clazz).getType());
        } catch (RuntimeException e) {
            LogUtils.error(TAG, "parseList " + clazz.getSimpleName(), e);
            return null;
        }
    }

    /**
     * parseJsonList, fromJsonList, Json2List and parseJsonArray all forward to parseList
     * unchanged.
     */
    public static <T> List<T> parseJsonList(String json, Class<T> clazz) {
        return parseList(json, clazz);
    }

    public static <T> List<T> fromJsonList(String json, Class<T> clazz) {
        return parseList(json, clazz);
    }

    public static <T> List<T> Json2List(String json, Class<T> clazz) {
        return parseList(json, clazz);
    }

    public static <T> List<T> parseJsonArray(String json, Class<T> clazz) {
        return parseList(json, clazz);
    }

    /** JSON 对象的各字段（值取文字形式） */
    public static Map<String, String> jsonToMap(String json) {
        // The map is created before any check, so null, empty or malformed text, and non-object
        // JSON such as an array, all give an empty map and never null.
        Map<String, String> map = new HashMap<String, String>();
        if (StringUtils.isEmpty(json)) {
            return map;
        }
        try {
            JsonElement element = JsonParser.parseString(json);
            if (element.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : element.getAsJsonObject().entrySet()) {
                    JsonElement v = e.getValue();
                    // Primitives give their bare text (the number 5 becomes "5", and a string
                    // loses its quotes). Objects and arrays give their JSON text. JSON null puts a
                    // null value under the key.
                    map.put(e.getKey(), v == null || v.isJsonNull() ? null
                            : v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            }
        } catch (RuntimeException e) {
            LogUtils.error(TAG, "jsonToMap", e);
        }
        return map;
    }

    /** 把字段接成要追加到地址后的参数：&k1=v1&k2=v2（值经 URL 编码） */
    public static String jsonToQuery(JsonObject object) {
        StringBuilder sb = new StringBuilder();
        if (object == null) {
            // Null gives "" so callers can append the result without a check.
            return "";
        }
        for (Map.Entry<String, JsonElement> e : object.entrySet()) {
            JsonElement v = e.getValue();
            String value = v == null || v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString();
            // Each pair starts with '&', so {"a":1,"b":"x y"} gives "&a=1&b=x+y"; only the value
            // goes through urlEncode.
            sb.append('&').append(e.getKey()).append('=').append(urlEncode(value));
        }
        return sb.toString();
    }

    /** 字段存在且不为 null、不为空串 */
    public static boolean hasValue(JsonObject object, String name) {
        if (object == null || name == null || !object.has(name)) {
            return false;
        }
        JsonElement v = object.get(name);
        if (v == null || v.isJsonNull()) {
            return false;
        }
        // Objects and arrays count as values even when empty. A primitive counts only if its text
        // is non-empty, so "" fails while 0 and false pass.
        return !v.isJsonPrimitive() || v.getAsString().length() > 0;
    }

    private static String urlEncode(String value) {
        try {
            // The JVM is required to support UTF-8, so the fallback that returns the raw value is
            // not reached in practice.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    // ---------------------------------------------------------------- 缓存

    private static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // b & 0xff widens the signed byte to 0..255 so that %02x prints exactly two hex
                // digits; 16 digest bytes make a 32-character file name.
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Fallback name when MD5 is unavailable: the decimal String.hashCode, which may start
            // with '-'.
            return String.valueOf(text.hashCode());
        }
    }

    static File cacheRoot(Context context) {
        return new File(context.getFilesDir(), CACHE_DIR);
    }

    /** 缓存文件 files/cache/dir/md5(key) */
    public static File getCacheFile(Context context, String dir, String key) {
        // An empty dir maps to "_", so entries saved without a user id share one folder. The key
        // is hashed, so any text, including slashes, becomes one flat file name.
        File parent = new File(cacheRoot(context), StringUtils.isEmpty(dir) ? "_" : dir);
        return new File(parent, md5(StringUtils.nullToEmpty(key)));
    }

    /** 以 JSON 存入缓存；object 为 null 时删掉该项 */
    public static boolean saveObject(Context context, String dir, String key, Object object) {
        // A missing context or a null key makes the call fail without touching the disk.
        if (context == null || key == null) {
            return false;
        }
        File file = getCacheFile(context, dir, key);
        if (object == null) {
            // Saving null removes the entry. The result is true when the file is gone afterwards,
            // whether or not it existed before.
            return !file.exists() || file.delete();
        }
        // writeText returns false on any I/O failure; the previous file is replaced only when its
        // rename succeeds.
        return writeText(file, JsonUtils.getGson().toJson(object));
    }

    /**
     * saveCache and saveToCache are plain aliases of saveObject.
     */
    public static boolean saveCache(Context context, String dir, String key, Object object) {
        return saveObject(context, dir, key, object);
    }

    public static boolean saveToCache(Context context, String dir, String key, Object object) {
        return saveObject(context, dir, key, object);
    }

    /** 读缓存；没有、读不了或格式不对得 null */
    public static <T> T readCache(Context context, String dir, String key, Class<T> clazz) {
        if (context == null || key == null) {
            return null;
        }
        // readText gives null for a missing or unreadable file, and fromJson gives null for text
        // Gson rejects, so callers cannot tell a cache miss from a corrupt entry.
        String json = readText(getCacheFile(context, dir, key));
        return fromJson(json, clazz);
    }

    /**
     * This reader and the ones below, down to the Context overload of fromJson, only forward to
     * readCache and return the same result.
     */
    public static <T> T loadCachedResponse(Context context, String dir, String key, Class<T> clazz) {
        return readCache(context, dir, key, clazz);
    }

    /**
     * Overload with clazz before key; the arguments are put back into readCache's order.
     */
    public static <T> T loadCachedResponse(Context context, String dir, Class<T> clazz, String key) {
        return readCache(context, dir, key, clazz);
    }

    public static <T> T loadCache(Context context, String dir, String key, Class<T> clazz) {
        return readCache(context, dir, key, clazz);
    }

    public static <T> T getCachedData(Context context, String dir, String key, Class<T> clazz) {
        return readCache(context, dir, key, clazz);
    }

    public static <T> T readCachedResponse(Context context, String dir, String key, Class<T> clazz) {
        return readCache(context, dir, key, clazz);
    }

    public static <T> T fromCache(Context context, String dir, String key, Class<T> clazz) {
        return readCache(context, dir, key, clazz);
    }

    public static <T> T loadCachedObject(Context context, String dir, String key, Class<T> clazz) {
        return readCache(context, dir, key, clazz);
    }

    public static <T> T loadCachedData(Context context, String dir, String key, Class<T> clazz) {
        return readCache(context, dir, key, clazz);
    }

    public static <T> T parseCachedJson(Context context, String dir, String key, Class<T> clazz) {
        return readCache(context, dir, key, clazz);
    }

    /**
     * Shares its name with the String-based fromJson but reads the cache; overload resolution
     * picks it by the Context first argument.
     */
    public static <T> T fromJson(Context context, String dir, String key, Class<T> clazz) {
        return readCache(context, dir, key, clazz);
    }

    /** 草稿目录 files/drafts/parentId */
    public static File getDraftDir(Context context, String parentId) {
        // Creates the folder as a side effect, so even a read through readDraft leaves the
        // directory behind. An empty parentId maps to "_", as in getCacheFile.
        File dir = new File(new File(context.getFilesDir(), DRAFT_DIR), StringUtils.isEmpty(parentId) ? "_" : parentId);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** 读草稿目录下名为 name 的 JSON 草稿 */
    public static <T> T readDraft(Context context, String parentId, String name, Class<T> clazz) {
        // An empty name is rejected before any path is built.
        if (StringUtils.isEmpty(name)) {
            return null;
        }
        return fromJson(readText(new File(getDraftDir(context, parentId), name)), clazz);
    }

    private static boolean writeText(File file, String text) {
        File parent = file.getParentFile();
        // Missing parent folders are created first; if that fails, nothing is written.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        // Text goes to name.tmp and is renamed over the real name only after the writer closes, so
        // readers never see a half-written file under the real name.
        File tmp = new File(file.getPath() + ".tmp");
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8);
            writer.write(text);
            // Closing before the rename flushes all bytes. Setting writer to null keeps the
            // finally block from closing it a second time.
            writer.close();
            writer = null;
            // renameTo reports failure as false, which becomes the method's result.
            return tmp.renameTo(file);
        } catch (IOException e) {
            LogUtils.error(TAG, "write " + file, e);
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static String readText(File file) {
        // Directories and missing paths both count as no data.
        if (file == null || !file.isFile()) {
            return null;
        }
        Reader reader = null;
        try {
            reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[4096];
            int n;
            // read returns -1 at the end of the stream. Each 4096-char chunk is appended, so the
            // whole file ends up in memory as one String.
            while ((n = reader.read(buf)) > 0) {
                sb.append(buf, 0, n);
            }
            return sb.toString();
        } catch (IOException e) {
            LogUtils.error(TAG, "read " + file, e);
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    // ---------------------------------------------------------------- 文字

    /** 文字长度（字符数） */
    public static int getTextLength(CharSequence text) {
        // Counts UTF-16 code units, so an emoji outside the Basic Multilingual Plane counts as 2.
        return text == null ? 0 : text.length();
    }

    /** [start, end) 的一段，越界处截到两端 */
    public static String subText(String text, int start, int end) {
        if (text == null) {
            return "";
        }
        // Start is clamped into 0..length and end into start..length, so subText("hello", 3, 99)
        // gives "lo" and subText("hello", 4, 2) gives "".
        int s = Math.max(0, Math.min(start, text.length()));
        int e = Math.max(s, Math.min(end, text.length()));
        return text.substring(s, e);
    }

    /** 按字节计长：ASCII 字符算 1，其余（汉字等）算 2 */
    public static int countBytes(CharSequence text) {
        if (text == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            // Each UTF-16 unit is weighed separately: "ab汉" is 1+1+2 = 4, and a surrogate pair
            // counts 4. LengthFilter uses the same weights.
            count += text.charAt(i) < 0x80 ? 1 : 2;
        }
        return count;
    }

    /** 统一换行为 \n，null 为 "" */
    public static String formatText(String text) {
        if (text == null) {
            return "";
        }
        // CRLF is replaced first, so "a\r\nb" becomes "a\nb" and not "a\n\nb"; any lone CR then
        // becomes LF.
        return text.replace("\r\n", "\n").replace('\r', '\n');
    }

    public static String normalizeText(String text) {
        // Converts with HtmlTextUtils.toPlainText first, then normalises the line breaks of its
        // result.
        return formatText(cn.soldalix.groups.ui.view.HtmlTextUtils.toPlainText(text));
    }

    /** 颜色值写成 #AARRGGBB */
    public static String toColorString(long color) {
        // Masking to the low 32 bits drops sign extension, so an int color of -1 passed as a long
        // prints "#FFFFFFFF" instead of sixteen F's.
        return String.format(Locale.US, "#%08X", color & 0xFFFFFFFFL);
    }

    /** 补上协议，去掉首尾空白 */
    public static String normalizeUrl(String url) {
        if (url == null) {
            return null;
        }
        String value = url.trim();
        if (value.length() > 0 && !value.contains("://") && !value.startsWith("file:")
                && !value.startsWith("javascript:") && !value.startsWith("about:")) {
            value = "http://" + value;
        }
        return value;
    }

    // ---------------------------------------------------------------- 文件名与类型

    private static final String[] AUDIO = {"mp3", "wav", "amr", "aac", "m4a", "ogg", "wma", "flac", "mid", "midi"};
    private static final String[] VIDEO = {"mp4", "3gp", "avi", "mov", "mkv", "flv", "wmv", "rmvb", "rm", "m4v", "mpg", "mpeg", "webm"};
    /**
     * OFFICE and DOCUMENT overlap, and DOCUMENT adds txt and rtf, so "txt" is a document but not
     * an office file.
     */
    private static final String[] OFFICE = {"doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "wps", "et", "dps"};
    private static final String[] DOCUMENT = {"doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "wps", "et", "dps", "txt", "rtf"};
    private static final String[] IMAGE = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};
    private static final String[] WEB = {"htm", "html", "url"};

    /** 扩展名（小写，不带点）；没有时为 "" */
    public static String getFileExtension(String name) {
        if (name == null) {
            return "";
        }
        String base = name;
        // A query string is dropped first, so "a/b.pdf?v=2" gives "pdf".
        int q = base.indexOf('?');
        if (q >= 0) {
            base = base.substring(0, q);
        }
        int slash = Math.max(base.lastIndexOf('/'), base.lastIndexOf('\\'));
        int dot = base.lastIndexOf('.');
        // Three cases give "": a name with no dot, a dot only in a folder name ("dir.v1/readme"),
        // and a trailing dot ("name.").
        if (dot < 0 || dot < slash || dot == base.length() - 1) {
            return "";
        }
        return base.substring(dot + 1).toLowerCase(Locale.US);
    }

    private static boolean hasExtension(String name, String[] extensions) {
        String ext = getFileExtension(name);
        // With no extension, the whole lowercased name is tried instead, so a bare extension such
        // as "MP3" or "html" also matches.
        if (ext.length() == 0) {
            ext = name == null ? "" : name.toLowerCase(Locale.US);
        }
        for (String e : extensions) {
            if (e.equals(ext)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAudioFile(String name) {
        return hasExtension(name, AUDIO);
    }

    public static boolean isVideoFile(String name) {
        return hasExtension(name, VIDEO);
    }

    public static boolean isOfficeFile(String name) {
        return hasExtension(name, OFFICE);
    }

    public static boolean isDocumentFile(String name) {
        return hasExtension(name, DOCUMENT);
    }

    /** 网页类文件（也接受扩展名本身） */
    public static boolean isWebFile(String name) {
        return hasExtension(name, WEB);
    }

    /** 能在应用内打开预览：文档、图片、音视频 */
    public static boolean canPreview(String name) {
        // The tables are tried in the order document, image, audio, video, and the first match
        // returns true.
        return isDocumentFile(name) || hasExtension(name, IMAGE) || isAudioFile(name) || isVideoFile(name);
    }

    public static boolean isSupportedFile(String name) {
        return canPreview(name);
    }

    /** 路径中的文件名 */
    public static String formatFileName(String path) {
        if (path == null) {
            return null;
        }
        int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        // Both '/' and '\\' count as separators; a path that ends in a separator gives "".
        return slash >= 0 ? path.substring(slash + 1) : path;
    }

    public static String getDisplayFileName(String path) {
        return formatFileName(path);
    }

    /** 去掉扩展名的文件名 */
    public static String getFileBaseName(String path) {
        String name = formatFileName(path);
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a leading-dot name such as ".nomedia" whole, and "a.tar.gz" loses only
        // ".gz".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** 大小：B、KB、MB、GB */
    public static String formatSize(long size) {
        // The thresholds are powers of 1024: 1023 gives "1023B", 1536 gives "1.5KB", and 1048576
        // gives "1.0MB". GB is shown with two decimals.
        if (size < 1024) {
            return size + "B";
        }
        double value = size / 1024.0;
        if (value < 1024) {
            return String.format(Locale.US, "%.1fKB", value);
        }
        value /= 1024.0;
        if (value < 1024) {
            return String.format(Locale.US, "%.1fMB", value);
        }
        return String.format(Locale.US, "%.2fGB", value / 1024.0);
    }

    public static String formatFileSize(long size) {
        return formatSize(size);
    }

    // ---------------------------------------------------------------- Intent

    /** 选择页回传的文字（extra "text"） */
    public static String getResultText(Intent data) {
        return data == null ? null : data.getStringExtra(RESULT_TEXT);
    }

    /**
     * getIntentText and getTextExtra only forward to getResultText.
     */
    public static String getIntentText(Intent data) {
        return getResultText(data);
    }

    public static String getTextExtra(Intent data) {
        return getResultText(data);
    }

    /** 应用内广播 */
    public static void sendBroadcast(Context context, Intent intent) {
        // Goes through LocalBroadcastManager, so only receivers registered with it in this process
        // get the intent.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    // ---------------------------------------------------------------- 系统

    public static void copyToClipboard(Context context, CharSequence text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            // The clip has a null label, and a null text is stored as an empty clip.
            cm.setPrimaryClip(ClipData.newPlainText(null, text == null ? "" : text));
        }
    }

    public static void copyText(Context context, CharSequence text) {
        copyToClipboard(context, text);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // getActiveNetworkInfo is null when there is no default network, which counts as offline.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /** 网络可用；不可用时提示 */
    public static boolean checkNetwork(Context context) {
        if (isNetworkAvailable(context)) {
            return true;
        }
        // Toasts need a thread with a Looper, so checkNetwork is meant for the main thread.
        Toast.makeText(context, R.string.network_broken, Toast.LENGTH_SHORT).show();
        return false;
    }

    public static boolean isSdCardAvailable(Context context) {
        // True only for MEDIA_MOUNTED; read-only or removed storage counts as unavailable.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isSdcardAvailable(Context context) {
        return isSdCardAvailable(context);
    }

    /** 存储卡可用；不可用时提示 */
    public static boolean checkStorage(Context context) {
        if (isSdCardAvailable(context)) {
            return true;
        }
        Toast.makeText(context, R.string.sdcard_not_found, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * canPickPhoto and checkReady are aliases of checkStorage and show the same toast.
     */
    public static boolean canPickPhoto(Context context) {
        return checkStorage(context);
    }

    public static boolean checkReady(Context context) {
        return checkStorage(context);
    }

    public static void clearNotifications(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            // Cancels every notification this app has posted, not just one id.
            nm.cancelAll();
        }
    }

    public static void cancelTask(AsyncTask<?, ?, ?> task) {
        // A finished task is left alone; otherwise cancel(true) also interrupts its worker thread
        // if the task is running.
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
        }
    }

    /** 透明状态栏（4.4 起） */
    public static boolean supportsTranslucentStatus() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isStatusBarSupported() {
        return supportsTranslucentStatus();
    }

    /** 相机预览要转的角度，使画面与屏幕方向一致（前置摄像头按镜像算） */
    public static int getDisplayOrientation(Activity activity, int cameraId, boolean mirrorIgnored) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // Display rotation is turned into degrees; ROTATION_0 falls to the default case and stays
        // 0.
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        // Front-camera path, used unless mirrorIgnored is true, which undoes the mirror. With
        // sensor orientation 270 and rotation 0, (270+0)%360 = 270 and (360-270)%360 = 90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && !mirrorIgnored) {
            int result = (info.orientation + degrees) % 360;
            return (360 - result) % 360;
        }
        // Back-camera path (or mirrorIgnored): with sensor orientation 90 and rotation 90,
        // (90-90+360)%360 = 0. Adding 360 keeps the value non-negative before the modulo.
        return (info.orientation - degrees + 360) % 360;
    }

    /** 截取当前窗口存为 PNG，返回路径；失败为 null */
    public static String takeScreenshot(Activity activity) {
        View view = activity.getWindow().getDecorView();
        // Before layout the decor view has zero size and createBitmap would throw, so null is
        // returned instead.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        // ARGB_8888 takes 4 bytes per pixel, so a 1080x1920 window needs about 8 MB until the
        // bitmap is recycled.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        // Prefers the external cache dir and falls back to the internal cache when that is null;
        // the timestamp in the name keeps successive shots apart.
        File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
        File file = new File(dir, "screenshot_" + System.currentTimeMillis() + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // The quality value 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            LogUtils.error(TAG, "takeScreenshot", e);
            return null;
        } finally {
            // The bitmap is recycled on every path, after compress is done with it, so only the
            // file remains.
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** TabLayout 各标签指示线左右留 marginDp */
    public static void setTabIndicatorMargin(TabLayout tabLayout, int marginDp) {
        if (tabLayout == null || tabLayout.getChildCount() == 0) {
            return;
        }
        // Child 0 of the TabLayout is treated as the strip that holds the tab views; if it is not
        // a ViewGroup, nothing changes.
        View strip = tabLayout.getChildAt(0);
        if (!(strip instanceof ViewGroup)) {
            return;
        }
        // Converts dp to px with rounding: 8 dp at density 2.75 gives (int)(22.0 + 0.5) = 22 px.
        int margin = (int) (marginDp * tabLayout.getResources().getDisplayMetrics().density + 0.5f);
        ViewGroup tabs = (ViewGroup) strip;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View tab = tabs.getChildAt(i);
            ViewGroup.LayoutParams lp = tab.getLayoutParams();
            // Tabs whose params are not LinearLayout.LayoutParams are skipped.
            if (lp instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lp;
                params.leftMargin = margin;
                params.rightMargin = margin;
                tab.setLayoutParams(params);
            }
        }
        tabLayout.invalidate();
    }

    public static void setupTabLayout(TabLayout tabLayout, int marginDp) {
        setTabIndicatorMargin(tabLayout, marginDp);
    }

    /** 下载保存的目录（外部存储的应用目录下的 sub），返回路径 */
    public static String getSaveDir(Context context, String sub) {
        // getExternalFilesDir can return null when external storage is unavailable; the folder
        // then goes under internal files.
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        // An empty sub becomes "download".
        File dir = new File(base, StringUtils.isEmpty(sub) ? "download" : sub);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /** 切到这个包时不算离开应用：系统应用（桌面、拨号、安装器等） */
    public static boolean isIgnoredPackage(Context context, String packageName) {
        if (StringUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // A package that is not installed throws NameNotFoundException and counts as not
            // ignored.
            android.content.pm.ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            // Any app with FLAG_SYSTEM qualifies, which covers every preinstalled system app, not
            // only the launcher, dialer or installer.
            return (info.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** 每个请求都带的头：平台、系统版本、应用版本、机型 */
    public static Map<String, String> getCommonHeaders(Context context) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("platform", "android");
        headers.put("osVersion", String.valueOf(Build.VERSION.RELEASE));
        headers.put("appVersion", getVersionName(context));
        // Only the device model goes through StringUtils.encode before it is used as a header
        // value; the other values are sent as they are.
        headers.put("deviceModel", StringUtils.encode(StringUtils.nullToEmpty(Build.MODEL)));
        return headers;
    }

    /** 会话信息：应用版本、系统版本、机型、屏幕 */
    public static String buildSessionInfo(Context context) {
        android.util.DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Fields are joined by ';', and the screen is width x height in pixels from the current
        // display metrics.
        return String.format(Locale.US, "app=%s;os=Android %s;model=%s;screen=%dx%d", getVersionName(context),
                Build.VERSION.RELEASE, Build.MODEL, dm.widthPixels, dm.heightPixels);
    }

    private static String getVersionName(Context context) {
        try {
            // A null versionName becomes "", so neither the headers nor the session info ever
            // contain null.
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** 其他进程的后台初始化：打开日志文件 */
    public static void initInBackground(Context context) {
        // All three LogUtils calls run synchronously on the calling thread, with init given the
        // context first.
        LogUtils.init(context);
        LogUtils.checkLogDir();
        LogUtils.prepareWriter();
    }

    /** 选中的人数：按 fmtRes（一个占位，人数）显示；没有人时清空 */
    public static void setMemberCountText(Context context, android.widget.TextView view, List<?> members, int fmtRes) {
        if (view == null) {
            return;
        }
        // Null and empty lists both clear the text. The count is passed as a String, so fmtRes
        // must use %s and not %d.
        view.setText(isEmpty(members) ? "" : context.getString(fmtRes, String.valueOf(members.size())));
    }

    /**
     * setMemberText, setMembersText, showCountText and showGroupCount all forward to
     * setMemberCountText.
     */
    public static void setMemberText(Context context, android.widget.TextView view, List<?> members, int fmtRes) {
        setMemberCountText(context, view, members, fmtRes);
    }

    public static void setMembersText(Context context, android.widget.TextView view, List<?> members, int fmtRes) {
        setMemberCountText(context, view, members, fmtRes);
    }

    public static void showCountText(Context context, android.widget.TextView view, List<?> members, int fmtRes) {
        setMemberCountText(context, view, members, fmtRes);
    }

    public static void showGroupCount(Context context, android.widget.TextView view, List<?> members, int fmtRes) {
        setMemberCountText(context, view, members, fmtRes);
    }

    // ---------------------------------------------------------------- WebView

    /** 开启脚本、DOM 存储与缩放适配 */
    public static void initWebView(WebView webView, Context context) {
        if (webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are enabled for every page this view loads. A wide viewport
        // plus overview mode let desktop-width pages fit the screen.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("UTF-8");
    }

    public static void setupWebView(WebView webView, Context context) {
        initWebView(webView, context);
    }

    /** 按网络情况使用缓存：无网络时只用缓存 */
    public static void setupWebCache(WebView webView) {
        if (webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // The mode is chosen once, at call time. Online uses normal HTTP caching; offline uses any
        // cached copy, even an expired one. Later network changes are not followed.
        settings.setCacheMode(isNetworkAvailable(webView.getContext())
                ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_CACHE_ELSE_NETWORK);
    }

    /** 允许调试网页（可调试版本） */
    public static void initWebEnvironment(Context context) {
        // WebView content debugging is a process-wide switch and is turned on only for debuggable
        // builds.
        if ((context.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    public static void loadHtml(WebView webView, String html) {
        loadHtml(webView, html, null);
    }

    /** 载入 HTML 片段；baseUrl 为其中相对地址的基准 */
    public static void loadHtml(WebView webView, String html, String baseUrl) {
        if (webView == null) {
            return;
        }
        // With a null baseUrl the page loads as about:blank, so relative links resolve only when
        // baseUrl is given.
        webView.loadDataWithBaseURL(baseUrl, StringUtils.nullToEmpty(html), "text/html", "UTF-8", null);
    }

    public static void loadHtmlWithClassPath(WebView webView, String html, String baseUrl) {
        // Plain alias of the three-argument loadHtml.
        loadHtml(webView, html, baseUrl);
    }

    public static void loadWebUrl(WebView webView, String url) {
        // Null views and empty URLs are ignored, so nothing is loaded for them.
        if (webView != null && !StringUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    // ---------------------------------------------------------------- 输入

    /**
     * 按字节（countBytes）限长的输入过滤；超出时截掉多余部分，有提示语时提示一次。
     */
    public static class LengthFilter implements InputFilter {

        /**
         * Used only for the toast; a null context suppresses it.
         */
        private final Context context;
        /**
         * Limit in countBytes units, not characters. The one-argument constructor sets
         * Integer.MAX_VALUE, so nothing is cut until setMaxLength is called.
         */
        private int maxLength;
        private String message;

        public LengthFilter(Context context) {
            this(context, Integer.MAX_VALUE);
        }

        public LengthFilter(Context context, int maxLength) {
            this.context = context;
            this.maxLength = maxLength;
        }

        public void setMaxLength(int maxLength) {
            this.maxLength = maxLength;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // keep is the room left: the limit minus the weight of dest without the range
            // dstart..dend being replaced. With a limit of 10, dest "abcd汉" (weight 6) and nothing
            // replaced, keep = 4.
            int keep = maxLength - (countBytes(dest) - countBytes(dest.subSequence(dstart, dend)));
            int needed = countBytes(source.subSequence(start, end));
            if (needed <= keep) {
                // Returning null tells the framework to accept the input unchanged.
                return null;
            }
            // The toast fires on every edit that goes over the limit, whether the input is cut or
            // dropped.
            if (context != null && !StringUtils.isEmpty(message)) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
            if (keep <= 0) {
                // Returning "" drops the whole input when no room is left.
                return "";
            }
            int used = 0;
            int i = start;
            // Characters are kept from start while they fit: with keep 3 and source "a汉b", 'a' (1)
            // and '汉' (2) fit, 'b' would make 4, and "a汉" is returned.
            while (i < end) {
                int w = source.charAt(i) < 0x80 ? 1 : 2;
                if (used + w > keep) {
                    break;
                }
                used += w;
                i++;
            }
            // If the cut falls between the halves of a surrogate pair, the high half is dropped
            // too, so no broken character is inserted.
            if (i > start && Character.isHighSurrogate(source.charAt(i - 1))) {
                i--;
            }
            return source.subSequence(start, i);
        }
    }

    /** 金额输入：只留两位小数，开头的 "." 补成 "0." */
    public static class MoneyTextWatcher implements TextWatcher {

        /**
         * The watched field itself. setText triggers afterTextChanged again, and that pass finds
         * nothing to change, so the calls stop.
         */
        private final EditText editText;

        public MoneyTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString();
            String fixed = text;
            // A leading dot gets a zero: ".5" becomes "0.5".
            if (fixed.startsWith(".")) {
                fixed = "0" + fixed;
            }
            int dot = fixed.indexOf('.');
            // Digits after the first dot beyond two are cut: "12.345" becomes "12.34".
            if (dot >= 0 && fixed.length() - dot - 1 > 2) {
                fixed = fixed.substring(0, dot + 3);
            }
            // One leading zero before a digit is removed per pass: "05" becomes "5", while "0"
            // alone and "0.x" stay as they are.
            if (fixed.length() > 1 && fixed.startsWith("0") && fixed.charAt(1) != '.') {
                fixed = fixed.substring(1);
            }
            if (!fixed.equals(text)) {
                editText.setText(fixed);
                // Replacing the text moves the cursor to the end, wherever the user was typing.
                editText.setSelection(fixed.length());
            }
        }
    }

    // ---------------------------------------------------------------- 回调与线程

    /** 一件事做完 */
    public interface DoneCallback {
        /**
         * Called by WorkThread.run on the worker thread, and by logout on the caller's thread.
         */
        void onDone();
    }

    /** 退出登录：忘掉本进程里的登录用户（会话、令牌） */
    public static void clearLoginData(Context context) {
        // Only the UserInfo singleton is cleared here; cache and draft files written by this class
        // stay on disk.
        cn.soldalix.groups.logic.UserInfo.getInstance().clear();
    }

    /** map 非空且有项 */
    public static boolean hasItems(Map<?, ?> map) {
        // Map counterpart of hasItems(Collection); it forwards to isNotEmptyMap.
        return isNotEmptyMap(map);
    }

    /** 按文件扩展名（或带扩展名的文件名）取文件图标 */
    public static int getFileIconRes(String extName) {
        // The text after the last dot is used. With no dot, lastIndexOf gives -1 and the whole
        // string is kept, so "PDF" and "report.PDF" both map to pdf. Locale.ROOT keeps the
        // lowercasing independent of the device language.
        String ext = extName == null ? "" : extName.substring(extName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "doc": case "docx": case "wps": case "txt":
                return R.drawable.ic_file_word;
            case "xls": case "xlsx": case "csv":
                return R.drawable.ic_file_excel;
            case "ppt": case "pptx":
                return R.drawable.ic_file_ppt;
            case "pdf":
                return R.drawable.ic_file_pdf;
            case "jpg": case "jpeg": case "png": case "gif": case "bmp": case "webp":
                return R.drawable.ic_file_image;
            case "mp3": case "amr": case "wav": case "aac": case "m4a": case "mp4": case "avi": case "mov": case "3gp":
                return R.drawable.ic_file_media;
            case "zip": case "rar": case "7z":
                return R.drawable.ic_file_zip;
            default:
                return R.drawable.ic_file_other;
        }
    }

    /** 新消息的标识：没有 refId 时给一个新的 */
    public static void initMessage(cn.soldalix.groups.logic.transport.data.Message message) {
        // An existing refId is kept, so calling this twice on the same message leaves a single id.
        if (StringUtils.isEmpty(message.getRefId())) {
            message.setRefId(cn.soldalix.groups.logic.MessageService.newRefId());
        }
    }

    /** 新回复的标识：没有 refId 时给一个新的 */
    public static void initReply(cn.soldalix.groups.logic.transport.data.Reply reply) {
        if (StringUtils.isEmpty(reply.getRefId())) {
            reply.setRefId(cn.soldalix.groups.logic.MessageService.newRefId());
        }
    }

    /** 发送前：补上消息的标识 */
    public static void prepareMessage(cn.soldalix.groups.logic.transport.data.Message message) {
        initMessage(message);
    }

    /** 转发之前：没有 refId 时给一个新的 */
    public static void prepareMessage(cn.soldalix.groups.logic.transport.data.ForwardMessage message) {
        // ForwardMessage gets the same refId rule as Message, through its own overload.
        if (StringUtils.isEmpty(message.getRefId())) {
            message.setRefId(cn.soldalix.groups.logic.MessageService.newRefId());
        }
    }

    public static void setupMessage(cn.soldalix.groups.logic.transport.data.Message message) {
        prepareMessage(message);
    }

    /** 发送前：补上标识，没有群号时发到 groupNumber */
    public static void prepareMessage(Context context, cn.soldalix.groups.logic.transport.data.Message message,
            String groupNumber, String userId) {
        prepareMessage(message);
        // An existing group number is kept; groupNumber fills it only when it is empty.
        if (StringUtils.isEmpty(message.getGroupNumbers())) {
            message.setGroupNumbers(groupNumber);
        }
    }

    public static void setupMessage(Context context, cn.soldalix.groups.logic.transport.data.Message message,
            String groupNumber, String userId) {
        prepareMessage(context, message, groupNumber, userId);
    }

    /** 发布前：补上标识；没有群号时用 groupId 里的群号（发布页把群号放在 groupId） */
    public static void applyDefaults(cn.soldalix.groups.logic.transport.data.Message message) {
        initMessage(message);
        // groupId is copied only when groupNumbers is empty and groupId is set; otherwise both
        // stay as they are.
        if (StringUtils.isEmpty(message.getGroupNumbers()) && !StringUtils.isEmpty(message.getGroupId())) {
            message.setGroupNumbers(message.getGroupId());
        }
    }

    /**
     * 当前用户能否使用 appKey 这个应用：存有该应用且其状态不是 "0"（停用）。不能时 showTip 则提示。
     */
    public static boolean checkAppPermission(Activity activity, String appKey, boolean showTip,
            android.support.v4.app.Fragment fragment) {
        if (activity == null || StringUtils.isEmpty(appKey)) {
            return false;
        }
        // The lookup uses the current user id from UserInfo, not an id passed by the caller.
        cn.soldalix.groups.logic.content.ContentHelper.PlanInfo app = cn.soldalix.groups.logic.content.ContentHelper
                .PlanInfo.query(activity, cn.soldalix.groups.logic.UserInfo.getInstance().getUserId(), appKey);
        // A missing record denies; any other status, including null, permits.
        boolean permitted = app != null && !"0".equals(app.getStatus());
        // The isAdded check keeps the toast away when the fragment has left its activity; with no
        // fragment, only showTip decides.
        if (!permitted && showTip && (fragment == null || fragment.isAdded())) {
            Toast.makeText(activity, R.string.no_permission, Toast.LENGTH_SHORT).show();
        }
        return permitted;
    }

    /**
     * 这类消息是否以群成员的身份（名字、头像）发出：普通分享（无类型）和用户有其应用的类型是。
     */
    public static boolean checkGroupPermission(String messageType) {
        // An empty type always passes. Any other type passes only when the user has a stored
        // record for it, with no status check, unlike checkAppPermission.
        if (StringUtils.isEmpty(messageType)) {
            return true;
        }
        String userId = cn.soldalix.groups.logic.UserInfo.getInstance().getUserId();
        // The application singleton supplies the context, so no Activity is needed; a null user id
        // fails.
        return userId != null && cn.soldalix.groups.logic.content.ContentHelper.PlanInfo.query(
                cn.soldalix.groups.MGApp.getInstance(), userId, messageType) != null;
    }

    /** 文字里的表情代码换成 size 像素的表情图 */
    public static CharSequence formatFaceText(Context context, String text, int size) {
        if (text == null) {
            return "";
        }
        // Delegates to SpanHelper.apply with the given size; replaceEmotions makes the same call
        // for any CharSequence.
        return cn.soldalix.groups.ui.view.SpanHelper.get(context).apply(text, 0, size);
    }

    /** 把本地保存的消息（记录里的消息 JSON）的各字段填进 message */
    public static void fillMessage(cn.soldalix.groups.logic.transport.data.Message message,
            cn.soldalix.groups.logic.content.ContentHelper.ChannelRecord record) {
        if (message == null || record == null) {
            return;
        }
        // The record's stored JSON is parsed into a separate Message; if parsing gives null,
        // message is left untouched.
        cn.soldalix.groups.logic.transport.data.Message kept = cn.soldalix.groups.logic.transport.data.Message
                .fromJson(record.getMsgJson());
        if (kept == null) {
            return;
        }
        // Walks Message and its superclasses up to Object and copies every instance field, nulls
        // included, so message ends up matching the stored copy. Private fields need
        // setAccessible.
        for (Class<?> c = cn.soldalix.groups.logic.transport.data.Message.class; c != null && c != Object.class;
                c = c.getSuperclass()) {
            for (java.lang.reflect.Field field : c.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(message, field.get(kept));
                } catch (IllegalAccessException | RuntimeException e) {
                    LogUtils.warn("Utility", "fillMessage: " + field.getName() + ": " + e);
                }
            }
        }
    }

    /** 用户所在的群号为 groupNumber 的群（记录）；没有时 null */
    public static cn.soldalix.groups.logic.content.ContentHelper.ContentRecord getGroupInfo(Context context,
            String userId, String groupNumber) {
        // Any null argument returns null before the content provider is touched.
        if (context == null || userId == null || groupNumber == null) {
            return null;
        }
        return cn.soldalix.groups.logic.content.ContentHelper.ContentRecord.query(context,
                cn.soldalix.groups.logic.content.ContentUris2.Groups.CONTENT_URI, groupNumber, userId);
    }

    /** 群号为 groupNumber 的群的 id；没有时 null */
    public static String getGroupId(Context context, String userId, String groupNumber) {
        // getGroupId and getSchoolId each run their own query; a caller that needs both can call
        // getGroupInfo once.
        cn.soldalix.groups.logic.content.ContentHelper.ContentRecord group = getGroupInfo(context, userId, groupNumber);
        return group == null ? null : group.getGroupId();
    }

    /** 群号为 groupNumber 的群所在学校的 id；没有时 null */
    public static String getSchoolId(Context context, String userId, String groupNumber) {
        cn.soldalix.groups.logic.content.ContentHelper.ContentRecord group = getGroupInfo(context, userId, groupNumber);
        return group == null ? null : group.getSchoolId();
    }

    /** 群所属机构（学校）的 id，同 getSchoolId */
    public static String getOrgId(Context context, String userId, String groupNumber) {
        return getSchoolId(context, userId, groupNumber);
    }

    /** 群列表里各群的 id */
    public static ArrayList<String> getGroupIds(List<cn.soldalix.groups.logic.transport.data.GroupInfo> groups) {
        if (groups == null) {
            return null;
        }
        ArrayList<String> ids = new ArrayList<String>(groups.size());
        for (cn.soldalix.groups.logic.transport.data.GroupInfo group : groups) {
            // A null id stays a null entry, so positions in the result line up with the groups.
            ids.add(group.getId() == null ? null : String.valueOf(group.getId()));
        }
        return ids;
    }

    /** 被迫退出登录之后 */
    public interface OnLogoutListener {
        void onLogout();
    }

    /**
     * 登录失效（code 17）：清掉登录，回到登录页，再通知 listener。
     */
    public static void handleForceLogout(Activity activity, OnLogoutListener listener) {
        if (activity == null) {
            return;
        }
        // Unlike logout, this sends no logout request and does not clear UserInfo; it resets local
        // login state and then opens the relogin screen.
        cn.soldalix.groups.logic.UserManager.logout();
        cn.soldalix.groups.MGApp.getInstance().resetLoginState();
        // buildReloginIntent receives true here and false in logout.
        Intent intent = cn.soldalix.groups.MGApp.getInstance().buildReloginIntent(activity, true);
        // NEW_TASK with CLEAR_TASK finishes the activities in the task, so Back cannot return to a
        // logged-in screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        if (listener != null) {
            // The listener runs synchronously after startActivity returns.
            listener.onLogout();
        }
    }

    /**
     * 退出登录：告诉服务器结束会话，清掉本机的登录，回到登录页，再通知 callback（在调用线程）。
     */
    public static void logout(Activity activity, DoneCallback callback) {
        if (activity == null) {
            return;
        }
        Context app = activity.getApplicationContext();
        // The request is made with a null callback, so its outcome is not reported here; local
        // state is cleared next in any case.
        new cn.soldalix.groups.logic.UserManager(app).requestLogout(null);
        clearLoginData(app);
        cn.soldalix.groups.logic.UserManager.logout();
        cn.soldalix.groups.MGApp.getInstance().resetLoginState();
        Intent intent = cn.soldalix.groups.MGApp.getInstance().buildReloginIntent(activity, false);
        // Same task flags as handleForceLogout; the callback then runs on the caller's thread.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        if (callback != null) {
            callback.onDone();
        }
    }

    /** 页面不要标题栏：藏起 root 里的标题栏 */
    public static void hideHeader(View root, Activity activity) {
        // A missing root, or a root without R.id.title_bar, is ignored.
        View titleBar = root == null ? null : root.findViewById(R.id.title_bar);
        if (titleBar != null) {
            titleBar.setVisibility(View.GONE);
        }
    }

    /** 课堂里的网页是白板（可以涂鸦）：它的标题就是白板的标题 */
    public static boolean isDoodleTitle(String title) {
        // Compares the trimmed title with the string resource in the app's current locale; a null
        // title never matches.
        return title != null
                && title.trim().equals(cn.soldalix.groups.MGApp.getInstance().getString(R.string.vc_doodle_page_title));
    }

    /**
     * 把当前屏幕推给课堂（群 parentId）：开启推屏（type 16，状态 "1"），接着推一张当前页面的截图；
     * doodle 时推的是白板
     */
    public static void startScreenShare(Activity activity, String groupNumber, String parentId, String userId,
            String targetUserId, boolean doodle) {
        if (activity == null) {
            return;
        }
        cn.soldalix.groups.logic.PainterEventManager painter =
                cn.soldalix.groups.logic.PainterEventManager.getInstance(activity.getApplicationContext());
        // Sharing is switched on before the screenshot is taken. If takeScreenshot returns null,
        // only this control message is sent.
        painter.sendControlScreen(parentId, userId, "1");
        String path = takeScreenshot(activity);
        if (!StringUtils.isEmpty(path)) {
            View content = activity.getWindow().getDecorView();
            // The image is sent with the decor view's pixel size, the same size takeScreenshot
            // used for the bitmap.
            painter.sendScreenshot(path, parentId, "1", content.getWidth(), content.getHeight());
        }
    }

    /** 新的一次查找之前：忘掉以前查找时留下的消息（各群的 search_ 消息表） */
    public static void resetSearchState(Context context) {
        android.database.sqlite.SQLiteDatabase db =
                cn.soldalix.groups.logic.content.MainDbHelper.getInstance(context).getWritableDatabase();
        java.util.List<String> tables = new java.util.ArrayList<>();
        // Finds the tables by GLOB over sqlite_master: the name MessageService builds for
        // "search_" followed by *, which matches any suffix.
        android.database.Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name GLOB ?",
                new String[]{cn.soldalix.groups.logic.MessageService.getMessageTableName("search_") + "*"});
        try {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        } finally {
            // The names are collected and the cursor closed before any delete, so no query is open
            // while rows are removed.
            cursor.close();
        }
        for (String table : tables) {
            // Table names cannot be bound as parameters, so they are double-quoted here. A null
            // where clause removes all rows and keeps the tables.
            db.delete("\"" + table + "\"", null, null);
        }
    }

    /** 请假消息可选的病因（诊断类型）列表的地址 */
    public static String buildRequestUrl(Context context, String userId, String msgId) {
        // Only msgId goes into the query string, encoded with Uri.encode so that '&' or spaces in
        // it cannot break the URL.
        return cn.soldalix.groups.logic.web.WebUrls.getBaseUrl() + "/v1/leave/diagnose/types?msgId="
                + android.net.Uri.encode(StringUtils.nullToEmpty(msgId));
    }

    /** 消息正文的文字：去掉 @ 和链接的标记（见 HtmlTextUtils），图片标记留着 */
    public static String parseContent(String content) {
        return cn.soldalix.groups.ui.view.HtmlTextUtils.toPlainText(content);
    }

    /** 正文里的图片标记（{image:...}）换成 label，如“[图片]” */
    public static String replaceImageTag(String content, String label) {
        if (content == null) {
            return null;
        }
        // quoteReplacement keeps '$' and '\\' in the label literal, so a label such as "$1" is
        // inserted as text; a null label removes the tags.
        return cn.soldalix.groups.ui.view.MediaUtils.imageTagMatcher(content)
                .replaceAll(java.util.regex.Matcher.quoteReplacement(label == null ? "" : label));
    }

    /** 通知类的消息类型（通知 1002、学校通知 1003） */
    public static boolean isNoticeType(String type) {
        return "1002".equals(type) || "1003".equals(type);
    }

    /** 查消息列表之前：要列出的消息种类就是 messageType（没有时不变） */
    public static void applySearchArgs(cn.soldalix.groups.ui.fragment.BaseListFragment2.HonorRecordArgs args,
            String messageType) {
        // An empty messageType leaves args unchanged.
        if (args != null && !StringUtils.isEmpty(messageType)) {
            args.setMsgType(messageType);
        }
    }

    /** 读某用户的缓存对象，key 由 args 以 "_" 连成 */
    public static <T> T createInstance(Context context, String userId, Class<T> clazz, String... args) {
        // Args are joined with '_': ("list", "7") gives the key "list_7", no args give an empty
        // key, and a null arg appears as "null".
        StringBuilder key = new StringBuilder();
        for (String arg : args) {
            if (key.length() > 0) {
                key.append('_');
            }
            key.append(arg);
        }
        // userId is used as the cache dir, so this reads what saveObject stored under the same
        // user id and joined key.
        return readCache(context, userId, key.toString(), clazz);
    }

    /**
     * 离开主线程做事：run() 调 callback.onDone()，由 callback 自己切回主线程。
     */
    public static class WorkThread extends Thread {

        /**
         * run calls it directly on this thread, so anything touching views has to be posted back
         * to the main thread by the callback.
         */
        private final DoneCallback callback;

        public WorkThread(DoneCallback callback, boolean daemon) {
            super("WorkThread");
            this.callback = callback;
            // Daemon threads do not keep the process's JVM alive. setDaemon must come before
            // start, and setting it in the constructor ensures that order.
            setDaemon(daemon);
        }

        @Override
        public void run() {
            if (callback != null) {
                callback.onDone();
            }
        }
    }

    /** Visit and sign-in types (1033, 1082, 1083, 1098, 1119, 1120): titled with the real name. */
    public static boolean isRealNameType(String type) {
        return "1033".equals(type) || "1082".equals(type) || "1083".equals(type)
                || "1098".equals(type) || "1119".equals(type) || "1120".equals(type);
    }

    /** Platform types of five digits ("10029" ...), sent by the system: the avatar is the message's own. */
    public static boolean isSystemType(String type) {
        // Exactly five ASCII digits, so "10029" matches while "1002" and "100290" do not; the
        // length check runs before the regex.
        return type != null && type.length() == 5 && type.matches("\\d{5}");
    }

    /** Video show types (128001, 128002, 1293, 1304, 131201, 131301): class name and title line. */
    public static boolean isVShowType(String type) {
        return "128001".equals(type) || "128002".equals(type) || "1293".equals(type)
                || "1304".equals(type) || "131201".equals(type) || "131301".equals(type);
    }

    /** Types that carry places (sign-in, visits ...): their first place is shown on the card. */
    public static boolean isPositionType(String type) {
        // Built on isRealNameType, so any change there also changes this set.
        return isRealNameType(type) || "1198".equals(type) || "123701".equals(type);
    }

    /**
     * Record types: a person's visits and sign-ins (the real-name types), listed by their publisher
     * (the detail page's "more of this" search).
     */
    public static boolean isRecordType(String type) {
        // The same set as isRealNameType, through delegation.
        return isRealNameType(type);
    }

    /**
     * The text with its image spans shrunk to maxWidth (height kept in proportion); narrower images
     * stay as they are. Text without image spans comes back as it is.
     */
    public static CharSequence formatSpans(Context context, CharSequence text, int maxWidth) {
        // Non-Spanned text and a non-positive maxWidth come back as the same object, with no copy
        // made.
        if (!(text instanceof android.text.Spanned) || maxWidth <= 0) {
            return text;
        }
        android.text.SpannableStringBuilder builder = new android.text.SpannableStringBuilder(text);
        for (android.text.style.ImageSpan span : builder.getSpans(0, builder.length(), android.text.style.ImageSpan.class)) {
            android.graphics.drawable.Drawable d = span.getDrawable();
            android.graphics.Rect bounds = d == null ? null : d.getBounds();
            // Images already within maxWidth, and drawables with zero width, are skipped.
            if (bounds == null || bounds.width() <= maxWidth || bounds.width() <= 0) {
                continue;
            }
            // Height scales by maxWidth/width using long arithmetic: 800x600 shrunk to 400 gives
            // 600*400/800 = 300. At least 1 px of height is kept.
            int height = (int) ((long) bounds.height() * maxWidth / bounds.width());
            d.setBounds(0, 0, maxWidth, Math.max(1, height));
        }
        return builder;
    }

    /** Apps whose messages carry the app's id as their subject (1160, 1162, 1189): searched by it. */
    public static boolean isTaggedAppType(String type) {
        return "1160".equals(type) || "1162".equals(type) || "1189".equals(type);
    }

    /** An enterprise's space (group type "7"): a company, not a school. */
    public static boolean isEnterpriseType(String groupType) {
        return "7".equals(groupType);
    }

    /** A school of a type (primary, middle ...) names the organisation it belongs to; one without a type (a company) does not. */
    public static boolean needsBelongInfo(String schoolType) {
        // Only emptiness is tested; any non-empty school type counts.
        return !StringUtils.isEmpty(schoolType);
    }

    /** 文字里的表情代码换成 size 像素的表情图 */
    public static CharSequence replaceEmotions(Context context, CharSequence text, int size) {
        if (text == null) {
            return "";
        }
        return cn.soldalix.groups.ui.view.SpanHelper.get(context).apply(text, 0, size);
    }

    /** 卡片正文：表情换成图，图不宽于 width（width 不大于 0 时不限） */
    public static CharSequence buildContent(Context context, CharSequence text, int width) {
        int size = cn.soldalix.groups.ui.view.SpanHelper.SpanStyle.getSize(context);
        if (width > 0) {
            // The emotion size is capped by width: a style size of 48 with width 32 gives 32. A
            // width of 0 or less keeps the style size.
            size = Math.min(size, width);
        }
        return replaceEmotions(context, text, size);
    }

    /** 同 buildContent，正文上另记消息 id（Annotation "msgId"），点文字时可找回消息 */
    public static CharSequence buildContentWithId(Context context, CharSequence text, String msgId, int width) {
        CharSequence content = buildContent(context, text, width);
        // A null id or empty content returns the built text without an annotation.
        if (msgId == null || content.length() == 0) {
            return content;
        }
        android.text.SpannableStringBuilder sb = new android.text.SpannableStringBuilder(content);
        // SPAN_INCLUSIVE_INCLUSIVE stretches the annotation over text later inserted at either
        // end, so it keeps covering the whole content.
        sb.setSpan(new android.text.Annotation("msgId", msgId), 0, sb.length(),
                android.text.Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return sb;
    }

    /** A JSON request body (application/json, UTF-8) of the text. */
    public static okhttp3.RequestBody toJsonBody(String json) {
        // RequestBody.create encodes the string with the charset named in the media type, here
        // UTF-8.
        return okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json;charset=UTF-8"), json);
    }

    /** groupNumber, or when it is empty the group the user last looked at. */
    public static String resolveGroupNumber(Context context, String userId, String groupNumber) {
        if (!StringUtils.isEmpty(groupNumber)) {
            return groupNumber;
        }
        // With no groupNumber, falls back to the last viewed group stored per user in
        // UserPreferences.
        return cn.soldalix.groups.logic.UserPreferences.getLastViewGroupNumber(context, userId);
    }

    /**
     * Fills model (as the lists show a message) from message: each field of the model takes the
     * message's field of the same name when its value fits the model's field.
     */
    public static void fillMessageModel(Context context, cn.soldalix.groups.logic.model.MessageModel model,
            cn.soldalix.groups.logic.transport.data.Message message) {
        if (model == null || message == null) {
            return;
        }
        // Message fields are indexed by name first. The walk starts at the runtime class, so a
        // subclass field wins over a same-named superclass field.
        java.util.Map<String, java.lang.reflect.Field> source = new java.util.HashMap<>();
        for (Class<?> c = message.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (java.lang.reflect.Field field : c.getDeclaredFields()) {
                if (!java.lang.reflect.Modifier.isStatic(field.getModifiers()) && !source.containsKey(field.getName())) {
                    source.put(field.getName(), field);
                }
            }
        }
        for (Class<?> c = model.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (java.lang.reflect.Field field : c.getDeclaredFields()) {
                java.lang.reflect.Field from = source.get(field.getName());
                // Static and final model fields are skipped, and a name the message lacks leaves
                // the model field as it was.
                if (from == null || java.lang.reflect.Modifier.isStatic(field.getModifiers())
                        || java.lang.reflect.Modifier.isFinal(field.getModifiers())) {
                    continue;
                }
                try {
                    from.setAccessible(true);
                    Object value = from.get(message);
                    // Only non-null values that are instances of the model field's declared type
                    // are copied, so a null never overwrites the model's value.
                    if (value != null && field.getType().isInstance(value)) {
                        field.setAccessible(true);
                        field.set(model, value);
                    }
                } catch (IllegalAccessException | RuntimeException e) {
                    LogUtils.warn("Utility", "fillMessageModel: " + field.getName() + ": " + e);
                }
            }
        }
    }

    /** Appends a receiver of kind type ("cc", "to" ...) for each member to the message's to-users. */
    public static void addReceivers(cn.soldalix.groups.logic.transport.data.Message message,
            List<cn.soldalix.groups.logic.transport.data.GroupRelationInfo> members, String type) {
        List<cn.soldalix.groups.logic.transport.data.MessageReceiver> receivers = message.getToUsers();
        if (receivers == null) {
            receivers = message.setToUsers(new ArrayList<cn.soldalix.groups.logic.transport.data.MessageReceiver>());
        }
        // Receivers are appended, never replaced, so calling this twice with the same members adds
        // them twice.
        receivers.addAll(cn.soldalix.groups.logic.transport.data.MessageReceiver.fromRelations(members, type));
    }

    /** The user ids of the members (those without one are left out); empty for null. */
    public static ArrayList<String> getUserIds(List<cn.soldalix.groups.logic.transport.data.GroupRelationInfo> members) {
        ArrayList<String> ids = new ArrayList<String>();
        if (members != null) {
            for (cn.soldalix.groups.logic.transport.data.GroupRelationInfo member : members) {
                // Null members and members with an empty user id are skipped, so the result can be
                // shorter than members.
                if (member != null && !StringUtils.isEmpty(member.getUserId())) {
                    ids.add(member.getUserId());
                }
            }
        }
        return ids;
    }

    /** Shows the members in view: one by name, more as their count (countFmtRes), none as empty. */
    public static void showMemberNames(Context context, android.widget.TextView view,
            List<cn.soldalix.groups.logic.transport.data.GroupRelationInfo> members, int countFmtRes) {
        if (view == null) {
            return;
        }
        if (members == null || members.isEmpty()) {
            view.setText("");
        } else if (members.size() == 1) {
            view.setText(members.get(0).getName());
        } else {
            // Two or more members pass the count as an int, so countFmtRes must use %d, unlike
            // setMemberCountText, which passes a String.
            view.setText(context.getString(countFmtRes, members.size()));
        }
    }

    /**
     * The id of the user's IM session with groupNumber (rsId of the IMSession row whose wuId is the
     * group number, as ViewImagesFragment looks it up), or null when there is none.
     */
    public static String getSessionId(Context context, String userId, String groupNumber) {
        if (context == null || userId == null || groupNumber == null) {
            return null;
        }
        // Selects rsId where wuId equals the group number and userId matches;
        // ContentHelper.readString is given the resulting cursor.
        return cn.soldalix.groups.logic.content.ContentHelper.readString(context.getContentResolver().query(
                cn.soldalix.groups.logic.content.ContentUris2.ImSessionDefinition.CONTENT_URI, new String[]{"rsId"},
                "wuId=? AND userId=?", new String[]{groupNumber, userId}, null));
    }

    /** The number of teachers (members of user type "2") in a list of members; other entries (section titles) do not count. */
    public static int countTeachers(java.util.List<?> members) {
        int count = 0;
        if (members != null) {
            for (Object o : members) {
                // The instanceof test skips section titles, other non-member entries and nulls.
                if (o instanceof cn.soldalix.groups.logic.transport.data.GroupRelationInfo
                        && "2".equals(((cn.soldalix.groups.logic.transport.data.GroupRelationInfo) o).getUserType())) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Takes the students (members whose user type is not "2") out of a list of members and returns them in their
     * order; the teachers and any other entries stay.
     */
    public static java.util.List<Object> extractStudents(java.util.List<?> members) {
        java.util.List<Object> students = new java.util.ArrayList<>();
        if (members == null) {
            return students;
        }
        for (java.util.Iterator<?> it = members.iterator(); it.hasNext(); ) {
            Object o = it.next();
            if (o instanceof cn.soldalix.groups.logic.transport.data.GroupRelationInfo
                    && !"2".equals(((cn.soldalix.groups.logic.transport.data.GroupRelationInfo) o).getUserType())) {
                students.add(o);
                // Iterator.remove takes students out of the caller's list in place, so members
                // must be modifiable; the entries that remain keep their order.
                it.remove();
            }
        }
        return students;
    }

    /** As extractStudents: the children (the students) taken out of a list of members. */
    public static java.util.List<Object> extractChildren(java.util.List<?> members) {
        // Same in-place removal as extractStudents, so the list passed in is changed.
        return extractStudents(members);
    }

    /** A page embedded in another screen (a tab page): its own title bar is hidden, the host's shows. */
    public static void setupContentView(View view, Activity activity) {
        // Same effect as hideHeader, with view as the root.
        View titleBar = view == null ? null : view.findViewById(R.id.title_bar);
        if (titleBar != null) {
            titleBar.setVisibility(View.GONE);
        }
    }
}
