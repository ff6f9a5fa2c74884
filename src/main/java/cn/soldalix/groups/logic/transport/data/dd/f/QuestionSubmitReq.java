package cn.soldalix.groups.logic.transport.data.dd.f;

public class QuestionSubmitReq {

}
