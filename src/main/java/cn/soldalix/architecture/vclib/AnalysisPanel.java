/*
 * Shows a class question's answer statistics in a dialog and lets the question's creator close the
 * results for everyone. show builds the dialog on its first call and, on each call, refreshes the
 * summary and adds one row per answer, keeping the display's position for closeForClass. The close
 * button is shown only to the creator. It sends a closed DictationConfig for that position through
 * the painter manager and dismisses the dialog. open is a flag for callers: setOpen sets it and
 * closeForClass clears it.
 */
package cn.soldalix.architecture.vclib;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.PainterEventManager;
import cn.soldalix.groups.logic.transport.data.DictationContent;
import cn.soldalix.groups.utils.StringUtils;

/**
 * The results of a class question (InClassFragment: the teacher page's getDisplayData, or the results the
 * creator shows to the class, painter type "28"): how many answered and, for each different answer, a bar of
 * how many gave it. Teachers see which answer is right; the creator closes the results for the whole class
 * (type "28" with isOpen false on the class's message msgId).
 */
public class AnalysisPanel {

    private final Activity activity;
    private final String msgId;
    private Dialog dialog;
    private boolean open;
    /**
     * Taken from the last show. It stays null until then and is sent as it is.
     */
    private Integer position;

    public AnalysisPanel(Activity activity, String msgId) {
        this.activity = activity;
        this.msgId = msgId;
    }

    /** Whether the results are open to the class (the last type "28" said so). */
    public void setOpen(boolean open) {
        this.open = open;
    }

    public boolean isOpen() {
        return open;
    }

    public void show(DictationContent.DictationDisplay display, boolean isTeacher, final boolean isCreator) {
        // A finishing activity cannot host a new dialog, so nothing is shown.
        if (display == null || activity == null || activity.isFinishing()) {
            return;
        }
        position = display.position;
        // The dialog and its close listener are made once and reused, so later calls only redraw
        // the content.
        if (dialog == null) {
            dialog = new Dialog(activity);
            dialog.setContentView(R.layout.vc_analysis_panel);
            dialog.findViewById(R.id.analysis_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeForClass();
                }
            });
        }
        TextView summary = (TextView) dialog.findViewById(R.id.analysis_summary);
        // With a known class size the summary shows joined out of total; with a total of 0 it
        // shows only the joined count.
        summary.setText(display.totalCount > 0
                ? activity.getString(R.string.vc_analysis_join_total_fmt, display.joinCount, display.totalCount)
                : activity.getString(R.string.vc_analysis_join_fmt, display.joinCount));
        ViewGroup rows = (ViewGroup) dialog.findViewById(R.id.analysis_rows);
        // Rows from an earlier show are removed so they do not stack up.
        rows.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (display.answers != null) {
            for (DictationContent.DictationDisplay.AnswerCount count : display.answers) {
                // Each bar is that answer's share of participants in whole percent, using integer
                // division: 3 of 8 gives 37. With no participants every bar is 0.
                View row = inflater.inflate(R.layout.vc_analysis_panel_row, rows, false);
                String answer = StringUtils.isEmpty(count.answer) ? activity.getString(R.string.vc_analysis_no_answer)
                        : count.answer;
                // Only teachers see the right answer marked.
                if (isTeacher && count.right) {
                    answer = activity.getString(R.string.vc_analysis_right_fmt, answer);
                }
                ((TextView) row.findViewById(R.id.row_answer)).setText(answer);
                ((ProgressBar) row.findViewById(R.id.row_bar)).setProgress(
                        display.joinCount > 0 ? count.count * 100 / display.joinCount : 0);
                ((TextView) row.findViewById(R.id.row_count)).setText(
                        activity.getString(R.string.vc_analysis_count_fmt, count.count));
                rows.addView(row);
            }
        }
        dialog.findViewById(R.id.analysis_close).setVisibility(isCreator ? View.VISIBLE : View.GONE);
        // Calling show again while the dialog is open only updates it.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private void closeForClass() {
        // The flag is cleared before the send, so isOpen reports closed at once.
        open = false;
        final DictationContent.DictationConfig config = new DictationContent.DictationConfig();
        config.isOpen = false;
        config.position = position;
        final PainterEventManager manager = PainterEventManager.getInstance(activity.getApplicationContext());
        // The send goes through the manager's execute, and the dialog is dismissed without waiting
        // for it.
        manager.execute(new Runnable() {
            @Override
            public void run() {
                manager.sendPraxisResult(msgId, config);
            }
        });
        dismiss();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
