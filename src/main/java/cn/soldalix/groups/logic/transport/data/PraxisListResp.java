/*
 * A page of practice questions with a total count and a next id. Both numbers are boxed and stay
 * null when the JSON leaves them out.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class PraxisListResp extends BaseResp {
    private Integer nextId;
    private List<DictationItem> questions;
    private Integer total;

    public Integer getNextId() {
        return nextId;
    }

    public List<DictationItem> getQuestions() {
        return questions;
    }

    public Integer getTotal() {
        return total;
    }
}
