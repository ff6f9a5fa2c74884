/*
 * Holds shared callback types; the only one is the empty marker interface CommListener.CommAction.
 */
package cn.soldalix.architecture.comm;

/**
 * 页面之间共用的回调类型。
 */
public final class CommCallbacks {

    private CommCallbacks() {
    }

    /** 监听公共页面的事件 */
    public interface CommListener {

        /**
         * 标记：实现它的页面可以处理公共的消息动作（如公众号消息页）。目前没有调用方需要的方法。
         */
        interface CommAction {
        }
    }
}
