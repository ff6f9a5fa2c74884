/*
 * A single-method callback through which an exercise input view hands back the student's answers.
 */
package cn.soldalix.groups.ui.view.vclib;

import cn.soldalix.groups.logic.transport.data.DictationItem;

/**
 * 收到一道练习的学生答案（只带练习 id 和各空的 id、答案）。
 */
public interface PraxisAnswerCallback {
    void onAnswers(DictationItem item);
}
