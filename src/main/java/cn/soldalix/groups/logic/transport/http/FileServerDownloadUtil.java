package cn.soldalix.groups.logic.transport.http;

import android.content.Context;

import cn.soldalix.groups.logic.UserInfo;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Image loading from the file server: the app's user agent and the session token go with every
 * request, and cached files are named after the address without its query, so the same image
 * fetched with another token is found in the cache.
 */
public class FileServerDownloadUtil {

    public static class FileServerImageDownloader extends BaseImageDownloader {

        private final String userAgent;

        public FileServerImageDownloader(Context context, String userAgent, int connectTimeout, int readTimeout) {
            super(context, connectTimeout, readTimeout);
            this.userAgent = userAgent;
        }

        @Override
        protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
            HttpURLConnection connection = super.createConnection(url, extra);
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            String token = UserInfo.getInstance().getToken();
            if (token != null) {
                connection.setRequestProperty("tokenId", token);
                connection.setRequestProperty("Authorization", token);
            }
            return connection;
        }
    }

    public static class FileServerImageNameGenerator implements FileNameGenerator {

        private final Md5FileNameGenerator md5 = new Md5FileNameGenerator();

        @Override
        public String generate(String imageUri) {
            int query = imageUri.indexOf('?');
            return md5.generate(query < 0 ? imageUri : imageUri.substring(0, query));
        }
    }
}
