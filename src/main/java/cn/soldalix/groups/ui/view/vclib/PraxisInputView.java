/*
 * This is the contract each exercise answer widget keeps: the host fills it with setPraxisData,
 * registers a PraxisAnswerCallback, and calls getStudentAnswers, which returns nothing and
 * delivers the answers through that callback.
 */
package cn.soldalix.groups.ui.view.vclib;

import android.view.View;

import cn.soldalix.groups.logic.transport.data.DictationItem;

/**
 * 一种练习的作答控件：显示练习，收集学生答案交给 PraxisAnswerCallback。
 */
public interface PraxisInputView {

    /** mode "2" 是看结果 */
    void setPraxisData(DictationItem data, String mode);

    /** 把当前答案交给 setVcPraxisAnswerResponse 给出的回调 */
    void getStudentAnswers();

    /**
     * This is the widget the host adds to its layout.
     */
    View getView();

    /** 看结果时是否显示答案 */
    void setResultShowAnswerEnable(boolean isEnable);

    void setVcPraxisAnswerResponse(PraxisAnswerCallback praxisAnswerCallback);
}
