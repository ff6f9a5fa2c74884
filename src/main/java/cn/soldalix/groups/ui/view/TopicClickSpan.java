package cn.soldalix.groups.ui.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import cn.soldalix.groups.R;

/**
 * A clickable topic ("#topic#") in a message text. On click it hands the topic to the
 * OnTopicClickListener stored in the TextView's tag R.id.tag_on_topic_click_listener; without
 * that listener a click does nothing.
 */
public class TopicClickSpan extends ClickableSpan {

    public static class Listeners {
        public interface OnTopicClickListener {
            void onTopicClick(View widget, String topic);
        }
    }

    private final String topic;

    private final int color;

    public TopicClickSpan(String topic, int color) {
        this.topic = topic;
        this.color = color;
    }

    @Override
    public void onClick(View widget) {
        Object listener = widget.getTag(R.id.tag_on_topic_click_listener);
        if (listener instanceof Listeners.OnTopicClickListener) {
            ((Listeners.OnTopicClickListener) listener).onTopicClick(widget, topic);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
    }
}
