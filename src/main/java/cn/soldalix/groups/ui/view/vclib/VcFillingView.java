/*
 * Shows the answer slots of one fill-in-the-blank question as a vertical list, one EditText row
 * per PraxisAnswer. setPraxisData must come first: it records the mode and submitted flag that
 * each row binding reads, and outside mode "2" it wipes earlier student answers before handing the
 * list to the adapter. While rows are editable, an AnswerTextWatcher kept in each EditText's tag
 * writes typed text straight back into the bound PraxisAnswer. getStudentAnswers then copies the
 * id and student answer of each entry into a fresh DictationItem for the registered callback.
 */
package cn.soldalix.groups.ui.view.vclib;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.transport.data.DictationItem;
import cn.soldalix.groups.logic.transport.data.PraxisAnswer;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Description:填空题
 */

public class VcFillingView extends RecyclerView implements PraxisInputView {

    private FillingAdapter adapter;
    private DictationItem praxisData;
    private List<PraxisAnswer> answerList;
    private PraxisAnswerCallback answerCallback;
    private String mode;
    /**
     * Defaults to true, so in mode "2" the view stays visible until
     * setResultShowAnswerEnable(false) is called.
     */
    private boolean showAnswerEnabled = true;
    private boolean submitted;

    public VcFillingView(Context context) {
        this(context, null);
    }

    public VcFillingView(Context context, @Nullable AttributeSet attrs) {
        this(context,attrs, 0);
    }

    public VcFillingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAdapter();
    }

    /**
     * 模式为"2"时，按是否允许显示答案来切换可见性。
     */
    private void updateAnswerVisibility(){
        // Other modes leave visibility unchanged here, so a view hidden earlier in mode "2" stays
        // hidden if a later call uses another mode.
        if("2".equals(mode)){
            setVisibility(this.showAnswerEnabled ? VISIBLE : GONE);
        }
    }

    private void initAdapter() {
        this.adapter = new FillingAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL,false);
        setLayoutManager(layoutManager);
        setAdapter(adapter);
    }

    @Override
    public void setPraxisData(DictationItem data,String mode) {
        this.mode = mode;
        updateAnswerVisibility();
        // Stored before setNewData so the rows bound by that call already see the new submitted
        // flag and mode.
        this.submitted = data.isSubmitted();
        praxisData = data;
        answerList = data.getAnswers();
        // Clearing edits the PraxisAnswer objects in place, so the entries the adapter shows and
        // getStudentAnswers later reads all start empty.
        if(Utility.isNotEmpty((Collection<?>) answerList) && !"2".equals(mode)){
            // 清理掉之前填写的答案。
            for (PraxisAnswer praxisAnswer : answerList) {
                praxisAnswer.setStudentAnswer((String)null);
            }
        }
        adapter.setNewData(answerList);
    }

    @Override
    public void getStudentAnswers() {
        if (null == answerCallback){
            return;
        }
        // Reads praxisData, so setPraxisData must have been called; with no callback or an empty
        // answer list nothing is reported.
        List<PraxisAnswer> answers = praxisData.getAnswers();
        if(Utility.isNotEmpty((Collection<?>) answers)){
            // Each entry is copied into a new PraxisAnswer holding only id and student answer, so
            // the reported list shares no objects with the adapter's data. With no scheduler
            // given, the chain runs synchronously and the callback fires before this method
            // returns.
            Observable.fromIterable(answers).map(new Function<PraxisAnswer, PraxisAnswer>() {
                @Override
                public PraxisAnswer apply(PraxisAnswer praxisAnswer) {
                    PraxisAnswer answer = new PraxisAnswer();
                    answer.setId(praxisAnswer.getId());
                    answer.setStudentAnswer(praxisAnswer.getStudentAnswer());
                    return answer;
                }
            }).collect((Callable<List<PraxisAnswer>>) ArrayList::new,
                    (List<PraxisAnswer> list, PraxisAnswer item) -> list.add(item)
            ).subscribe((List<PraxisAnswer> answerList, Throwable throwable) -> {
                DictationItem dictationItem = new DictationItem();
                dictationItem.setAnswers(answerList);
                dictationItem.setPraxisId(praxisData.getPraxisId());
                answerCallback.onAnswers(dictationItem);
            });
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setResultShowAnswerEnable(boolean isEnable) {
        this.showAnswerEnabled = isEnable;
        updateAnswerVisibility();
    }

    @Override
    public void setVcPraxisAnswerResponse(PraxisAnswerCallback praxisAnswerCallback) {
        this.answerCallback = praxisAnswerCallback;
    }

    public class FillingAdapter extends BaseQuickAdapter<PraxisAnswer, BaseViewHolder> {

        public FillingAdapter() {
            super(R.layout.item_vc_praxis_filling);
        }

        @Override
        protected void convert(BaseViewHolder helper, PraxisAnswer item) {
            // Numbering is one-based from the adapter position, so the first row shows 1 in the
            // praxis_filling_serial_number format.
            helper.setText(R.id.serial_number, VcFillingView.this.getContext().getResources()
                    .getString(R.string.praxis_filling_serial_number, (helper.getAdapterPosition() + 1)));

            // 是否显示正确还是错误
            helper.setGone(R.id.is_correct, submitted && showAnswerEnabled);

            EditText editText = helper.getView(R.id.edit_content);

            // Read-only rows: the watcher left in the tag by an earlier editable binding of this
            // recycled row is detached first, otherwise setText would write into the answer it was
            // bound to. Mode "2" shows the student's own answer; a submitted question shows the
            // reference answer and an icon picked by comparing the result with AnswerFlags.RIGHT.
            if (submitted || "2".equals(mode)){
                editText.removeTextChangedListener((AnswerTextWatcher) editText.getTag());
                editText.setEnabled(false);
                if("2".equals(mode)){
                    editText.setText(StringUtils.emptyIfNull(item.getStudentAnswer()));
                }else{
                    ImageView isRight = helper.getView(R.id.is_correct);
                    editText.setText(StringUtils.emptyIfNull(item.getAnswer()));
                    isRight.setImageResource(Constants.AnswerFlags.RIGHT.equals(item.getResult())? R.drawable.ico_right : R.drawable.ico_wrong);
                }
            }else {
                // One watcher per EditText is created lazily and reused across bindings. It is
                // removed before setText and re-bound and re-attached only afterwards, so filling
                // in the stored text does not echo into the previous or current item.
                AnswerTextWatcher watcher = (AnswerTextWatcher) editText.getTag();
                if (null == watcher) {
                    watcher = new AnswerTextWatcher();
                    editText.setTag(watcher);
                }
                editText.removeTextChangedListener(watcher);
                editText.setEnabled(true);
                editText.setHint(R.string.img_text_homework_empty_toast);
                editText.setText(StringUtils.emptyIfNull(item.getStudentAnswer()));
                watcher.setAnswer(item);
                editText.addTextChangedListener(watcher);
            }
        }
    }

    public class AnswerTextWatcher implements TextWatcher {

        PraxisAnswer answer;

        public void setAnswer(PraxisAnswer answer) {
            this.answer = answer;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            answer.setStudentAnswer(s.toString());
        }
    }
}
