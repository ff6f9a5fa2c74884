/*
 * Holds a student record's details. Class jobs, school jobs and interests are lists of
 * CategoryResp.Category, while coat, trousers and shoe sizes are single categories. Two free-text
 * strings complete it. fromJson builds it from JSON text, and the three list setters let a caller
 * replace those lists afterwards.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

import cn.soldalix.groups.utils.JsonUtils;

public class StudentRecordDetail {
    private List<CategoryResp.Category> classJobs;
    private CategoryResp.Category coatSize;
    private String interestSpecialty;
    private List<CategoryResp.Category> interests;
    private List<CategoryResp.Category> schoolJobs;
    private CategoryResp.Category shoe;
    private String target;
    private CategoryResp.Category trousersSize;

    /**
     * Parses json with JsonUtils.getGson(). Any exception while parsing gives null, so callers
     * must check for null before reading fields.
     */
    public static StudentRecordDetail fromJson(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, StudentRecordDetail.class);
        } catch (Exception e) {
            return null;
        }
    }

    public List<CategoryResp.Category> getClassJobs() {
        return classJobs;
    }

    public CategoryResp.Category getCoatSize() {
        return coatSize;
    }

    public String getInterestSpecialty() {
        return interestSpecialty;
    }

    public List<CategoryResp.Category> getInterests() {
        return interests;
    }

    public void setInterests(List<CategoryResp.Category> interests) {
        this.interests = interests;
    }

    public List<CategoryResp.Category> getSchoolJobs() {
        return schoolJobs;
    }

    public void setClassJobs(List<CategoryResp.Category> classJobs) {
        this.classJobs = classJobs;
    }

    public void setSchoolJobs(List<CategoryResp.Category> schoolJobs) {
        this.schoolJobs = schoolJobs;
    }

    public CategoryResp.Category getShoe() {
        return shoe;
    }

    public String getTarget() {
        return target;
    }

    public CategoryResp.Category getTrousersSize() {
        return trousersSize;
    }
}
