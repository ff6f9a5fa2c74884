/*
 * Action bar inflated from XML. A range button toggles a selection panel holding screen, person
 * and practice actions; each of these closes the panel and reports to an optional listener. Two
 * further rows each toggle their checkbox. Child views are looked up in onFinishInflate, so the
 * bar works only when inflated from a layout containing these ids, and the practice action stays
 * hidden unless setActionPraxis(true) is called.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import cn.soldalix.groups.R;

public class VcActionBar extends RelativeLayout implements View.OnClickListener {

    /**
     * Receives the three panel actions; the calls are skipped while no listener is set.
     */
    public interface ActionListener {
        void onScreenAction();

        void onPersonAction();

        void onPraxisAction();
    }

    private ActionListener mActionListener;

    private View selectView;
    private CheckBox pcCheckBox;
    private CheckBox mStudentCheckBox;
    private View toolView;

    public VcActionBar(Context context) {
        super(context);
    }

    public VcActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VcActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VcActionBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Background pic_grounding1 marks the panel as open and pic_grounding3 marks it as closed.
     * Every action that closes the panel restores the closed background so the two stay in step.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.action_rang_select) {//调出选择框
            if (selectView.getVisibility() == View.VISIBLE) {
                selectView.setVisibility(View.GONE);
                toolView.setBackgroundResource(R.drawable.pic_grounding3);
            } else {
                toolView.setBackgroundResource(R.drawable.pic_grounding1);
                selectView.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.action_screen) {
            selectView.setVisibility(View.GONE);
            toolView.setBackgroundResource(R.drawable.pic_grounding3);
            if (mActionListener != null)
                mActionListener.onScreenAction();
        } else if (id == R.id.action_person) {
            selectView.setVisibility(View.GONE);
            toolView.setBackgroundResource(R.drawable.pic_grounding3);
            if (mActionListener != null)
                mActionListener.onPersonAction();
        } else if(id==R.id.action_praxis){
            selectView.setVisibility(View.GONE);
            toolView.setBackgroundResource(R.drawable.pic_grounding3);
            if (mActionListener != null)
                mActionListener.onPraxisAction();
        }else if (id == R.id.my_pc) {
            pcCheckBox.setChecked(!pcCheckBox.isChecked());
        } else if (id == R.id.student) {
            mStudentCheckBox.setChecked(!mStudentCheckBox.isChecked());
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        selectView = findViewById(R.id.select_view);

        View pcView = findViewById(R.id.my_pc);
        pcView.setOnClickListener(this);
        pcCheckBox = (CheckBox) findViewById(R.id.pc_checkbox);
        // The PC checkbox's own listeners are cleared, so its state changes through the row click.
        pcCheckBox.setOnCheckedChangeListener(null);
        pcCheckBox.setOnClickListener(null);
        mStudentCheckBox = (CheckBox) findViewById(R.id.student_checkbox);
        View studentView = findViewById(R.id.student);
        studentView.setOnClickListener(this);

        View screenView = findViewById(R.id.action_screen);
        screenView.setOnClickListener(this);

        View rangeView = findViewById(R.id.action_rang_select);
        rangeView.setOnClickListener(this);

        View praxisView = findViewById(R.id.action_praxis);
        praxisView.setOnClickListener(this);

        View personView = findViewById(R.id.action_person);
        personView.setOnClickListener(this);

        // Applies any visibility passed to setActionPraxis before inflation finished.
        this.praxisView = findViewById(R.id.action_praxis);
        this.praxisView.setVisibility(praxisVisible?View.VISIBLE:View.GONE);

        toolView = findViewById(R.id.vc_tool);
    }

    public void setActionListener(ActionListener actionListener) {
        mActionListener = actionListener;
    }

    private View praxisView;
    /**
     * Defaults to false, so the practice action starts hidden.
     */
    private boolean praxisVisible;
    /**
     * Can be called before or after inflation. The value is stored, then applied now if the view
     * exists, or otherwise in onFinishInflate.
     */
    public void setActionPraxis(boolean praxis){
        praxisVisible = praxis;
        if(praxisView!=null){
            praxisView.setVisibility(praxisVisible?VISIBLE:GONE);
        }

    }
}
