/*
 * Holds no state or methods, only three nested listener interfaces whose first argument is the
 * ListenerCallback instance reporting the result.
 */
package cn.soldalix.groups.utils;

/**
 * 一项会回报结果的工作（录音、上传、发送），结果回调时把自己交给监听者，监听者由此分辨是哪一项。
 */
public abstract class ListenerCallback {

    /** 一段内容处理完：path 为文件，total 为大小或时长，finish 表示全部完成 */
    public interface Callback {
        void onListenerCallback(ListenerCallback source, String path, long total, boolean finish);
    }

    /** 录音结束：duration 为毫秒，cancelled 表示放弃 */
    public interface RecordFinishListener {
        void onRecordFinished(ListenerCallback recorder, String path, long duration, boolean cancelled);
    }

    /** 录音已保存：fromButton 表示由按住的按钮结束 */
    public interface RecordSaveCallback {
        void onRecordSaved(ListenerCallback recorder, String path, long duration, boolean fromButton);
    }
}
