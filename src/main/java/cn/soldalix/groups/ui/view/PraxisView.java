/*
 * Renders one practice question from a DictationItem inside a custom layout. The host first calls
 * setters for listeners, the shared answer map and display flags, then calls bindPraxis for a
 * top-level question or bindItem for a sub-question; both read those fields at bind time. Each
 * bind loads the item's HTML into an MGWebView cached per item id. It then branches on the item's
 * type string, inflating the matching widget from a ViewStub on first use and hiding widgets left
 * over from earlier binds. Type "15" items are expanded by bindCompre into child PraxisView rows,
 * each copied this view's settings and bound through bindItem. onClick routes taps to
 * ItemActionListener or SelectListener, and release destroys the cached web views, recursing into
 * child rows.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.transport.data.PraxisAnswer;
import cn.soldalix.groups.logic.transport.data.DictationItem;
import cn.soldalix.groups.ui.adapter.PraxisSortAdapter;
import cn.soldalix.groups.ui.view.praxismatch.PraxisMatchView;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.ui.comm_view.NoDispatchSetPressedRelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * initViews runs only from onFinishInflate, so the child fields are filled only when this view is
 * inflated from a layout; a view built with a constructor alone keeps titleView and the other
 * children null.
 */
public class PraxisView extends NoDispatchSetPressedRelativeLayout implements View.OnClickListener {

    private TextView titleView;
    private TextView errorCountDesc;
    private ImageView deleteView;
    private PraxisOptionsView optionsView;
    private QuestionAnswerMediaView questionAnswerMediaView;
    private QuestionAnswerMediaValueView questionAnswerMediaValueView;
    private CompletionInputView completionInputView;
    private CompletionInputValueView completionInputValueView;
    private ViewStub correctStub;
    private PraxisCorrectView correctView;
    /**
     * Each ViewStub is inflated at most once, on the first bind whose type needs it. The matching
     * widget field stays null until then, which is why every hide path checks for null before
     * calling setVisibility.
     */
    private ViewStub completionInputStub, completionValueStub, fillInputStub, fillValueStub, singleImageStub;
    private PraxisSingleImageView singleImageView;
    private PraxisFillInputView fillInputView;
    private PraxisFillValueView fillValueView;
    /**
     * praxisItemView is the tap target for selection mode and is shown only when a SelectListener
     * is passed to a bind method; unCorrectItem is reset to GONE on every bind.
     */
    private View praxisItemView, analysisItem, unCorrectItem;
    /**
     * analysisErrorCountView is hidden for type "15" and when neither analysis nor error count is
     * requested; errorCountView is also a selection tap target in onClick.
     */
    private View analysisErrorCountView, errorCountView;
    private LinearLayout webViewContainer;
    /**
     * The web view of the most recently bound item, taken from webViewMap or newly created on each
     * bind.
     */
    private MGWebView webView;
    private ViewStub questionAnswerStub;
    private ViewStub questionAnswerValueStub;
    private ViewStub scoreValueStub;
    private PraxisScoreBar scoreBar;
    private LinearLayout noScrollList;
    private TextView joinCountView;
    private ImageView openAnswerButton;
    private ViewStub matchViewStub;
    private PraxisMatchView praxisMatchView;
    private ViewStub textSortViewStub;
    /**
     * Stored on every bind, possibly as null; onClick ignores selection taps while it is null.
     */
    private SelectListener selectListener;
    // 当前Item
    private DictationItem currentItem;

    private ItemActionListener itemActionListener;
    /**
     * The list instance passed in by the host is kept, not copied, so toggles in onClick change
     * the host's list in place.
     */
    private ArrayList<String> selectedIds;
    private PraxisOptionsView.OptionSelectListener optionSelectListener;
    private PraxisOptionsView.AnswerDetailListener answerDetailListener;
    private QuestionAnswerMediaView.AnswerListener answerListener;
    private CompletionInputView.CompletionInputListener completionInputListener;
    /**
     * Keyed by item id as a string and shared by reference with the options, fill, completion,
     * match and question-answer widgets and with every child row built in bindCompre.
     */
    private HashMap<String, List<PraxisAnswer>> optionSelectMap;
    /**
     * Caches one web view per item id, so binding the same id again reuses the loaded page instead
     * of loading the HTML again; it is created in initViews and set to null by release.
     */
    private HashMap<Long, MGWebView> webViewMap;


    private boolean joinFlag;
    private boolean isTeacher;
    private boolean fromVc;
    /**
     * Forwarded to QuestionAnswerMediaView only by bindPraxis and copied to child rows in
     * bindCompre.
     */
    private boolean showAudioView;

    private  PraxisMatchView.PraxisMatchListener matchListener;

    /**
     * Stays -1 and praxisKey stays null until setPositionAndKey is called; both are handed to the
     * fill and completion input widgets and copied to child rows.
     */
    private int praxisPosition = -1;
    private String praxisKey;

    private boolean analysisEnabled;
    private boolean showDragView;
    private boolean showLineAuto;

    /**
     * Filled from textSortViewStub the first time a type "17" item is bound; bindTextSort returns
     * early while it is null.
     */
    private RecyclerView textSortView;

    public void  setPraxisMatchListener(PraxisMatchView.PraxisMatchListener listener) {
        this.matchListener = listener;
    }

    /**
     * Every constructor sets showAudioView to true, because a boolean field would otherwise start
     * as false.
     */
    public PraxisView(Context context) {
        super(context);
        showAudioView = true;
    }

    public PraxisView(Context context, AttributeSet attrs) {
        super(context, attrs);
        showAudioView = true;
    }

    public PraxisView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        showAudioView = true;
    }

    public PraxisView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        showAudioView = true;
    }

    /**
     * webViewMap is created here, so it exists only after inflation has finished. praxisItemView
     * and openAnswerButton get click listeners only if the layout contains them. errorCountView is
     * used without a null check and must be present in the layout.
     */
    private void initViews() {
        webViewMap = new HashMap<Long, MGWebView>();
        noScrollList = (LinearLayout) findViewById(R.id.no_scroll_list);
        titleView = (TextView) findViewById(R.id.title);
        webViewContainer = (LinearLayout) findViewById(R.id.praxis_webview);

        optionsView = (PraxisOptionsView) findViewById(R.id.options_view);

        analysisErrorCountView = findViewById(R.id.analysis_error_count_view);

        analysisItem = findViewById(R.id.analysis_item);
        errorCountView = findViewById(R.id.error_count_view);
        errorCountView.setOnClickListener(this);
        errorCountDesc = (TextView) findViewById(R.id.error_count_desc);
        deleteView = (ImageView) findViewById(R.id.delete);
        praxisItemView = findViewById(R.id.praxis_item_view);
        questionAnswerStub = (ViewStub) findViewById(R.id.question_answer_stub);
        questionAnswerValueStub = (ViewStub) findViewById(R.id.question_answer_value_stub);
        scoreValueStub = (ViewStub) findViewById(R.id.score_value_stub);
        correctStub = (ViewStub) findViewById(R.id.correct_stub);

        completionInputStub = (ViewStub) findViewById(R.id.completion_input_stub);
        completionValueStub = (ViewStub) findViewById(R.id.completion_value_stub);


        fillInputStub = (ViewStub) findViewById(R.id.praxis_fill_input_stub);
        fillValueStub = (ViewStub) findViewById(R.id.praxis_fill_value_stub);

        matchViewStub = (ViewStub)findViewById(R.id.match_view_stub);
        textSortViewStub = (ViewStub)findViewById(R.id.text_sort_view_stub);

        if (praxisItemView != null) {
            praxisItemView.setOnClickListener(this);
        }

        unCorrectItem = findViewById(R.id.un_correct_item);

        singleImageStub = (ViewStub) findViewById(R.id.single_image_stub);

        joinCountView = (TextView) findViewById(R.id.join_count_view);
        openAnswerButton = (ImageView) findViewById(R.id.open_answer_btn);
        if(openAnswerButton != null){
            openAnswerButton.setOnClickListener(this);
        }
    }

    /**
     * Stores the reference as given; later changes the caller makes to the map are seen by this
     * view and its sub-widgets.
     */
    public void setOptionSelectMap(HashMap<String, List<PraxisAnswer>> map) {
        optionSelectMap = map;
    }

    public void setOptionSelectListener(PraxisOptionsView.OptionSelectListener l) {
        optionSelectListener = l;
    }

    public void setAnserDetailListener(PraxisOptionsView.AnswerDetailListener anserDetailListener) {
        this.answerDetailListener = anserDetailListener;
    }

    public void setAnswerListener(QuestionAnswerMediaView.AnswerListener answerListener) {
        this.answerListener = answerListener;
    }

    public void setCompletionInputListener(CompletionInputView.CompletionInputListener completionInputListener) {
        this.completionInputListener = completionInputListener;
    }

    /**
     * Drives the unCorrectItem marker in the type "9" read-only branch, and in bindTextSort it
     * decides both the text ordering and the adapter's flag.
     */
    public void setDisplayUncorrect(boolean value) {
        displayUncorrect = value;
    }

    public void setIsTeacher(boolean isTeacher) {
        this.isTeacher = isTeacher;
    }

    public void setFromVc(boolean fromVc) {
        this.fromVc = fromVc;
    }

    private PraxisSingleImageView.SingleImageListener singleImageListener;

    public void setSingleImageListener(PraxisSingleImageView.SingleImageListener l) {
        this.singleImageListener = l;
    }

    private PraxisCorrectView.CorrectListener correctListener;

    public void setCorrectListener(PraxisCorrectView.CorrectListener listener) {
        this.correctListener = listener;
    }

    /**
     * After this call webViewMap is null, so release should be the last call made on this view;
     * binding again would look up webViewMap.
     */
    public void release() {
        if (webViewMap != null) {
            // Makes each cached web view GONE before destroying it, then clears the map so it no
            // longer holds the destroyed instances.
            Iterator<Map.Entry<Long, MGWebView>> iterator = webViewMap.entrySet().iterator();
            while (iterator.hasNext()) {
                MGWebView webView = iterator.next().getValue();
                if (webView != null) {
                    webView.setVisibility(GONE);
                    webView.destroy();
                }
            }
            webViewMap.clear();
        }
        webViewMap = null;
        // Releases child rows before the options view, so nested type "15" children free their own
        // web views too.
        releaseSubViews();
        if (optionsView != null) {
            optionsView.release();
        }
        if (webView != null) {
            webView.setVisibility(GONE);
            webView.destroy();
        }
    }

    /**
     * Each child of noScrollList is a praxis_new_view row added by bindCompre; the PraxisView
     * inside it is found by id and released, and that view releases its own children in turn.
     */
    private void releaseSubViews() {
        if (noScrollList == null) {
            return;
        }
        for (int i = 0; i < noScrollList.getChildCount(); i++) {
            View subView = noScrollList.getChildAt(i).findViewById(R.id.praxis_view);
            // instanceof also skips rows where findViewById found nothing, since null is never an
            // instance.
            if (subView instanceof PraxisView) {
                ((PraxisView) subView).release();
            }
        }
    }

    // 绑定单个题目
    public void bindPraxis(int position, DictationItem item, boolean showAnalysis,
                           boolean showErrorCount, boolean showDelete,
                           ItemActionListener l, SelectListener selectListener,
                           ArrayList<String> selectedIds, int parentQuestionPosition) {
        // currentItem is set first so the open-answer icon below and any later toggle in onClick
        // act on this item.
        currentItem = item;

        if (openAnswerButton != null) {
            // The icon mirrors the item's show-answer flag; onClick flips the flag and sets the
            // icon again with the same choice.
            openAnswerButton.setImageResource(
                    currentItem.isShowAnswer() ? R.drawable.icon_visible : R.drawable.icon_visible_press);
        }

        // A position of 0 gives the title "1."; a negative position clears the title.
        titleView.setText(position >= 0 ? String.valueOf(position + 1) + "." : "");
        itemActionListener = l;
        this.selectedIds = selectedIds;
        // The item is selected when its id, turned into a string, is in selectedIds; a null list
        // means not selected.
        setSelected(selectedIds != null && selectedIds.contains(String.valueOf(item.getId())));

        // The web view is looked up by item id. A new one is created only on the first bind of
        // that id, so the HTML is loaded once per id for the life of this view.
        Long itemId = item.getId();
        String content = null;
        webView = null;
        if (webViewMap.containsKey(itemId)) {
            webView = webViewMap.get(itemId);
        }
        if (webView == null) {
            webView = new MGWebView(getContext());
            Utility.initWebView(webView, getContext());
            webView.setOnClickListener(this);
            webView.setLayoutParams(new LinearLayout
                    .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // The container holds a single web view; it is emptied before adding so switching
            // items never shows two pages.
            webViewContainer.removeAllViews();
            webViewContainer.addView(webView);
            if(fromVc){
                webViewContainer.setBackgroundResource(R.drawable.bg_vc_pref_item_none_divider);
                // Color 0 is fully transparent, so the container's background shows through the
                // page.
                webView.setBackgroundColor(0);
            }
            // The web view cannot take focus, which leaves focus with the surrounding widgets such
            // as input fields.
            webView.setFocusable(false);
            webView.setFocusableInTouchMode(false);

            // The new view is cached before its content loads, so the next bind with the same id
            // takes the reuse branch.
            webViewMap.put(itemId, webView);
            content = item.getContent();

            // For type "18" with empty content, the item's text is used instead, and if that is
            // also empty, the first answer's content. Example: content empty, text empty, answers
            // [a] gives a.getContent(); an empty or null answer list leaves the empty text as is.
            if ("18".equals(item.getType()) && StringUtils.isEmpty(content)) {
                String htmlContent = item.getText();

                if (StringUtils.isEmpty(htmlContent)) {
                    List<PraxisAnswer> answers = item.getAnswers();
                    if (answers != null && !answers.isEmpty()) {
                        PraxisAnswer answer = answers.get(0);
                        if (answer != null) {
                            htmlContent = answer.getContent();
                        }
                    }
                }
                content = htmlContent;
            }
            boolean fromVc =  this.fromVc;
            Utility.loadHtml(webView, content);

        } else {
            // Reuse path: the cached view is only attached again, without reloading, so it shows
            // the page loaded on its first bind.
            webViewContainer.removeAllViews();
            webViewContainer.addView(webView);
        }

        // Reset on every bind; only the read-only type "9" branch further down can show it again.
        unCorrectItem.setVisibility(GONE);

        this.selectListener = selectListener;
        // Selection mode: the tap target is shown and tagged with the item so onClick can read it
        // back, and the whole view gets the full-divider background. Without a listener it gets a
        // no-divider background chosen by fromVc.
        if (praxisItemView != null) {
            if (selectListener != null) {
                praxisItemView.setVisibility(VISIBLE);
                praxisItemView.setTag(item);
                // 选择状态
                int backGroundResource = fromVc?R.drawable.pref_vc_praxis_view_full_diver:R.drawable.pref_praxis_full_diver;
                setBackgroundResource(backGroundResource);
            } else {
                praxisItemView.setVisibility(GONE);
                if(!fromVc){
                    setBackgroundResource(R.drawable.bg_pref_item_divider_none);
                }else{
                    setBackgroundResource(R.drawable.bg_vc_pref_praxis_item_none_divider);
                }
            }
        }
        final String itemType = item.getType();

        //多项选择
        if ("6".equals(itemType) || "7".equals(itemType) || "14".equals(itemType)) {
            optionsView.setOptionSelectListener(optionSelectListener);
            optionsView.setOptionSelectMap(optionSelectMap);
            optionsView.setAnserDetailListener(this.answerDetailListener);
            optionsView.setJoinFlag(joinFlag);
            optionsView.setIsTeacher(isTeacher);
            optionsView.setFromVc(fromVc);
            optionsView.showAnswer(currentItem.isShowAnswer(),false);
            optionsView.setOptions(item.getAnswers(), item.getType());
        } else {
            optionsView.setOptions(null, item.getType());
        }

        // 问答
        if ("8".equals(itemType) && answerListener != null && questionAnswerStub != null && !joinFlag) {
            if (questionAnswerMediaView == null) {
                // The stub is inflated only while the widget field is null. ViewStub.inflate can
                // run once, because the stub leaves its parent, so the field check is what
                // prevents a second inflate.
                questionAnswerMediaView = (QuestionAnswerMediaView)
                                questionAnswerStub.inflate().findViewById(R.id.question_answer_media);
                if(fromVc){
                    questionAnswerMediaView.setBackgroundResource(R.drawable.bg_vc_pref_item_none_divider);
                }
            }
            questionAnswerMediaView.setOptionsHasMap(optionSelectMap);
            questionAnswerMediaView.setShowAudioView(showAudioView);
            questionAnswerMediaView.bindData(item, String.valueOf(item.getId()), item.getAnswers(), answerListener, position,parentQuestionPosition);
            questionAnswerMediaView.setVisibility(VISIBLE);
        } else if (questionAnswerMediaView != null) {
            questionAnswerMediaView.setVisibility(GONE);
        }

        // 9, 8批改之后
        if (("8".equals(itemType) || "9".equals(itemType)) && joinFlag && !isTeacher) {
            if (questionAnswerMediaValueView == null) {
                questionAnswerMediaValueView = (QuestionAnswerMediaValueView)
                        questionAnswerValueStub.inflate().findViewById(R.id.question_answer_media);
                if(fromVc){
                    if(questionAnswerMediaValueView != null){
                        questionAnswerMediaValueView.setBackgroundResource(R.drawable.bg_vc_pref_item_none_divider);
                    }
                }
            }

            if (scoreBar == null) {
                // Inflated on first need and given fromVc once; later changes to fromVc are not
                // passed to an existing score bar.
                scoreBar = (PraxisScoreBar) scoreValueStub.inflate().findViewById(R.id.praxis_score_bar);
                scoreBar.setFromVc(fromVc);
            }
            // Only the first answer is shown; with no answers both the value view and the score
            // bar are hidden.
            List<PraxisAnswer> answers = item.getAnswers();
            if (answers != null && !answers.isEmpty()) {
                PraxisAnswer answer = answers.get(0);
                questionAnswerMediaValueView.setVisibility(VISIBLE);
                questionAnswerMediaValueView.setFromVc(fromVc);
                questionAnswerMediaValueView.setDataInfo(answer);
                unCorrectItem.setVisibility(GONE);
                scoreBar.setVisibility(VISIBLE);
                scoreBar.setDataInfo(answer);
            } else {
                questionAnswerMediaValueView.setVisibility(GONE);
                scoreBar.setVisibility(GONE);
            }

            if ("9".equals(itemType)) {
                if (questionAnswerMediaValueView != null) {
                    questionAnswerMediaValueView.setVisibility(GONE);
                }
            }

        } else {
            if (questionAnswerMediaValueView != null) {
                questionAnswerMediaValueView.setVisibility(GONE);
            }
            if (scoreBar != null) {
                scoreBar.setVisibility(GONE);
            }
        }

        // 填空题
        if ("12".equals(itemType) && ((joinFlag && !isTeacher) || (isTeacher && answerDetailListener != null))) {

            // The other mode's widget is hidden first, so only one of the two fill widgets can be
            // visible.
            if (fillInputView != null) {
                fillInputView.setVisibility(GONE);
            }

            List<PraxisAnswer> answers = item.getAnswers();
            if (answers != null && !answers.isEmpty()) {
                if (fillValueView == null) {
                    fillValueView = (PraxisFillValueView) fillValueStub.inflate();
                    fillValueView.setFromVc(fromVc);
                }
                fillValueView.setIsTeacher(isTeacher);
                fillValueView.setAnserDetailListener(answerDetailListener);
                fillValueView.setOptionValue(answers);
                // The value view follows the item's show-answer flag, which the open-answer button
                // in onClick toggles without a rebind.
                fillValueView.setVisibility(item.isShowAnswer() ? VISIBLE : GONE);
            } else if (fillValueView != null) {
                fillValueView.setVisibility(GONE);
            }
        } else if ("12".equals(itemType) && !isTeacher && optionSelectListener != null) {

            if (fillValueView != null) {
                fillValueView.setVisibility(GONE);
            }

            List<PraxisAnswer> answers = item.getAnswers();
            if (answers != null && !answers.isEmpty()) {
                if (fillInputView == null) {
                    fillInputView = (PraxisFillInputView) fillInputStub.inflate();
                }
                fillInputView.setOptionSelectListener(optionSelectListener);
                fillInputView.setOptionSelectMap(optionSelectMap);
                // Takes praxisPosition and praxisKey from setPositionAndKey, which are -1 and null
                // if that was never called.
                fillInputView.bindData(answers, praxisPosition, praxisKey);
                fillInputView.setVisibility(VISIBLE);
            } else if (fillInputView != null) {
                fillInputView.setVisibility(GONE);
            }
        } else {
            if (fillValueView != null) {
                fillValueView.setVisibility(GONE);
            }
            if (fillInputView != null) {
                fillInputView.setVisibility(GONE);
            }
        }

        //完型填空
        if ("9".equals(itemType)) {
            if (completionInputListener != null) {

                if (completionInputValueView != null) {
                    completionInputValueView.setVisibility(GONE);
                }

                if (completionInputStub != null && completionInputView == null) {
                    completionInputView = (CompletionInputView)completionInputStub.inflate();
                }
                if (completionInputView != null) {
                    PraxisAnswer praxisAnswer = null;
                    // Only the first entry of the list stored under the item's id string is used
                    // as the prefill; with no entry the input is bound with null.
                    if (optionSelectMap != null && optionSelectMap.containsKey(String.valueOf(item.getId()))) {
                        praxisAnswer = optionSelectMap.get(String.valueOf(item.getId())).get(0);
                    }
                    completionInputView.setVisibility(VISIBLE);
                    completionInputView.setCompletionInputListener(completionInputListener);
                    completionInputView.setOptionSelectListener(optionSelectListener);
                    // A null input count is passed as 0.
                    completionInputView.bindData(praxisAnswer, String.valueOf(item.getId()),
                            item.getInputCount() == null ? 0 : item.getInputCount(), praxisPosition, praxisKey);
                }
            } else {
                if (completionInputView != null) {
                    completionInputView.setVisibility(GONE);
                }

                if (completionInputValueView == null && completionValueStub != null) {
                    completionInputValueView = (CompletionInputValueView) completionValueStub.inflate();
                }
                if (completionInputValueView != null) {
                    List<PraxisAnswer> answers = item.getAnswers();
                    if (answers != null && !answers.isEmpty()) {
                        completionInputValueView.setVisibility(VISIBLE);

                        completionInputValueView.setDataInfo(answers.get(0));

                        // The marker is shown when displayUncorrect is on and the first answer's
                        // correct flag differs from String.valueOf(Constants.AnswerFlags.value); a
                        // null flag counts as different because equals(null) is false.
                        if (displayUncorrect && !String.valueOf(Constants.AnswerFlags.value).equals(
                                answers.get(0).getCorrectFlag())) {
                            unCorrectItem.setVisibility(View.VISIBLE);
                        } else {
                            unCorrectItem.setVisibility(View.GONE);
                        }

                    } else {
                        completionInputValueView.setVisibility(GONE);
                    }
                }
            }

        } else {
            if (completionInputValueView != null) {
                completionInputValueView.setVisibility(GONE);
            }

            if (completionInputView != null) {
                completionInputView.setVisibility(GONE);
            }
        }

        // 图片回答
        if ("13".equals(itemType)) {
            if (singleImageView == null && singleImageStub != null) {
                singleImageView = (PraxisSingleImageView)singleImageStub.inflate();
            }
            if (singleImageView != null) {
                singleImageView.bindData(item, singleImageListener, isTeacher, joinFlag);
            }
        } else {
            if (singleImageView != null) {
                singleImageView.setVisibility(GONE);
            }
        }

        //连线
        if("16".equals(itemType)) {
            if (null == praxisMatchView && null != matchViewStub) {
                // inflate returns the stub's layout root, and the match view is looked up inside
                // it.
                praxisMatchView = (PraxisMatchView)(matchViewStub.inflate().findViewById(R.id.match_view));
            }

            if (null != praxisMatchView) {
                praxisMatchView.setVisibility(VISIBLE);
                praxisMatchView.setAnalysis(analysisEnabled);
                praxisMatchView.setShowLineAuto(showLineAuto);
                praxisMatchView.setPraxisMatchListener(matchListener);
                praxisMatchView.setOptionsMap(optionSelectMap);
                praxisMatchView.bindData(item, String.valueOf(item.getId()));
            }
        }else {
            if (praxisMatchView != null) {
                praxisMatchView.setVisibility(GONE);
            }
        }

        //排序
        if("17".equals(itemType)) {
            if(null == textSortView && null != textSortViewStub) {
                textSortView = (RecyclerView) (textSortViewStub.inflate().findViewById(R.id.text_sort_view));
            }
            if(null != textSortView) {
                bindTextSort(item, String.valueOf(item.getId()));
            }
        }else {
            if(textSortView != null) {
                textSortView.setVisibility(GONE);
            }
        }

        //合并题目
        if("15".equals(itemType)) {
            ViewUtil.setGone(analysisErrorCountView);
            bindCompre(itemType, position, item, showAnalysis, showErrorCount, showDelete, l, selectListener,selectedIds, parentQuestionPosition);


        }else {
            if (noScrollList != null) {
                noScrollList.setVisibility(GONE);
            }
            ViewUtil.setVisible(analysisErrorCountView);
        }

        // The correction widget is used for types "8", "13", "17", "16" and "9" only when a
        // correctListener is set, and gets the item's id string and correct result.
        if (("8".equals(itemType) || "13".equals(itemType) || "17".equals(itemType) || "16".equals(itemType) || "9".equals(itemType)) && correctListener != null) {
            if (correctView == null && correctStub != null) {
                correctView = (PraxisCorrectView) correctStub.inflate();
                correctView.setFromVc(fromVc);
            }
            if (correctView != null) {
                correctView.setVisibility(VISIBLE);
                correctView.bindData(String.valueOf(item.getId()), item, item.getCorrectResult(), correctListener);
            }
        } else if (correctView != null) {
            correctView.setVisibility(GONE);
        }

        // The item tag is set even when the row is hidden, so it never points at a previously
        // bound item.
        analysisItem.setTag(item);
        // Both analysis targets get the item and position tags that onClick reads back and passes
        // to ItemActionListener.onItemClick.
        if (showAnalysis && !"15".equals(itemType)) {
            if (analysisErrorCountView != null) {
                analysisErrorCountView.setTag(item);
                analysisErrorCountView.setTag(R.id.tag_question_position, position);
                analysisErrorCountView.setOnClickListener(this);
                UIAction.setBackgroundResource(analysisErrorCountView,fromVc?R.drawable.bg_vc_pref_item_none_divider:R.drawable.bg_pref_item_divider_none);
            }
            analysisItem.setTag(R.id.tag_question_position, position);
            analysisItem.setVisibility(VISIBLE);
            analysisItem.setOnClickListener(this);
        } else {
            analysisItem.setVisibility(GONE);
        }


        // The error text is filled from praxis_error_count with the error count, the total count
        // as a string and the error time as a display string; the delete tag is set here even when
        // delete stays hidden.
        if (showErrorCount) {
            deleteView.setTag(item);
            errorCountView.setTag(item);
            errorCountView.setVisibility(VISIBLE);
            errorCountDesc.setText(getContext().getString(R.string.praxis_error_count,
                    item.getErrorCount(), String.valueOf(item.getTotalCount()), StringUtils.toDisplayString(item.getErrorTime())));

            if (showDelete) {
                deleteView.setOnClickListener(this);
                deleteView.setVisibility(VISIBLE);
            } else {
                deleteView.setVisibility(GONE);
            }
        } else {
            errorCountView.setVisibility(GONE);
        }

        // This runs after the type "15" check, so it overrides the setVisible above when neither
        // analysis nor error count is wanted.
        if (!showErrorCount && !showAnalysis) {
            if (analysisErrorCountView != null) {
                analysisErrorCountView.setVisibility(GONE);
            }
        }

    }

    /**
     * Must be called before a bind to take effect: the fill and completion inputs read these
     * values during the bind, and bindCompre copies them to child rows.
     */
    public void setPositionAndKey(int position, String praxisKey) {
        praxisPosition = position;
        this.praxisKey = praxisKey;
    }

    public void setShowDragView(boolean value) {
        showDragView = value;
    }

    /**
     * With no sort listener, bindTextSort still shows the list but reports no order and attaches
     * no drag helper.
     */
    public void setPraxisTextSorttListener(SortListener listener) {
        sortListener = listener;
    }

    //排序
    private void bindTextSort(DictationItem item , String key) {

        // Returns with nothing done if the list was never inflated or the item is null; an item
        // with no answers hides the list.
        if(null == textSortView) {
            return;
        }

        if(null == item) {
            return ;
        }

        // data is the item's own answer list, so both the sort below and later drags reorder the
        // item's answers in place.
        final List<PraxisAnswer> data = item.getAnswers();

        if (data == null || data.isEmpty()) {
            textSortView.setVisibility(GONE);
            return;
        }

        textSortView.setVisibility(View.VISIBLE);
        textSortView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Sorting happens only in displayUncorrect mode. Collections.sort is stable, so answers
        // the comparator treats as equal keep their original order.
        if(displayUncorrect) {
            Collections.sort(data, new AnswerComparator());
        }

        // The adapter is created on every bind that has data, for that item's answers.
        sortAdapter = new PraxisSortAdapter(data);

        // The adapter is given both display flags before it is attached to the list.
        sortAdapter.setShowDragView(showDragView);
        sortAdapter.setDisplayUncorrect(displayUncorrect);
        textSortView.setAdapter(sortAdapter);

        // With a listener, the initial order is reported at once, and then a drag helper is
        // attached that reports again after each drag.
        if(sortListener != null) {

            List<PraxisAnswer> tmpData = null;

            // Builds a fresh PraxisAnswer for each answer that has a non-null value, numbering
            // only the kept ones from 1. Example: values [A, null, C] give A with index 1 and C
            // with index 2.
            int no = 1;

            for(PraxisAnswer answer : data) {

                // data was checked as non-empty above, so the loop runs at least once and tmpData
                // is non-null when it is reported, even if every answer was skipped.
                if(tmpData == null) {
                    tmpData = new ArrayList<>();
                }

                if (answer != null && answer.getValue() != null) {
                    PraxisAnswer praxisAnswer = new PraxisAnswer();
                    praxisAnswer.setAnswer(answer.getValue());
                    praxisAnswer.setSortIndex(no);
                    tmpData.add(praxisAnswer);
                    no++;
                }


            }

            sortListener.onSortChanged(key, tmpData);

            ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
                @Override
                public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                    // Rows can be dragged up and down only; the swipe flags are 0.
                    int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                    int swipeFlags = 0;
                    return makeMovementFlags(dragFlags, swipeFlags);
                }

                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                    // Swaps the two entries in data, the same list the adapter was built on, and
                    // then tells the adapter so the rows follow.
                    Collections.swap(data, viewHolder.getAdapterPosition(), target.getAdapterPosition());
                    sortAdapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                    return false;
                }

                @Override
                public boolean isLongPressDragEnabled() {
                    // Dragging starts with a long press on a row.
                    return true;
                }

                @Override
                public boolean isItemViewSwipeEnabled() {
                    return false;
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

                    data.remove(viewHolder.getAdapterPosition());
                    sortAdapter.notifyItemRemoved(viewHolder.getAdapterPosition());

                }

                 @Override
                 public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                     super.clearView(recyclerView, viewHolder);

                     // An empty key returns before any renumbering, so nothing is reported.
                     if(sortListener == null || StringUtils.isEmpty(key)) {
                         return;
                     }
                     int no = 1;
                     for(PraxisAnswer answer : data) {
                         answer.setAnswer(answer.getValue());
                         answer.setSortIndex(no);
                         no++;
                     }

                     sortListener.onSortChanged(key, data);
                 }
            };

            // The helper from the previous bind is detached first, so rebinding never leaves two
            // helpers reacting to drags on the same list.
            if (sortTouchHelper != null) {
                sortTouchHelper.attachToRecyclerView(null);
            }
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
            sortTouchHelper = itemTouchHelper;

            itemTouchHelper.attachToRecyclerView(textSortView);
        }

    }

    /**
     * 按答案文本排序，任一答案为空时视为相等
     */
    class AnswerComparator implements Comparator<PraxisAnswer> {

        @Override
        public int compare(PraxisAnswer one, PraxisAnswer another) {
            // Uses String.compareTo, so ordering is by UTF-16 code unit: for example "B" sorts
            // before "a", and "" compared with anything gives 0.
            if (StringUtils.isEmpty(one.getAnswer()) || StringUtils.isEmpty(another.getAnswer())) {
                return 0;
            }
            return one.getAnswer().compareTo(another.getAnswer());
        }
    }

    /**
     * Replaced on every bindTextSort call that has data; the drag callback reads this field when
     * it runs, so it talks to the latest adapter.
     */
    private PraxisSortAdapter sortAdapter;

    private ItemTouchHelper sortTouchHelper;

    private void bindCompre(String itemType, int position, DictationItem item, boolean showAnalysis,
                            boolean showErrorCount, boolean showDelete,
                            ItemActionListener l, SelectListener selectListener, ArrayList<String> mSelectedIds, int parentQuestionPosition) {

        // Only type "15" items with a noScrollList build child rows; a null item leaves the
        // existing rows untouched.
        if(noScrollList == null || !"15".equals(itemType)) {
            return;
        }

        if(item == null) {
            return ;
        }

        currentItem = item;
        noScrollList.setVisibility(View.VISIBLE);
        // The old rows are released before they are removed, so their cached web views are
        // destroyed rather than just detached.
        releaseSubViews();
        noScrollList.removeAllViews();
        List<DictationItem> subItems = item.getSubItems();

        if(subItems != null && !subItems.isEmpty()) {

            for(int i = 0; i < subItems.size(); i++) {

                DictationItem subItem = subItems.get(i);

                // A null sub-item is skipped, but its index still counts, so numbering leaves a
                // gap. Example: position 0 with sub-items [a, null, c] gives titles "1.1" and
                // "1.3".
                if(subItem == null) {
                    continue;
                }

                // The row is inflated against this view for layout params but not attached to it;
                // it goes into noScrollList at the end of the loop.
                View v = LayoutInflater.from(getContext()).inflate(R.layout.praxis_new_view, this, false);
                // The same praxis_compre_padding dimension is applied on all four sides of each
                // row.
                v.setPadding(getResources().getDimensionPixelOffset(R.dimen.praxis_compre_padding),
                        getResources().getDimensionPixelOffset(R.dimen.praxis_compre_padding),
                        getResources().getDimensionPixelOffset(R.dimen.praxis_compre_padding),
                        getResources().getDimensionPixelOffset(R.dimen.praxis_compre_padding));
                PraxisView praxisView = (PraxisView) v.findViewById(R.id.praxis_view);
                // Every setting is copied to the child before bindItem, because bindItem reads
                // them at bind time.
                praxisView.setShowDragView(showDragView);
                praxisView.setFromVc(fromVc);
                praxisView.setAnalysis(analysisEnabled);
                praxisView.setShowAudioView(showAudioView);
                praxisView.setOptionSelectListener(optionSelectListener);
                praxisView.setAnserDetailListener(answerDetailListener);
                praxisView.setAnswerListener(answerListener);
                praxisView.setSingleImageListener(singleImageListener);
                praxisView.setOptionSelectMap(optionSelectMap);
                praxisView.setJoinFlag(joinFlag);
                praxisView.setIsTeacher(isTeacher);
                praxisView.setCorrectListener(correctListener);
                praxisView.setCompletionInputListener(completionInputListener);
                praxisView.setDisplayUncorrect(displayUncorrect);
                praxisView.setPraxisMatchListener(matchListener);
                praxisView.setPraxisTextSorttListener(sortListener);
                praxisView.setShowLineAuto(showLineAuto);
                praxisView.setPositionAndKey(praxisPosition, praxisKey);
                // Child rows are bound with fromList true, no error count, no delete and no
                // SelectListener, so they never show the error row or selection mode. They pass
                // itemActionListener, which bindPraxis has already set to l.
                praxisView.bindItem(true, position, i, subItem, showAnalysis, false,
                        false, itemActionListener, null, mSelectedIds, parentQuestionPosition);

                noScrollList.addView(v);
            }
        }
    }

    // 合并题目
    public void bindItem(boolean fromList, int position, int subItemIndex, DictationItem item, boolean showAnalysis,
                         boolean showErrorCount, boolean showDelete,
                         ItemActionListener l, SelectListener selectListener, ArrayList<String> selectedIds, int parentQuestionPosition) {

        // Sub-question title: position 2 with subItemIndex 1 gives "3.2". A negative index clears
        // the title; a non-negative index with a negative position leaves the title unchanged.
        currentItem = item;
        if(subItemIndex >= 0) {
            String no = "";
            if(position >= 0) {
                no = String.valueOf(position + 1) + ".";
                titleView.setText(no + String.valueOf(subItemIndex + 1));
            }
        } else {
            titleView.setText("");
        }

        // Uses the same per-id web view cache as bindPraxis, so each sub-item's HTML is loaded
        // once per view.
        Long itemId = item.getId();
        String content = null;
        webView = null;
        if (webViewMap.containsKey(itemId)) {
            webView = webViewMap.get(itemId);
        }
        if (webView == null) {
            webView = new MGWebView(getContext());
            Utility.initWebView(webView, getContext());
            webView.setOnClickListener(this);
            webView.setLayoutParams(new LinearLayout
                    .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            webViewContainer.removeAllViews();
            webViewContainer.addView(webView);
            if(fromVc){
                webViewContainer.setBackgroundResource(R.drawable.bg_vc_pref_item_none_divider);
                webView.setBackgroundColor(0);
            }
            webView.setFocusable(false);
            webView.setFocusableInTouchMode(false);

            webViewMap.put(itemId, webView);
            content = item.getContent();

            // With fromVc the HTML is loaded plainly, otherwise with Constants.PRAXIS_CLASS_PATH;
            // unlike bindPraxis there is no type "18" fallback.
            if(fromVc){
                Utility.loadHtml(webView, content);
            }else{
                Utility.loadHtmlWithClassPath(webView, content,Constants.PRAXIS_CLASS_PATH);
            }

        } else {
            webViewContainer.removeAllViews();
            webViewContainer.addView(webView);
        }

        unCorrectItem.setVisibility(GONE);

        // Selection mode is handled the same way as in bindPraxis; bindCompre passes a null
        // listener, so child rows take the no-divider background.
        this.selectListener = selectListener;
        if (praxisItemView != null) {
            if (selectListener != null) {
                praxisItemView.setVisibility(VISIBLE);
                praxisItemView.setTag(item);
                // 选择状态
                int backGroundResoure = fromVc?R.drawable.pref_vc_praxis_view_full_diver:R.drawable.pref_praxis_full_diver;
                setBackgroundResource(backGroundResoure);
            } else {
                praxisItemView.setVisibility(GONE);
                if(!fromVc){
                    setBackgroundResource(R.drawable.bg_pref_item_divider_none);
                }else{
                    setBackgroundResource(R.drawable.bg_vc_pref_praxis_item_none_divider);
                }
            }
        }
        final String itemType = item.getType();

        //连线
        if("16".equals(itemType)) {
            if (null == praxisMatchView && null != matchViewStub) {
                praxisMatchView = (PraxisMatchView)(matchViewStub.inflate().findViewById(R.id.match_view));
            }

            if (null != praxisMatchView) {
                praxisMatchView.setAnalysis(analysisEnabled);
                praxisMatchView.setShowLineAuto(showLineAuto);
                praxisMatchView.setPraxisMatchListener(matchListener);
                praxisMatchView.setOptionsMap(optionSelectMap);
                praxisMatchView.bindData(item, String.valueOf(item.getId()));
            }
        }else {
            if (praxisMatchView != null) {
                praxisMatchView.setVisibility(GONE);
            }
        }

        //排序
        if("17".equals(itemType)) {
            if(null == textSortView && null != textSortViewStub) {
                textSortView = (RecyclerView) (textSortViewStub.inflate().findViewById(R.id.text_sort_view));
                bindTextSort(item, String.valueOf(item.getId()));
            }

        }else {
            if(textSortView != null) {
                textSortView.setVisibility(GONE);
            }
        }

        //多项选择
        optionsView.setFromVc(fromVc);

        if ("6".equals(itemType) || "7".equals(itemType) || "14".equals(itemType)) {
            optionsView.setOptionSelectListener(optionSelectListener);
            optionsView.setOptionSelectMap(optionSelectMap);
            optionsView.setAnserDetailListener(this.answerDetailListener);
            optionsView.setJoinFlag(joinFlag);
            optionsView.setIsTeacher(isTeacher);
            optionsView.showAnswer(currentItem.isShowAnswer(),false);
            optionsView.setOptions(item.getAnswers(), item.getType());
        } else {
            optionsView.setOptions(null, item.getType());
        }

        // 问答
        if ("8".equals(itemType) && answerListener != null && questionAnswerStub != null) {
            if (questionAnswerMediaView == null) {
                questionAnswerMediaView = (QuestionAnswerMediaView) questionAnswerStub.inflate().findViewById(R.id.question_answer_media);
                if(fromVc){
                    questionAnswerMediaView.setBackgroundResource(R.drawable.bg_vc_pref_item_none_divider);
                }
            }
            questionAnswerMediaView.setOptionsHasMap(optionSelectMap);
            questionAnswerMediaView.bindData(item, String.valueOf(item.getId()), item.getAnswers(), answerListener, subItemIndex,parentQuestionPosition);
            questionAnswerMediaView.setVisibility(VISIBLE);
        } else if (questionAnswerMediaView != null) {
            questionAnswerMediaView.setVisibility(GONE);
        }

        // 9, 8批改之后
        if (("8".equals(itemType) || "9".equals(itemType)) && joinFlag && !isTeacher) {
            // Same joined-student display as bindPraxis: first answer plus score bar, with the
            // value view hidden again for type "9".
            if (questionAnswerMediaValueView == null) {
                questionAnswerMediaValueView = (QuestionAnswerMediaValueView)
                        questionAnswerValueStub.inflate().findViewById(R.id.question_answer_media);
                if(fromVc){
                    questionAnswerMediaValueView.setBackgroundResource(R.drawable.bg_vc_pref_item_none_divider);
                }
            }

            if (scoreBar == null) {
                scoreBar = (PraxisScoreBar) scoreValueStub.inflate().findViewById(R.id.praxis_score_bar);
                scoreBar.setFromVc(fromVc);
            }
            List<PraxisAnswer> answers = item.getAnswers();
            if (answers != null && !answers.isEmpty()) {
                PraxisAnswer answer = answers.get(0);
                questionAnswerMediaValueView.setVisibility(VISIBLE);
                questionAnswerMediaValueView.setFromVc(fromVc);
                questionAnswerMediaValueView.setDataInfo(answer);
                unCorrectItem.setVisibility(GONE);
                scoreBar.setVisibility(VISIBLE);
                scoreBar.setDataInfo(answer);
            } else {
                questionAnswerMediaValueView.setVisibility(GONE);
                scoreBar.setVisibility(GONE);
            }

            if ("9".equals(itemType)) {
                if (questionAnswerMediaValueView != null) {
                    questionAnswerMediaValueView.setVisibility(GONE);
                }
            }

        } else {
            if (questionAnswerMediaValueView != null) {
                questionAnswerMediaValueView.setVisibility(GONE);
            }
            if (scoreBar != null) {
                scoreBar.setVisibility(GONE);
            }
        }

        // The correction widget uses the same type list and listener condition as in bindPraxis.
        if (("8".equals(itemType) || "13".equals(itemType) || "17".equals(itemType) || "16".equals(itemType) || "9".equals(itemType)) && correctListener != null) {
            if (correctView == null && correctStub != null) {
                correctView = (PraxisCorrectView) correctStub.inflate();
                correctView.setFromVc(fromVc);
            }
            if (correctView != null) {
                correctView.setVisibility(VISIBLE);
                correctView.bindData(String.valueOf(item.getId()), item, item.getCorrectResult(), correctListener);
            }
        } else if (correctView != null) {
            correctView.setVisibility(GONE);
        }

        // 填空题
        if ("12".equals(itemType) && ((joinFlag && !isTeacher) || (isTeacher && answerDetailListener != null))) {

            if (fillInputView != null) {
                fillInputView.setVisibility(GONE);
            }

            List<PraxisAnswer> answers = item.getAnswers();
            if (answers != null && !answers.isEmpty()) {
                if (fillValueView == null) {
                    fillValueView = (PraxisFillValueView) fillValueStub.inflate();
                }
                fillValueView.setIsTeacher(isTeacher);
                fillValueView.setAnserDetailListener(answerDetailListener);
                fillValueView.setOptionValue(answers);
                fillValueView.setVisibility(item.isShowAnswer() ? VISIBLE : GONE);
            } else if (fillValueView != null) {
                fillValueView.setVisibility(GONE);
            }
        } else if ("12".equals(itemType) && !isTeacher && optionSelectListener != null) {

            if (fillValueView != null) {
                fillValueView.setVisibility(GONE);
            }

            List<PraxisAnswer> answers = item.getAnswers();
            if (answers != null && !answers.isEmpty()) {
                if (fillInputView == null) {
                    fillInputView = (PraxisFillInputView) fillInputStub.inflate();
                }
                fillInputView.setOptionSelectListener(optionSelectListener);
                fillInputView.setOptionSelectMap(optionSelectMap);
                fillInputView.bindData(answers, praxisPosition, praxisKey);
                fillInputView.setVisibility(VISIBLE);
            } else if (fillInputView != null) {
                fillInputView.setVisibility(GONE);
            }
        } else {
            if (fillValueView != null) {
                fillValueView.setVisibility(GONE);
            }
            if (fillInputView != null) {
                fillInputView.setVisibility(GONE);
            }
        }

        //完型填空
        if ("9".equals(itemType)) {
            if (completionInputListener != null) {

                if (completionInputValueView != null) {
                    completionInputValueView.setVisibility(GONE);
                }

                if (completionInputStub != null && completionInputView == null) {
                    completionInputView = (CompletionInputView)completionInputStub.inflate();
                }
                if (completionInputView != null) {
                    PraxisAnswer praxisAnswer = null;
                    if (optionSelectMap != null && optionSelectMap.containsKey(String.valueOf(item.getId()))) {
                        praxisAnswer = optionSelectMap.get(String.valueOf(item.getId())).get(0);
                    }
                    completionInputView.setVisibility(VISIBLE);
                    completionInputView.setCompletionInputListener(completionInputListener);
                    completionInputView.setOptionSelectListener(optionSelectListener);
                    completionInputView.bindData(praxisAnswer, String.valueOf(item.getId()),
                            item.getInputCount() == null ? 0 : item.getInputCount(), praxisPosition, praxisKey);
                }
            } else {
                if (completionInputView != null) {
                    completionInputView.setVisibility(GONE);
                }

                if (completionInputValueView == null && completionValueStub != null) {
                    completionInputValueView = (CompletionInputValueView) completionValueStub.inflate();
                    completionInputValueView.setFromVc(fromVc);
                }
                if (completionInputValueView != null) {
                    List<PraxisAnswer> answers = item.getAnswers();
                    if (answers != null && !answers.isEmpty()) {
                        completionInputValueView.setVisibility(VISIBLE);

                        completionInputValueView.setDataInfo(answers.get(0));

                        // The marker uses the same check as in bindPraxis: displayUncorrect on and
                        // a first-answer correct flag that differs, including null.
                        if (displayUncorrect && !String.valueOf(Constants.AnswerFlags.value).equals(
                                answers.get(0).getCorrectFlag())) {
                            unCorrectItem.setVisibility(View.VISIBLE);
                        } else {
                            unCorrectItem.setVisibility(View.GONE);
                        }

                    } else {
                        completionInputValueView.setVisibility(GONE);
                    }
                }
            }

        } else {
            if (completionInputValueView != null) {
                completionInputValueView.setVisibility(GONE);
            }

            if (completionInputView != null) {
                completionInputView.setVisibility(GONE);
            }
        }

        // Same type "13" handling as in bindPraxis.
        if ("13".equals(itemType)) {
            if (singleImageView == null && singleImageStub != null) {
                singleImageView = (PraxisSingleImageView)singleImageStub.inflate();
            }
            if (singleImageView != null) {
                singleImageView.bindData(item, singleImageListener, isTeacher, joinFlag);
            }
        } else {
            if (singleImageView != null) {
                singleImageView.setVisibility(GONE);
            }
        }


        // The listener and ids are stored after the widgets are bound, but still before any tap
        // can reach onClick.
        itemActionListener = l;
        this.selectedIds = selectedIds;

        analysisItem.setTag(item);
        // The analysis row is tagged with subItemIndex, so onItemClick gets the sub-question index
        // instead of the parent position.
        if (showAnalysis) {
            analysisItem.setTag(R.id.tag_question_position, subItemIndex);
            analysisItem.setVisibility(VISIBLE);
            analysisItem.setOnClickListener(this);
        } else {
            analysisItem.setVisibility(GONE);
        }


        // The error row appears only when not called from a list, and delete is always hidden
        // here; rows built by bindCompre pass fromList true and never show it.
        if (showErrorCount && !fromList) {
            deleteView.setTag(item);
            errorCountView.setTag(item);
            errorCountView.setVisibility(VISIBLE);
            errorCountDesc.setText(getContext().getString(R.string.praxis_error_count,
                    item.getErrorCount(), String.valueOf(item.getTotalCount()), StringUtils.toDisplayString(item.getErrorTime())));

            deleteView.setVisibility(GONE);

            UIAction.setBackgroundResource(errorCountView, R.drawable.bg_pref_item_divider_none);
        } else {
            errorCountView.setVisibility(GONE);
        }
    }

    /**
     * The child views exist only after inflation finishes, so the lookups in initViews have to
     * wait until this point.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    @Override
    public void onClick(View v) {
        // Branches on the clicked view's id; each branch reads back the item and position tags the
        // bind methods set and returns quietly when the listener or tag is missing.
        int id = v.getId();

        switch (id) {
            case R.id.analysis_item: {
                if (itemActionListener == null) {
                    return;
                }

                DictationItem item = (DictationItem) v.getTag();
                if (item == null) {
                    return;
                }

                // The position tag is set next to the item tag in the bind methods, as the parent
                // position or the sub-item index.
                Integer p = (Integer) v.getTag(R.id.tag_question_position);

                itemActionListener.onItemClick(item, p);
            }
            break;
            case R.id.delete: {
                if (itemActionListener == null) {
                    return;
                }

                DictationItem item = (DictationItem) v.getTag();
                if (item == null) {
                    return;
                }

                itemActionListener.onDelete(item);
            }
            break;
            // Both the selection target and the error row toggle selection; errorCountView carries
            // an item tag only when a bind showed the error count.
            case R.id.praxis_item_view:
            case R.id.error_count_view:
                if (selectListener == null) {
                    return;
                }

                DictationItem item = (DictationItem) v.getTag();
                if (item == null) {
                    return;
                }

                String itemId = String.valueOf(item.getId());
                // If the host passed no list, one is created here, and the host sees it only
                // through onSelectionChanged.
                if (selectedIds == null) {
                    selectedIds = new ArrayList<String>();
                }
                // Toggles membership by id string. Example: with ["5"], tapping item 5 empties the
                // list and clears the selected state, and tapping item 7 gives ["5", "7"].
                if (selectedIds.contains(itemId)) {
                    selectedIds.remove(itemId);
                    setSelected(false);
                } else {
                    selectedIds.add(itemId);
                    setSelected(true);
                }

                // The listener gets the same list instance this view changes, after every toggle.
                selectListener.onSelectionChanged(selectedIds);

                break;
            case R.id.analysis_error_count_view:

                if (itemActionListener == null) {
                    return;
                }

                DictationItem itemAnd = (DictationItem) v.getTag();
                if (itemAnd == null) {
                    return;
                }

                Integer val = (Integer) v.getTag(R.id.tag_question_position);

                itemActionListener.onItemClick(itemAnd, val);

                break;
            // Flips the current item's show-answer flag and its icon. The option types refresh the
            // options view, and type "12" shows or hides the value view; for other types only the
            // icon changes.
            case R.id.open_answer_btn:
                if(currentItem != null){
                    String itemType = currentItem.getType();
                    currentItem.setShowAnswer(!currentItem.isShowAnswer());

                    openAnswerButton.setImageResource(
                            currentItem.isShowAnswer() ? R.drawable.icon_visible : R.drawable.icon_visible_press);

                    if ("6".equals(itemType) || "7".equals(itemType) || "14".equals(itemType)) {
                        if(optionsView!=null){
                            optionsView.showAnswer(currentItem.isShowAnswer(),true);
                        }
                    }else if("12".equals(itemType)){
                        if(fillValueView!=null){
                            fillValueView.setVisibility(currentItem.isShowAnswer()?VISIBLE:GONE);
                        }
                    }
                }

                break;
            default:
                break;

        }
    }

    /**
     * Read by the match view in both bind methods and copied to child rows in bindCompre.
     */
    public void  setAnalysis(boolean show) {
        analysisEnabled = show;
    }

    public void setShowLineAuto(boolean value) {
        showLineAuto = value;
    }

    /**
     * A null join count is shown as 0; this also makes joinCountView visible.
     */
    public void setJoinCount(DictationItem item) {
        ViewUtil.setVisible(joinCountView);
        int count = item.getJoinCount() == null ? 0:item.getJoinCount();
        joinCountView.setText(getContext().getString(R.string.praxis_answer_fmt, count));
    }

    public void setJoinFlag(boolean joinFlag) {
        this.joinFlag = joinFlag;
    }

    /**
     * Shows or hides the open-answer button; it does nothing if the layout has no such button.
     */
    public void setPraxisAnswerControl(boolean flag){

        if(openAnswerButton!=null){
            openAnswerButton.setVisibility(flag?VISIBLE:GONE);
        }

    }

    /**
     * Off by default; see setDisplayUncorrect for the branches it affects.
     */
    private boolean displayUncorrect;

    public void setShowAudioView(boolean flag){
        this.showAudioView = flag;
    }

    /**
     * Receives the whole current selection after each toggle, not just the item that changed.
     */
    public interface SelectListener {
        void onSelectionChanged(ArrayList<String>  selectedIds);
    }

    /**
     * position is the question position for top-level items and the sub-item index for child rows.
     */
    public interface ItemActionListener {
        void onItemClick(DictationItem item, int position);

        void onDelete(DictationItem item);
    }

    /**
     * key is the item's id string; each answer's sort index runs from 1 in the new order.
     */
    public interface SortListener {
        void onSortChanged(String key, List<PraxisAnswer> answers);
    }

    /**
     * Also copied to child rows in bindCompre, so sub-questions of a type "15" item report through
     * the same listener.
     */
    private SortListener sortListener;
}
