package cn.soldalix.groups.logic.transport.data;

public class RecognitionResp {
    public String font;
}
