package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.ui.view.OptionMediaView;

/**
 * The options of an answer question being written, one {@link OptionMediaView} each (images as
 * request 257, files as 258), keyed by its option under the layout id question_option_media. A
 * change of an option's text sends message 1 to the handler, so that the screen can add a blank
 * option after the last filled one; a tap on a row goes to the click listener.
 */
public class OptionAdapter extends BaseAdapter {

    /** Told which option view picks attachments, and which attachment was let go. */
    public interface OptionItemListener {
        void onMediaSelected(OptionMediaView mediaView, int operation, Object extra);

        void onMediaRemoved(OptionMediaView mediaView, String path);
    }

    /** Told of taps on the option rows. */
    public interface OptionClickListener {
        void onClick(View v);
    }

    private final Context context;
    private List<QuestionInfo.Option> options = new ArrayList<>();
    private Fragment fragment;
    private OptionItemListener itemListener;
    private OptionClickListener clickListener;
    private Handler handler;

    public OptionAdapter(Context context) {
        this.context = context;
    }

    /** The options shown (the list itself, which the screen changes and sets again). */
    public List<QuestionInfo.Option> getOptions() {
        return options;
    }

    public void setOptions(List<QuestionInfo.Option> options) {
        this.options = options != null ? options : new ArrayList<QuestionInfo.Option>();
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setOptionItemListener(OptionItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setOptionClickListener(OptionClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public QuestionInfo.Option getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OptionMediaView view = convertView instanceof OptionMediaView ? (OptionMediaView) convertView
                : (OptionMediaView) LayoutInflater.from(context).inflate(R.layout.question_option_media, parent, false);
        QuestionInfo.Option option = getItem(position);
        view.setTag(R.layout.question_option_media, option);
        view.setRequestCodes(257, 258, false);
        view.setOptionItemListener(itemListener);
        view.setHint(context.getString(R.string.answer_option_hint_fmt, position + 1));
        view.setTextListener(null);
        view.bind(fragment, option);
        view.setTextListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (handler != null) {
                    handler.sendEmptyMessage(1);
                }
            }
        });
        if (clickListener != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onClick(v);
                }
            });
        }
        return view;
    }
}
