/*
 * Shows a reading task: a header with the current user's progress on the book and a page-count
 * input, above a list filled by the parent list fragment's loader. The book comes from the JSON
 * "text" argument and the task message id from "msg_id"; an empty or unparsable book closes the
 * screen. Progress is shown from cache and then refreshed (response 7938). Submitting a page count
 * sends a "1090" "process" message (response 7937), which reloads progress and the list and, when
 * the answer flag is done, opens the praxis screen. After a 1024 response, initialized turns
 * false, so every later resume clears the content URI and reloads.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.TaskManager;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.model.ListItem;
import cn.soldalix.groups.logic.transport.data.BookResp;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageSummary;
import cn.soldalix.groups.logic.transport.data.ProcessInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.KeyboardUtil;
import cn.soldalix.groups.utils.StringUtil;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.CircleProgressBar;

import java.util.ArrayList;

/**
 * 阅读任务详情
 */
@FragmentName("ReadTaskDetailFragment")
public class ReadTaskDetailFragment extends BaseListFragment2
        implements MGSwipeRefreshListView.OnRefreshListener, View.OnClickListener {

    /**
     * Book parsed from sourceText in onActivityCreated; the screen closes if it cannot be
     * obtained.
     */
    private BookResp.BookInfo readTask;

    private String sourceText;

    /**
     * Created on first use by getTaskService and reused for progress requests.
     */
    private TaskManager taskService;

    private EditText inputEdit;

    private View progressView;

    private CircleProgressBar progressBar;

    private TextView progressText;

    private TextView progressTipView;

    private TextView resultText;

    private View resultView;

    private View praxisView;

    private View inputView;

    private View sectionView;

    /**
     * Task message id from the "msg_id" argument; it becomes the parent id of submitted messages
     * and part of the progress cache key, so it must be numeric.
     */
    private String msgId;

    /**
     * User type queried in onActivityCreated; only "3" and "4" see the input or praxis controls.
     */
    private String roleType;

    /**
     * Starts true and turns false after the first 1024 response. While false, each onResume wipes
     * and reloads the list and the progress.
     */
    private boolean initialized = true;

    @Override
    protected void updateFooterView(android.database.Cursor curData, View footer) {
        if (footer != null) {
            footer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onLoadData() {
    }

    /**
     * Adds two non-selectable headers: the progress block, hidden until showProgress runs, and the
     * section title, hidden until the loader returns rows.
     */
    private void initHeaderViews() {
        ListView listView = refreshListView.getRefreshableView();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View v = inflater.inflate(R.layout.read_task_header, listView, false);

        progressView = v.findViewById(R.id.item_view);
        progressBar = (CircleProgressBar) progressView.findViewById(R.id.progress);
        progressText = (TextView) progressView.findViewById(R.id.progress_text);
        progressTipView = (TextView) progressView.findViewById(R.id.progress_tip);
        resultText = (TextView) progressView.findViewById(R.id.result_text);
        resultView = progressView.findViewById(R.id.result_view);
        resultView.setOnClickListener(this);

        inputView = progressView.findViewById(R.id.input_view);
        inputEdit = (EditText) progressView.findViewById(R.id.text);

        View view = progressView.findViewById(R.id.update_read_task);
        view.setOnClickListener(this);

        View startReadBtn = progressView.findViewById(R.id.read_start_praxis);
        startReadBtn.setOnClickListener(this);

        praxisView = progressView.findViewById(R.id.praxis_view);
        progressView.setVisibility(View.GONE);
        listView.addHeaderView(v, null, false);

        sectionView = inflater.inflate(R.layout.list_section_item, listView, false);
        sectionView.setVisibility(View.GONE);
        TextView sectionTitleView = (TextView) sectionView.findViewById(R.id.section_title);
        sectionTitleView.setText(R.string.book_task_process);
        listView.addHeaderView(sectionView, null, false);
    }

    @Override
    protected void dispatchResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 7938: {
                ProcessInfo processInfo = (ProcessInfo) response.getData();
                // A failed progress response hides the whole progress header and reports the
                // error.
                if (processInfo == null || processInfo.getCode() != 1) {
                    progressView.setVisibility(View.GONE);
                    UIAction.handleResponseError(ReadTaskDetailFragment.this,
                            getActivity(), response, 0);
                    break;
                }
                showProgress(processInfo);
                break;
            }
            case 1024:
                super.dispatchResponse(response);
                // Runs on every 1024 response after the parent has handled it, which enables the
                // reloads in onResume.
                initialized = false;
                break;
            case 7937: {
                // Dismisses the submit loading dialog before checking the result, so it also
                // closes on failure.
                dismissLoadingDialog();
                MessageListResp messageListResp = (MessageListResp) response.getData();
                if (messageListResp == null || messageListResp.getCode() != 1) {
                    UIAction.handleResponseError(ReadTaskDetailFragment.this,
                            getActivity(), response, 0);
                    break;
                }
                // On success, hides the keyboard, requests fresh progress, clears the input and
                // reloads the list.
                KeyboardUtil.hideSoftInput(getActivity(), inputEdit.getWindowToken());
                reloadTaskProcess();
                inputEdit.setText("");
                restartLoader();
                // A done answer flag goes straight to the praxis screen for this book, message and
                // group.
                if ((messageListResp.getAnswerFlag() != null) && (Constants.AnswerFlags.DONE.equals(messageListResp.getAnswerFlag()))) {
                    if (readTask != null) {
                        Intent intent = NormalActivity.readPraxisIntent(getActivity(), String.valueOf(readTask.getBookId()), readTask.getBookName(), msgId, groupId);
                        startActivity(intent);
                    }
                }
                break;
            }
            default: {
                super.dispatchResponse(response);
                break;
            }
        }
    }

    @Override
    protected void initListHeader() {
        initHeaderViews();
    }

    private TaskManager getTaskService() {
        if(taskService == null){
            taskService = new TaskManager(getActivity().getApplicationContext());
        }
        return taskService;
    }

    /**
     * A null progress counts as 0. The bar gets the truncated int while the text shows the float:
     * 42.7 gives a bar of 42 and "42.7%", and null gives "0.0%".
     */
    private void showProgress(ProcessInfo processInfo) {
        progressView.setVisibility(View.VISIBLE);
        float p;
        if (processInfo.getProgress() == null) {
            p = 0;
        } else {
            p = processInfo.getProgress();
        }
        progressBar.setProgress((int) p);
        progressText.setText(p + "%");
        progressTipView.setText(processInfo.getProgressTip());
        resultText.setText(processInfo.getResultText());

        // A null answer flag counts as UNDONE. DONE shows the praxis button, UNDONE shows the page
        // input, and any other flag or role hides both.
        if ("3".equals(roleType) || "4".equals(roleType)) {
            Integer r = processInfo.getAnswerFlag() == null ? Constants.AnswerFlags.UNDONE : processInfo.getAnswerFlag();
            if (Constants.AnswerFlags.DONE.intValue() == r.intValue()) {
                praxisView.setVisibility(View.VISIBLE);
                inputView.setVisibility(View.GONE);
            } else {
                if (Constants.AnswerFlags.UNDONE.intValue() == r.intValue()) {
                    praxisView.setVisibility(View.GONE);
                    inputView.setVisibility(View.VISIBLE);
                } else {
                    praxisView.setVisibility(View.GONE);
                    inputView.setVisibility(View.GONE);
                }
            }
        } else {
            praxisView.setVisibility(View.GONE);
            inputView.setVisibility(View.GONE);
        }
    }

    /**
     * Requests progress for msgId with type "task"; the reply arrives as response 7938.
     * onActivityCreated reads the cache with a key built from the same user, msgId and "task".
     */
    private void reloadTaskProcess() {
        ensureHandler();
        final TaskManager service = getTaskService();
        service.requestTaskProcess(getCurrentUserId(), msgId,
                "task", true, new WeakRefResponseListener(this));
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        sourceText = bundle.getString("text");
        msgId = bundle.getString("msg_id");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Queried before the argument checks, so roleType is set even on the paths that close the
        // screen.
        roleType = ContentHelper.GroupMember.queryUserType(getActivity(), groupId, getCurrentUserId(), getCurrentUserId());
        // Closes the screen when the text is empty, the JSON does not parse, or it has no book
        // info.
        if (StringUtil.isEmpty(sourceText)) {
            closeSelf();
            return;
        } else {
            BookResp bookResp = BookResp.parseJson(sourceText);
            if (bookResp == null) {
                closeSelf();
                return;
            }
            readTask = bookResp.getBookInfo();
            if (readTask == null) {
                closeSelf();
                return;
            }
        }

        String userId = getCurrentUserId();
        String key = TaskManager.buildTaskKey(userId, msgId, "task");
        // A cached progress with code 1 is shown at once, before the network reply arrives.
        ProcessInfo processInfo = Utility.readCache(getActivity(), userId, key, ProcessInfo.class);
        if (processInfo != null && processInfo.getCode() == 1) {
            showProgress(processInfo);
        }
        reloadTaskProcess();
        UIAction.setSubTitle(ReadTaskDetailFragment.this, "");
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();

        } else if (id == R.id.update_read_task) {
            // Text that does not parse as an int is rejected with the page-count tip. Only
            // counts above the book's page count are rejected, so zero or a negative number
            // passes.
            String txt = inputEdit.getText().toString().trim();
            if (StringUtil.isEmpty(txt)) {
                showShortToastResAlt(R.string.book_page_count_empty_tip);
                return;
            }
            int count;
            try {
                count = Integer.parseInt(txt);
            } catch (NumberFormatException e) {
                showShortToastResAlt(R.string.book_page_count_tip);
                return;
            }
            if (count > readTask.getPageCount()) {
                showShortToastResAlt(R.string.book_page_count_tip);
                return;
            }

            // Builds the progress report: the parent is the task message, and the extension is the
            // page count as text, so input "35" becomes extension "35".
            Message message = new Message();
            message.setParentId(Long.parseLong(msgId));
            message.setRefId(MessageService.newRefId());
            Utility.initMessage(message);
            Utility.setupMessage(getActivity(), message, groupId, getCurrentUserId());
            message.setExtension(String.valueOf(count));
            message.setSendFlag("1");
            message.setType("1090");
            message.setExtensionType("process");
            ensureHandler();

            // The loading dialog shown here is dismissed in the 7937 branch of dispatchResponse.
            showLoadingById(R.string.submitting_data, false);
            MessageSummary summary = new MessageSummary();
            summary.setMessage(message);
            TaskManager service = new TaskManager(getActivity().getApplicationContext());
            service.submitSummary(summary, getCurrentUserId(), new WeakRefResponseListener(this));
        } else if (id == R.id.result_view) {
            Intent intent = NormalActivity.readTaskResultIntent(getActivity(), msgId, groupId);
            startActivity(intent);
        } else if (id == R.id.read_start_praxis) {
            if (readTask == null) {
                return;
            }
            // Passes msgId both as the message id and as the reference id, with type "1089" and
            // the book's id and name.
            Intent intent = NormalActivity.startPraxisIntent(getActivity(), groupId, msgId, "1089", msgId, String.valueOf(readTask.getBookId()), readTask.getBookName());
            startActivity(intent);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftButton(view, R.drawable.ic_back, this);
        UIAction.setTitle(ReadTaskDetailFragment.this, R.string.read_task_title);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        // Starting a touch scroll takes focus away from the page-count input.
        if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
            if (inputEdit != null) {
                inputEdit.clearFocus();
            }
        }
    }

    @Override
    public void onLoadFinished(Loader<android.database.Cursor> loader, android.database.Cursor data) {
        android.database.Cursor list = data;
        // An empty result hides the section title; the parent sees every result.
        if (list == null || list.getCount() == 0) {
            if (sectionView != null)
                sectionView.setVisibility(View.GONE);
            super.onLoadFinished(loader, data);
        } else {
            if (sectionView != null)
                sectionView.setVisibility(View.VISIBLE);
            super.onLoadFinished(loader, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Deletes every row under the content URI, then restarts the loader and re-requests
        // progress, so the list and header are rebuilt from fresh data.
        if (!initialized) {
            getActivity().getContentResolver().delete(getContentUri(), null, null);
            restartLoader();
            reloadTaskProcess();
        }
    }
}
