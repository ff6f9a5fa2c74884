package cn.soldalix.groups.utils;

/**
 * 传输进度：id 为传输的键，progress / total 为字节，speed 为每秒字节。
 */
public interface ProgressListener {

    void onProgress(String id, long progress, long total, long speed);
}
