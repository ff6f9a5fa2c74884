/*
 * A three-wheel picker for choosing a grade, a class and a subject from one flat list of
 * categories. setList sorts the categories by their type string into three lists, then calls
 * updateWheels to fill each wheel and pick its starting item. That starting item is the entry
 * whose value matches the EduClassData passed to setEduData, or else the first entry. Turning the
 * grade wheel rebuilds the class wheel with only the classes whose parent id equals the chosen
 * grade's id. onChanged keeps the selected fields in step with the wheels, and getSelectData reads
 * them back, so setEduData must be called before setList for the preset values to take effect.
 */
package cn.soldalix.groups.extend.school.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.EduClassData;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelAdapter;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.OnWheelChangedListener;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelNumTextView;
import cn.soldalix.groups.ui.view.picker.PickerBase;

import java.util.ArrayList;
import java.util.List;

public class EduClassInfoSelector extends PickerBase implements OnWheelChangedListener{
    private EduClassData eduData;
    private ArrayList<CategoryResp.Category> gradeList;
    private ArrayList<CategoryResp.Category> classList;
    private ArrayList<CategoryResp.Category> subjectList;
    // classes currently shown on the class wheel
    private ArrayList<CategoryResp.Category> shownClassList;
    /**
     * The three selections are what getSelectData reports; each stays null while its list is empty
     * or while no preset value has matched.
     */
    private CategoryResp.Category selectedGrade;
    private CategoryResp.Category selectedClass;
    private CategoryResp.Category selectedSubject;

    /**
     * Bound in initViews to the three wheels of the inflated layout, in grade, class, subject
     * order.
     */
    protected WheelNumTextView gradeWheel;
    protected WheelNumTextView classWheel;
    protected WheelNumTextView subjectWheel;

    public EduClassInfoSelector(Context context) {
        super(context);
        initViews();
    }
    public EduClassInfoSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public EduClassInfoSelector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public EduClassInfoSelector(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * Rebuilds all three adapters from the current lists. With eduData set, each wheel moves to
     * the entry whose value equals the preset value, e.g. a preset grade value matching the second
     * of three grades gives index 1. Without eduData, each wheel starts at index 0.
     */
    private void updateWheels() {
        CategoryAdapter adapter = new CategoryAdapter(gradeList);
        gradeWheel.setAdapter(adapter);
        if (eduData != null && gradeList != null) {
            String value = eduData.getGradeValue();
            int i = 0;
            for (CategoryResp.Category category : gradeList) {
                // The counter i tracks the position so setCurrentItem gets the matched index; if
                // nothing matches, the wheel position and selectedGrade keep their earlier values.
                if (value.equals(category.getValue())) {
                    selectedGrade = category;
                    gradeWheel.setCurrentItem(i);
                    break;
                }
                i++;
            }
        } else {
            gradeWheel.setCurrentItem(0);
            selectedGrade = gradeList==null||gradeList.isEmpty()?null:gradeList.get(0);
        }

        adapter = new CategoryAdapter(classList);
        classWheel.setAdapter(adapter);
        // The preset branch shows the whole class list, so shownClassList must point at the same
        // list for onChanged to map wheel indexes to the right class.
        shownClassList = classList;
        if (eduData != null && classList != null) {
            String value = eduData.getClassValue();
            int i = 0;
            for (CategoryResp.Category category : classList) {
                if (value != null && value.equals(category.getValue())) {
                    selectedClass = category;
                    classWheel.setCurrentItem(i);
                    break;
                }
                i++;
            }
        } else {
            classWheel.setCurrentItem(0);
            // only the classes that belong to the selected grade
            ArrayList<CategoryResp.Category> distinctList = new ArrayList<>();
            // Parent ids are compared as strings, so a grade with id 12 keeps only classes whose
            // parentId is exactly "12".
            if (classList != null && !classList.isEmpty() && selectedGrade != null) {
                String parentId = String.valueOf(selectedGrade.getId());
                for (CategoryResp.Category category : classList) {
                    if (category.getParentId().equals(parentId)) {
                        distinctList.add(category);
                    }
                }
            }
            // Replaces the unfiltered adapter set above, so the wheel, shownClassList and
            // selectedClass all refer to the filtered list.
            adapter = new CategoryAdapter(distinctList);
            classWheel.setAdapter(adapter);
            classWheel.setCurrentItem(0);
            shownClassList = distinctList;
            selectedClass = distinctList.isEmpty() ? null : distinctList.get(0);
        }

        adapter = new CategoryAdapter(subjectList);
        subjectWheel.setAdapter(adapter);
        if (eduData != null && subjectList != null) {
            String value = eduData.getSubjectValue();
            int i = 0;
            for (CategoryResp.Category category : subjectList) {
                if (value.equals(category.getValue())) {
                    selectedSubject = category;
                    subjectWheel.setCurrentItem(i);
                    break;
                }
                i++;
            }
        } else {
            subjectWheel.setCurrentItem(0);
            selectedSubject = subjectList==null||subjectList.isEmpty()?null:subjectList.get(0);
        }
    }

    @Override
    public void onChanged(WheelNumTextView wheel, int oldIndex, int currentIndex) {
        if(wheel == gradeWheel) {
            CategoryResp.Category category = gradeList.get(wheel.getCurrentItem());
            if (category == null) {
                return;
            }
            selectedGrade = category;
            EduClassInfoSelector.CategoryAdapter adapter;
            ArrayList<CategoryResp.Category> distinctList = new ArrayList<>();
            if (classList != null && !classList.isEmpty() && selectedGrade != null) {
                String parentId = String.valueOf(selectedGrade.getId());
                for (CategoryResp.Category item : classList) {
                    if (item.getParentId().equals(parentId)) {
                        distinctList.add(item);
                    }
                }
            }
            adapter = new EduClassInfoSelector.CategoryAdapter(distinctList);
            classWheel.setAdapter(adapter);
            classWheel.setCurrentItem(0);
            shownClassList = distinctList;
            selectedClass = distinctList.isEmpty() ? null : distinctList.get(0);
            return;
        }
        if(wheel == classWheel) {
            // Indexes shownClassList, not classList, because after a grade change the class
            // wheel's positions refer to the filtered list.
            CategoryResp.Category category = shownClassList.get(wheel.getCurrentItem());
            if (category == null) {
                return;
            }
            selectedClass = category;
            return;
        }
        if(wheel == subjectWheel) {
            // Subjects are never filtered, so the wheel index maps straight into subjectList.
            CategoryResp.Category category = subjectList.get(wheel.getCurrentItem());
            if (category == null) {
                return;
            }
            selectedSubject = category;
        }
    }

    /**
     * Inflates the layout without a parent, then detaches the header and the wheel group and adds
     * them to this vertical layout. The removeView calls are needed because Android refuses to add
     * a view that still has a parent. The wheels are bound only after both groups are attached,
     * since bindWheel looks them up from this view.
     */
    protected void initViews() {
        setOrientation(VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View schoolView = inflater.inflate(R.layout.edu_class_info_selector, null);

        View child = schoolView.findViewById(R.id.header);
        ViewGroup p = (ViewGroup) child.getParent();
        p.removeView(child);
        this.addView(child);

        child = schoolView.findViewById(R.id.wheel_group);
        p = (ViewGroup) child.getParent();

        p.removeView(child);
        this.addView(child);
        Resources res = getResources();
        // Each wheel is bound with this selector as its change listener, so wheel turns reach
        // onChanged.
        gradeWheel = bindWheel(this, R.id.widget_wheel_1, this, res);
        classWheel = bindWheel(this, R.id.widget_wheel_2, this, res);
        subjectWheel = bindWheel(this, R.id.widget_wheel_3, this, res);
        initCommonViews();
    }

    /**
     * Builds a fresh EduClassData from whichever selections are non-null. The name is the selected
     * names joined with no separator, e.g. grade "G1" plus class "C2" gives "G1C2". The name is
     * left unset when the joined text has fewer than two characters.
     */
    public EduClassData getSelectData() {
        EduClassData data = new EduClassData();
        StringBuilder sb = new StringBuilder();
        if(selectedGrade != null) {
            data.setGradeValue(selectedGrade.getValue());
            sb.append(selectedGrade.getName());
        }
        if(selectedClass != null) {
            data.setClassValue(selectedClass.getValue());
            sb.append(selectedClass.getName());
        }
        if(selectedSubject != null) {
            data.setSubjectValue(selectedSubject.getValue());
            sb.append(selectedSubject.getName());
        }
        if(sb.length() > 1) {
            data.setName(sb.toString());
        }

        return data;
    }

    public void setEduData(EduClassData data) {
        eduData = data;
    }

    /**
     * Null or empty input returns without touching the wheels. Items are appended to the existing
     * lists, which are never cleared, so a second call adds to the first. Items with any other
     * type are dropped. The wheels are then rebuilt from the combined lists.
     */
    public void setList(List<CategoryResp.Category> categories) {
        if (categories == null || categories.isEmpty()) {
            return;
        }

        for (CategoryResp.Category item : categories) {
            String sType = item.getType();

            if ("275".equals(sType)) {
                if (gradeList == null) {
                    gradeList = new ArrayList<>();
                }
                gradeList.add(item);
            } else if ("276".equals(sType)) {
                if (classList == null) {
                    classList = new ArrayList<>();
                }
                classList.add(item);
            } else if ("277".equals(sType)) {
                if (subjectList == null) {
                    subjectList = new ArrayList<>();
                }
                subjectList.add(item);
            }
        }

        updateWheels();
    }

    /**
     * Adapts a category list to a wheel by showing each entry's name; a null list counts as zero
     * items.
     */
    private class CategoryAdapter implements WheelAdapter {
        private ArrayList<CategoryResp.Category> items;
        public CategoryAdapter(ArrayList<CategoryResp.Category> list) {
            items = list;
        }

        @Override
        public String getItem(int index) {
            // An empty or null list, or a null entry, yields an empty label instead of a lookup.
            if(items == null || items.isEmpty()) {
                return "";
            }
            CategoryResp.Category category = items.get(index);
            if(category != null) {
                return category.getName();
            }
            return "";
        }

        @Override
        public int getItemsCount() {
            if(items == null) {
                return 0;
            }
            return items.size();
        }

        @Override
        public int getMaximumLength() {
            // The maximum label length is fixed at 10, whatever the actual names.
            return 10;
        }
    }
}
