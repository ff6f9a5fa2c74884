package cn.soldalix.architecture.vclib;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.PainterEventManager;
import cn.soldalix.groups.logic.transport.data.DictationContent;
import cn.soldalix.groups.logic.transport.data.DictationItem;
import cn.soldalix.groups.logic.transport.data.DoodleData;
import cn.soldalix.groups.logic.transport.data.PraxisAnswer;
import cn.soldalix.groups.logic.transport.data.PraxisResponse;
import cn.soldalix.groups.ui.fragment.PraxisTeacherFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.NumberUtils;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A practice page of a class as the teacher sees it (InClassFragment builds one for the creator and for
 * users of type "2"). The creator runs the question on the painter channel of the class's message
 * ("parent_id"): start answering (types "26" and "27": the other teachers' pages start afresh, the
 * students' pages open), explain (type "24": the analysis and the answer) and show the results (type "28":
 * getDisplayData, the answers counted). Evaluating an answer calls the class's students who gave it
 * (Callback.onIntentReceived, a medal roll call) and, in a challenge, gives their team a point
 * (Callback.onScoreUpdated).
 */
@FragmentName("VcPraxisTeacherFragment")
public class VcPraxisTeacherFragment extends PraxisTeacherFragment implements View.OnClickListener {

    /** The class screen: the teams' scores and the roll calls this page asks for. */
    public interface Callback {
        void onScoreUpdated(int red, int green);

        void onIntentReceived(Intent intent);
    }

    private Callback callback;
    private int redScore;
    private int greenScore;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private boolean isCreator() {
        return "1".equals(role);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isCreator()) {
            view.findViewById(R.id.teacher_actions).setVisibility(View.VISIBLE);
            view.findViewById(R.id.start_answer_btn).setOnClickListener(this);
            view.findViewById(R.id.show_explain_btn).setOnClickListener(this);
            view.findViewById(R.id.show_result_btn).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.start_answer_btn) {
            syncQuestionInfo();
            final PainterEventManager manager = PainterEventManager.getInstance(getAppContext());
            manager.execute(new Runnable() {
                @Override
                public void run() {
                    manager.sendSyncQuestionInfo(parentId, position);
                    manager.sendStartAnswer(parentId, position);
                }
            });
        } else if (id == R.id.show_explain_btn) {
            showExplain(true, true);
            final PainterEventManager manager = PainterEventManager.getInstance(getAppContext());
            manager.execute(new Runnable() {
                @Override
                public void run() {
                    manager.sendShowExplain(parentId, position, true, true);
                }
            });
        } else if (id == R.id.show_result_btn) {
            final DictationContent.DictationConfig config = new DictationContent.DictationConfig();
            DictationContent.DictationDisplay display = getDisplayData();
            config.isOpen = true;
            config.position = display.position;
            config.joinCount = display.joinCount;
            config.totalCount = display.totalCount;
            config.answers = display.answers;
            final PainterEventManager manager = PainterEventManager.getInstance(getAppContext());
            manager.execute(new Runnable() {
                @Override
                public void run() {
                    manager.sendPraxisResult(parentId, config);
                }
            });
        } else {
            super.onClick(v);
        }
    }

    /** A new round of the question: the answers of the last one are cleared. */
    public void syncQuestionInfo() {
        answers.clear();
        if (answerGroup != null) {
            answerGroup.setShowResult(false);
        }
        refreshAnswers();
    }

    /**
     * The answers given so far, counted: for each different answer (the blanks of all questions in order)
     * how many students gave it and whether it is the right one.
     */
    public DictationContent.DictationDisplay getDisplayData() {
        DictationContent.DictationDisplay display = new DictationContent.DictationDisplay();
        display.isOpen = true;
        display.position = position;
        String right = rightAnswerText();
        Map<String, DictationContent.DictationDisplay.AnswerCount> counts =
                new LinkedHashMap<String, DictationContent.DictationDisplay.AnswerCount>();
        int joined = 0;
        for (PraxisResponse.PraxisAnswerItem item : answers) {
            List<PraxisResponse.PraxisAnswerItem> answerers = new ArrayList<PraxisResponse.PraxisAnswerItem>();
            if (item.isTeam() && item.getMembers() != null) {
                answerers.addAll(item.getMembers());
            } else {
                answerers.add(item);
            }
            for (PraxisResponse.PraxisAnswerItem answerer : answerers) {
                String text = answerText(answerer.answers);
                DictationContent.DictationDisplay.AnswerCount count = counts.get(text);
                if (count == null) {
                    count = new DictationContent.DictationDisplay.AnswerCount();
                    count.answer = text;
                    count.right = StringUtils.isNotEmpty(right) && right.equals(text);
                    counts.put(text, count);
                }
                count.count++;
                joined++;
            }
        }
        display.joinCount = joined;
        DictationItem first = items.isEmpty() ? null : items.get(0);
        Integer total = first == null ? null : first.getTotalCount();
        display.totalCount = total == null ? 0 : total.intValue();
        display.answers = new ArrayList<DictationContent.DictationDisplay.AnswerCount>(counts.values());
        return display;
    }

    private static Long parseUserId(String userId) {
        try {
            return StringUtils.isEmpty(userId) ? null : Long.valueOf(userId.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private String rightAnswerText() {
        List<PraxisAnswer> blanks = new ArrayList<PraxisAnswer>();
        for (DictationItem item : items) {
            if (item.getAnswers() != null) {
                blanks.addAll(item.getAnswers());
            }
        }
        StringBuilder sb = new StringBuilder();
        for (PraxisAnswer blank : blanks) {
            if (sb.length() > 0) {
                sb.append(" / ");
            }
            sb.append(StringUtils.nullToEmpty(StringUtils.isNotEmpty(blank.getAnswer()) ? blank.getAnswer() : blank.getValue()));
        }
        return sb.toString();
    }

    private static String answerText(List<PraxisAnswer> blanks) {
        StringBuilder sb = new StringBuilder();
        if (blanks != null) {
            for (PraxisAnswer blank : blanks) {
                if (sb.length() > 0) {
                    sb.append(" / ");
                }
                sb.append(StringUtils.nullToEmpty(blank.getStudentAnswer()).trim());
            }
        }
        return sb.toString();
    }

    /**
     * The students who gave the answer get a medal (a roll call of kind "11" through the class screen); in
     * a challenge the team of a team's answer also gets a point.
     */
    @Override
    protected void evaluateAnswer(PraxisResponse.PraxisAnswerItem item, boolean team) {
        if (callback == null || !isCreator()) {
            return;
        }
        List<PraxisResponse.PraxisAnswerItem> answerers = new ArrayList<PraxisResponse.PraxisAnswerItem>();
        if (team && item.getMembers() != null) {
            answerers.addAll(item.getMembers());
        } else if (!team) {
            answerers.add(item);
        }
        List<DoodleData.RollCallInfo> users = new ArrayList<DoodleData.RollCallInfo>();
        for (PraxisResponse.PraxisAnswerItem answerer : answerers) {
            Long userId = parseUserId(answerer.userId);
            if (userId == null) {
                continue;
            }
            DoodleData.RollCallInfo info = new DoodleData.RollCallInfo();
            info.setUserId(userId);
            info.setName(answerer.name);
            users.add(info);
        }
        int teamType = -1;
        if (team && challengerMode) {
            teamType = NumberUtils.toInt(item.challengerTeam);
            if (Constants.ChallengeTeam.RED.intValue() == teamType) {
                redScore++;
            } else if (Constants.ChallengeTeam.GREEN.intValue() == teamType) {
                greenScore++;
            }
            callback.onScoreUpdated(redScore, greenScore);
        }
        if (!users.isEmpty()) {
            Intent intent = new Intent();
            intent.putExtra("text", JsonUtils.getGson().toJson(users));
            intent.putExtra("team_type", teamType);
            callback.onIntentReceived(intent);
        }
    }
}
