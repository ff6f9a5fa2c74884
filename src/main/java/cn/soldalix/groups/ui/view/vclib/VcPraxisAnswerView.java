/*
 * Shows one submitted answer as a label; its text depends on whether the answer is a team's or a
 * person's, and its selected state marks result mode.
 */
package cn.soldalix.groups.ui.view.vclib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.List;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.PraxisResponse;

/**
 * 课堂练习里的一份作答：小组显示队名和人数（“挑战队 · 3人”），个人作答显示为“个人”。
 * 看结果（showResult）时以选中样式显示。
 */
public class VcPraxisAnswerView extends TextView {

    public VcPraxisAnswerView(Context context) {
        super(context);
    }

    public VcPraxisAnswerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VcPraxisAnswerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAnswerData(PraxisResponse.PraxisAnswerItem item, boolean showResult, String praxisType) {
        // A null item clears the text and returns before setSelected, so the selected state from
        // an earlier call stays as it was.
        if (item == null) {
            setText(null);
            return;
        }
        if (item.isTeam()) {
            List<PraxisResponse.PraxisAnswerItem> members = item.getMembers();
            // A team with no member list counts as zero members, and a null team name shows as
            // empty, so the format string always gets both of its arguments.
            int count = members == null ? 0 : members.size();
            String team = item.challengerTeam == null ? "" : item.challengerTeam;
            setText(getContext().getString(R.string.vc_lib_praxis_team_fmt, team, count));
        } else {
            setText(R.string.vc_lib_praxis_personal);
        }
        // This runs on every non-null item, so the result styling is switched off again when
        // showResult is false.
        setSelected(showResult);
    }
}
