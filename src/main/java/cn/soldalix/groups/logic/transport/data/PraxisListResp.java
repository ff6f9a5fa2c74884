package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class PraxisListResp extends BaseResp {
    private String nextId;
    private List<DictationItem> questions;
    private Integer total;

    public String getNextId() {
        return nextId;
    }

    public List<DictationItem> getQuestions() {
        return questions;
    }

    public Integer getTotal() {
        return total;
    }
}
