/*
 * Callback through which page content asks its host to go back.
 */
package cn.soldalix.groups.utils;

/**
 * 页面内容的操作：返回上一层。
 */
public interface ContentActionListener {

    void goBack();
}
