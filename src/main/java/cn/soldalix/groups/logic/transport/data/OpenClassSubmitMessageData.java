/*
 * A Message subclass that also carries the submitted form items in datas, which the inherited
 * toJsonString writes alongside the Message fields.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class OpenClassSubmitMessageData extends Message {
    private List<OpenClassForms.SubmitData.SubmitItem> datas;

    public void setDatas(List<OpenClassForms.SubmitData.SubmitItem> datas) {
        this.datas = datas;
    }
}
