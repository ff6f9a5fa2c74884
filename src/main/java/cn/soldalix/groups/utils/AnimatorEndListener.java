package cn.soldalix.groups.utils;

import android.animation.AnimatorListenerAdapter;

/**
 * 动画监听，只覆写需要的回调（通常是结束）。
 */
public abstract class AnimatorEndListener extends AnimatorListenerAdapter {
}
