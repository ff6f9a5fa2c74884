package cn.soldalix.groups.logic.transport.data;

public class GoodsSubmitBody {

    public static class GoodsSubmitParams {

    }
}
