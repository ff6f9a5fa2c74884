/*
 * Runs a word flashcard drill. WordService delivers words in batches into wordQueue, and
 * showNextWord moves one into currentWord and starts a one-second tick timer. The know and
 * don't-know buttons stop that timer and submit the answer with its seconds. Server replies come
 * back through handleResponse: batch replies refill the queue, answer replies adjust per-session
 * deltas, and count replies set the totals that updateCounts renders. mPageState picks the mode: 0
 * drills new words with a refilling queue and shows both totals, while 1 and 2 review one category
 * and show a single count. Tapping a total in mode 0 opens this screen again in mode 1 or 2 for a
 * result, and the counts are re-queried on return.
 */
package cn.soldalix.architecture.aienglish.word;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.architecture.aienglish.article.ArticleDetailFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.WordService;
import cn.soldalix.groups.logic.transport.data.WordAnswerData;
import cn.soldalix.groups.logic.transport.data.WordReviewData;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.AudioBubbleView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.IntentExtras;

import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

/**
 * 新单词/熟词复习
 *
 */
@FragmentName("WordReviewFragment")
public class WordReviewFragment extends BaseFragment implements AudioBubbleView.AudioPlayController.AudioPlayCallback {
    private TextView answerTitle;
    private TextView questionWordTitle;
    private TextView answerLabel;
    private TextView questionWordLabel;
    private TextView answerContent;
    private AudioBubbleView answerAudioView;
    private AudioBubbleView questionAudioView;
    private LinearLayout buttonRoot;
    private View confirmButton;
    private View unsurenessButton;
    private View answerRoot;
    private View questionRoot;
    /**
     * 0 while the question view is shown, 1 while the answer view is shown after a "don't know".
     * Only setReviewMode writes it; onClick and the batch reply handler read it.
     */
    public int answerState = 0;
    private TextView bottomHint;
    private TextView newWordsView;
    private TextView familiarWordsView;
    private View buttonSpace;
    /**
     * 当前显示的单词
     */
    private WordReviewData.WordItem shownWord;
    /**
     * 单词队列
     */
    private List<WordReviewData.WordItem> wordQueue = new ArrayList<>();
    /**
     * 单词服务
     */
    private WordService wordService;
    /**
     * 当前待回答的单词
     */
    private WordReviewData.WordItem currentWord;
    /**
     * 计时器
     */
    private int elapsedSeconds = 0;
    /**
     * 新词数量
     */
    private int newWordCount;
    /**
     * 熟词数量
     */
    private int familiarWordCount;
    /**
     * 学生id
     */
    @SimpleAutowire("userId")
    private String studentId;
    /**
     * 群组号
     */
    @SimpleAutowire("group_number")
    private String mGroupNumber;
    /**
     * 消息id
     */
    @SimpleAutowire("msg_id")
    private String msgId;
    /**
     * 是否正在请求
     */
    private boolean isRequesting;
    /**
     * 音频播放控制器
     */
    private AudioBubbleView.AudioPlayController audioPlayController;
    /**
     * 页面状态: 0 单词, 1 新词, 2 熟词
     */
    @SimpleAutowire("state")
    private int mPageState;

    /**
     * 计时器handler
     */
    public Handler timerHandler = new Handler() {
        // Each what-0 message adds one second and reposts itself a second later, so the count runs
        // until stopTimer removes the pending message. For example, an answer after four ticks
        // reports 4, and one given within the first second reports 0.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                elapsedSeconds += 1;
                timerHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    /**
     * 新增新词数
     */
    private int newWordsDelta = 0;
    /**
     * 新增熟词数
     */
    private int familiarWordsDelta = 0;
    /**
     * 复习数
     */
    private int reviewCount = 0;
    /**
     * 掌握程度发生变化的单词数
     */
    private int reviewDelta = 0;
    /**
     * JSON received through the intent. It goes out with the first new-words request, and
     * requestWords then sets it to null so refills do not resend it.
     */
    @SimpleAutowire("extension_json")
    private String wordsArrayJson;

    /**
     * Builds an intent for this fragment; the mode 1 and 2 screens opened from onClick pass null
     * for words.
     */
    public static Intent newIntent(Context context, String studentId,
                                   String groupId, int pageState, String msgId, String words) {
        Intent intent = newIntent(context, WordReviewFragment.class);
        IntentExtras.put(intent, WordReviewFragment.class,
                studentId, groupId, msgId, pageState, words);
        return intent;
    }

    @Override
    protected int popBackStackSelf() {
        return R.layout.word_review_fragment;
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies can arrive after the fragment is detached, when touching views or calling
        // getString would fail, so they are dropped.
        if (!isAdded()) {
            return;
        }
        // 处理请求的响应
        Request request = response.getRequestInfo();
        WordReviewData responseData = (WordReviewData) response.getData();
        // Replies whose code is not 1, or that have no data, change nothing.
        if (responseData != null && responseData.getCode() == 1) {
            switch (request.getRequestId()) {
                case 15621:
                    // Answer result: a null previousLevel means the word had no level yet, so
                    // isMastered counts it as a new familiar or new word. Level 0 becoming
                    // mastered moves one from new to familiar, and level 1 becoming unmastered
                    // moves one back; both moves also add one to reviewDelta. For example,
                    // preLevel 0 with isMastered 1 gives newWordsDelta -1, familiarWordsDelta +1
                    // and reviewDelta +1. Any other pairing leaves the deltas alone but still
                    // redraws.
                    if (responseData.userWord != null) {
                        Integer preLevel = responseData.userWord.previousLevel;
                        int isMastered = responseData.userWord.isMastered;
                        // 以没有掌握程度时新增单词处理
                        if (preLevel == null) {
                            if (isMastered == 1) {
                                familiarWordsDelta++;
                            } else {
                                newWordsDelta++;
                            }
                        } else if (isMastered == 1 && preLevel == 0) { // 新词变成熟词
                            newWordsDelta--;
                            familiarWordsDelta++;
                            reviewDelta++;
                        } else if (isMastered == 0 && preLevel == 1) { // 熟词变新词
                            familiarWordsDelta--;
                            newWordsDelta++;
                            reviewDelta++;
                        }
                    } else {
                        return;
                    }
                    break;
                // A word batch. isRequesting is cleared here, and in onResponseError for a failed
                // batch. A word is shown only if none is waiting and the answer screen is not
                // displayed, because showNextWord has already toasted and returned on an empty queue.
                case 15622:
                case 15623:
                    isRequesting = false;
                    if (Utility.isNotEmpty(responseData.words)) {
                        wordQueue.addAll(responseData.words);
                        if (currentWord == null && answerState == 0) {
                            showNextWord();
                        }
                    }
                    return;
                case 15624:
                    // Totals reply: mode 0 keeps both totals, while mode 2 takes learnedWord and
                    // mode 1 takes rawWord as reviewCount, the only figure those modes show.
                    if (responseData.data != null) {
                        if (mPageState == 0) {
                            newWordCount = responseData.data.rawWord;
                            familiarWordCount = responseData.data.learnedWord;
                        } else {
                            int count = mPageState == 2 ? responseData.data.learnedWord : responseData.data.rawWord;
                            reviewCount = count;
                        }
                    } else {
                        return;
                    }
                    break;
                default:
                    return;
            }
            // Only the answer and count cases reach this line, because batch replies and unknown
            // ids return earlier, so labels are redrawn only when a number may have changed.
            updateCounts();
        }
    }

    @Override
    protected void onResponseError(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        // Only batch failures clear the flag. A failed batch therefore lets the next requestWords
        // call try again instead of being blocked for good.
        if (requestId == 15622 || requestId == 15623) {
            isRequesting = false;
        }
        super.onResponseError(response);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Uses newWordsView and bottomHint, which onViewCreated has already looked up because that
        // callback runs before this one.
        setPageState(mPageState);
        ensureHandler();
        String studentId = getStudentId();
        wordService = new WordService(getActivity().getApplicationContext());
        // The first batch and the totals are requested back to back, and each reply reaches
        // handleResponse on its own.
        requestWords();
        wordService.queryWordCount(studentId, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // Request code 0 is the mode 1 or 2 screen opened from a count tap. Counts are re-queried
        // and the session deltas zeroed, and the labels are redrawn at once, before the new totals
        // arrive, so the "+ n" suffixes disappear.
        if (requestCode == 0) {
            wordService.queryWordCount(getStudentId(), this);
            newWordsDelta = 0;
            familiarWordsDelta = 0;
            updateCounts();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.confirm_button == id) {
            // 点击认识
            if (!checkCurrentWord()) {
                return;
            }
            submitAnswer(true);
        } else if (R.id.unsureness_button == id) {
            // In answer state the confirm button is hidden, so this button acts as "next". It
            // returns to the question layout and advances without submitting again, since the
            // answer was already sent when the answer view opened.
            if (answerState == 1) {
                setReviewMode(0);
                showNextWord();
            } else {
                // 点击不认识
                if (!checkCurrentWord()) {
                    return;
                }
                submitAnswer(false);
            }
        } else if (R.id.bottom_hint == id) {
            // 打开文章详情
            startActivity(ArticleDetailFragment.newIntent(getActivity(),
                    "", studentId, mGroupNumber, null, true));
        } else if (R.id.new_word_count == id) {
            // 点击新词
            startActivityForResult(newIntent(getActivity(),
                    getStudentId(), mGroupNumber, 1, msgId, null), 0);
        } else if (R.id.familiar_words_count == id) {
            // 点击熟词
            startActivityForResult(newIntent(getActivity(),
                    getStudentId(), mGroupNumber, 2, msgId, null), 0);
        } else if (R.id.question_audio_view == id || R.id.answer_audio_view == id) {
            // 点击音频
            if (shownWord != null) {
                // Uses shownWord, so audio still works on the answer view after currentWord was
                // cleared. Playback starts from the audio URL with no local path, and onAudioReady
                // plays again from the local file the controller reports. Both bubbles animate and
                // the play callbacks stop both.
                audioPlayController.play(null, shownWord.getAudioUrl(), msgId, null);
                questionAudioView.startPlayAnimation();
                answerAudioView.startPlayAnimation();
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * Builds the answer from currentWord, which both callers first confirm is non-null through
     * checkCurrentWord.
     */
    private void submitAnswer(boolean known) {
        // 提交答案
        WordAnswerData answerData = new WordAnswerData();
        answerData.studentId = getStudentId();
        answerData.word = new WordReviewData.WordItem();
        answerData.word.flag = String.valueOf(known ? Constants.AnswerFlags.KNOWN : Constants.AnswerFlags.UNKNOWN);
        // Stopping the timer returns the whole seconds counted since showNextWord started it.
        answerData.word.spendTime = stopTimer();
        answerData.word.word = currentWord.word;
        // 重置当前单词
        currentWord = null;
        if (!known) {
            // 不认识时显示答案
            setReviewMode(1);
        } else {
            showNextWord();
        }
        updateCounts();
        // Sent after the screen has already advanced, so the next word appears without waiting;
        // the reply adjusts the deltas later.
        wordService.submitWord(answerData, this);
    }

    private boolean checkCurrentWord() {
        // currentWord is null when nothing was left to show. Modes 1 and 2 then show an
        // end-of-list toast. Mode 0 returns silently, since showNextWord has already shown a
        // loading toast.
        boolean shouldNext = currentWord != null;
        if (!shouldNext) {
            if (1 == mPageState) {
                showShortToastResAlt(R.string.ai_english_new_word_end_hint);
            } else if (2 == mPageState) {
                showShortToastResAlt(R.string.ai_english_familiar_word_end_hint);
            }
            return false;
        }
        return true;
    }

    /**
     * 更新单词计数
     */
    private void updateCounts() {
        if (mPageState == 0) {
            // For example, newWordCount 12 and newWordsDelta 3 give the new_word_count string
            // formatted with "12" followed by " + 3". Zero or negative deltas add nothing.
            StringBuilder newWords = new StringBuilder(String.format(getString(R.string.new_word_count), String.valueOf(newWordCount)));
            StringBuilder familiarWords = new StringBuilder(String.format(getString(R.string.familiar_word_count), String.valueOf(familiarWordCount)));
            if (newWordsDelta > 0) {
                newWords.append(" + " ).append(newWordsDelta); // 新增新词
            }
            if (familiarWordsDelta > 0) {
                familiarWords.append(" + ").append(familiarWordsDelta); // 新增熟词
            }
            newWordsView.setText(newWords);
            familiarWordsView.setText(familiarWords);
        } else {
            // Review modes write only to familiarWordsView: reviewCount 20 with reviewDelta 2
            // shows "20 - 2", counting the words whose level changed this session.
            StringBuilder sb = new StringBuilder(String.valueOf(reviewCount));
            if (reviewDelta != 0) {
                sb.append(" - " ).append(Math.abs(reviewDelta));
            }
            familiarWordsView.setText(sb);
        }
    }

    /**
     * 设置复习模式
     * @param state 0: 显示问题, 1: 显示答案
     */
    public void setReviewMode(int state) {
        answerState = state;
        // Both start at 8, the value of View.GONE, and only the side matching state becomes
        // visible; any state other than 0 shows the answer.
        int questionVisibility = 8;
        int answerVisibility = 8;
        boolean isQuestion = state == 0;
        if (isQuestion) {
            questionVisibility = View.VISIBLE;
        } else {
            answerVisibility = View.VISIBLE;
        }
        bottomHint.setVisibility(isQuestion ? View.VISIBLE : View.GONE);
        // Question mode shows the hint and left-aligns the spacer, confirm and unsure buttons.
        // Answer mode leaves only the unsure button, centered.
        buttonRoot.setGravity(isQuestion ? Gravity.LEFT : Gravity.CENTER);
        questionRoot.setVisibility(questionVisibility);
        buttonSpace.setVisibility(questionVisibility);
        confirmButton.setVisibility(questionVisibility);
        answerRoot.setVisibility(answerVisibility);
    }

    @Override
    public void onViewCreated(View contentView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        int returnIconResId = R.drawable.ic_back;
        UIAction.setLeftButton(contentView, returnIconResId, this);
        newWordsView = (TextView) findViewInRoot(R.id.new_word_count);
        familiarWordsView = (TextView) findViewInRoot(R.id.familiar_words_count);
        // Count taps open nested review screens only from mode 0, so a review screen never opens
        // another level.
        if (mPageState == 0) {
            newWordsView.setOnClickListener(this);
            familiarWordsView.setOnClickListener(this);
        }

        answerRoot = findViewInRoot(R.id.answer_root);
        answerTitle = (TextView) findViewInRoot(R.id.answer_title);
        answerLabel = (TextView) findViewInRoot(R.id.answer_label);
        answerAudioView = (AudioBubbleView) findViewInRoot(R.id.answer_audio_view);
        answerContent = (TextView) findViewInRoot(R.id.answer_content);
        questionAudioView = (AudioBubbleView) findViewInRoot(R.id.question_audio_view);
        answerAudioView.setShowDuration(false);
        questionAudioView.setShowDuration(false);
        answerAudioView.resetState();
        questionAudioView.resetState();// 音频播放
        // One controller is shared by both bubbles and reports playback events to this fragment's
        // callbacks.
        audioPlayController = new AudioBubbleView.AudioPlayController(getActivity(), this);
        answerAudioView.setAudioPlayCtrl(audioPlayController);
        questionAudioView.setAudioPlayCtrl(audioPlayController);
        answerAudioView.setOnClickListener(this);
        questionAudioView.setOnClickListener(this);
        questionAudioView.setAnimationDrawable((AnimationDrawable) getResources().getDrawable(R.drawable.ic_ai_english_word_audio));
        answerAudioView.setAnimationDrawable((AnimationDrawable) getResources().getDrawable(R.drawable.ic_ai_english_word_audio));
        answerAudioView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        questionAudioView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        questionAudioView.stopPlayAnimation();
        answerAudioView.stopPlayAnimation();

        questionRoot = findViewInRoot(R.id.question_root);
        questionWordTitle = (TextView) findViewInRoot(R.id.question_word_title);
        questionWordLabel = (TextView) findViewInRoot(R.id.question_word_label);
        buttonRoot = (LinearLayout) findViewInRoot(R.id.button_root);
        confirmButton = findViewInRoot(R.id.confirm_button);
        unsurenessButton = findViewInRoot(R.id.unsureness_button);
        buttonSpace = findViewInRoot(R.id.button_space);
        confirmButton.setOnClickListener(this);
        unsurenessButton.setOnClickListener(this);
        bottomHint = (TextView) findViewInRoot(R.id.bottom_hint);
        bottomHint.setOnClickListener(this);
        // Mode 0 keeps the hint text from the layout.
        if (mPageState != 0) {
            bottomHint.setText(R.string.ai_english_word_review_hint);
        }
    }

    public void requestWords() {
        // Prevents overlapping batch requests. The flag is cleared by handleResponse, or by
        // onResponseError for the batch ids.
        if (isRequesting) {
            return;
        }
        if (mPageState == 0) {
            // Mode 0 asks for 10 new words.
            wordService.getNewWords(getStudentId(), 10, wordsArrayJson, new WeakRefResponseListener(this));
            wordsArrayJson = null;
        } else {
            // Review modes pass "1" for familiar words (mode 2) and "0" for new words (mode 1).
            wordService.getReviewWords(getStudentId(), mPageState == 2 ? "1" : "0", 10, new WeakRefResponseListener(this));
        }
        isRequesting = true;
    }

    @Override
    public void onDestroyView() {
        // Removes the pending tick so the handler stops reposting once the view is gone.
        stopTimer();
        super.onDestroyView();
        // The parent screen's onActivityResult refreshes counts for request code 0 without
        // checking this result code.
        getActivity().setResult(Activity.RESULT_OK);
    }

    public String getStudentId() {
        return studentId;
    }

    /**
     * 显示下一个单词
     */
    public void showNextWord() {
        // On an empty queue currentWord stays null, so the next batch reply shows a word itself if
        // the question view is up.
        if (Utility.isEmpty(wordQueue)) {
            showShortToastResAlt(R.string.loading_data);
            return;
        }
        currentWord = wordQueue.remove(0);
        // shownWord outlives currentWord: it is kept after submit for the answer view and audio.
        shownWord = currentWord;
        answerTitle.setText(StringUtils.safeText(shownWord.word));
        questionWordTitle.setText(StringUtils.safeText(currentWord.word));
        answerLabel.setText(StringUtils.safeText(currentWord.soundmark));
        questionWordLabel.setText(StringUtils.safeText(currentWord.soundmark));
        answerContent.setText(StringUtils.safeText(currentWord.explain));
        setReviewMode(0);
        startTimer();
        // 队列少于3时更新
        if (wordQueue.size() < 3 && mPageState == 0) {
            // Only mode 0 refills when fewer than three words remain. Within this class, review
            // modes request words only from onActivityCreated, so they end after their first
            // batch.
            requestWords();
        }
    }

    @Override
    public void onPlayCompleted(AudioBubbleView.AudioPlayController ctrl,
                                String mediaId) {
        answerAudioView.stopPlayAnimation();
        questionAudioView.stopPlayAnimation();
    }

    @Override
    public void onPlayError(AudioBubbleView.AudioPlayController ctrl,
                            String mediaId, String message) {
        answerAudioView.stopPlayAnimation();
        questionAudioView.stopPlayAnimation();
    }

    /**
     * 开始播放的回调
     *
     * @param ctrl      控制对象
     * @param fileId    语音文件id
     * @param messageId 语音消息id
     * @param filePath  文件的本地路径
     */
    @Override
    public void onAudioReady(AudioBubbleView.AudioPlayController ctrl,
                             String fileId, String messageId, String filePath) {
        // Plays the local file the controller reports as ready, passing no URL.
        audioPlayController.play(filePath, null, messageId, fileId);
    }

    @Override
    public void onPlayStopped(AudioBubbleView.AudioPlayController ctrl,
                              String mediaId) {
        answerAudioView.stopPlayAnimation();
        questionAudioView.stopPlayAnimation();
    }

    /**
     * 开始计时
     */
    public void startTimer() {
        // Clears any pending tick first so two message chains never run together and count double.
        stopTimer();
        elapsedSeconds = 0;
        timerHandler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * 停止计时
     *
     * @return 消耗时长
     */
    public int stopTimer() {
        timerHandler.removeMessages(0);
        return elapsedSeconds;
    }
    
    /**
     * Sets the title for the mode. Mode 0 also makes the new-words label and the bottom hint
     * visible, while the other modes leave them as they are.
     */
    public void setPageState(int state) {
        mPageState = state;
        int titleResId;
        switch (mPageState) {
            case 1:
                titleResId = R.string.new_word;
                break;
            case 2:
                titleResId = R.string.familiar_words;
                break;
            default:
                newWordsView.setVisibility(View.VISIBLE);
                bottomHint.setVisibility(View.VISIBLE);
                titleResId = R.string.word;
                break;
        }
        UIAction.setTitle(this, titleResId);
    }
}
