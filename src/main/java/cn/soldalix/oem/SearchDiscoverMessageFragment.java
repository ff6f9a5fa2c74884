/*
 * Runs a server keyword search over messages, storing the results under a fixed content URI and
 * showing them through the parent's list and loader. showGuideIfNeeded starts a search: it clears
 * the stored rows, resets the page counter, cancels the pending call, builds a fresh loader and
 * asks for the first page. requestMessages adds the keyword, page index and a new sequence number
 * to each request. handleResponse drops replies whose sequence is out of date and counts each
 * accepted page. It then decides whether load-more stays enabled.
 */
package cn.soldalix.oem;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.message.MessageListLoader;
import cn.soldalix.groups.logic.transport.data.GetMessageListOptions;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.Collection;

import retrofit2.Call;

@FragmentName("SearchDiscoverMessageFragment")
public class SearchDiscoverMessageFragment extends DiscoverMessageFragment
        implements SearchBar.UserSearchListener {


    public static final Intent newIntent(Context context) {
        return NormalActivity.createIntent(context, SearchDiscoverMessageFragment.class);
    }

    private EditText searchEdit;
    private String keyword;
    /** The pages of this keyword's search answered so far: the next page to ask for. */
    private int pages;

    /**
     * Runs a new search unless the trimmed text equals the current keyword. An empty text is
     * rejected with a message, but it is still saved as the keyword.
     */
    private void showGuideIfNeeded() {
        String txt = searchEdit.getText().toString().trim();

        if (keyword != null && StringUtils.isEqual(txt, keyword)) {
            return;
        }
        keyword = txt;

        if (StringUtils.isEmpty(keyword)) {
            showMessage("内容不能为空");
            return;
        }
        // The old keyword's stored results are removed so they do not mix with the new ones.
        clearCachedMessages();
        pages = 0;
        // The in-flight request is cancelled, and the next ++requestSeq also makes any late reply
        // fail the sequence check.
        Call<MessageListResp> call = pendingCall;
        if (call != null) {
            call.cancel();
        }
        refreshListView.setCanLoadMore(false);
        refreshListView.reset();
        messageLoader = null;
        // The new loader reads from getCategoryUri. Its query runs here on the calling thread, and
        // the result is stored before restartLoader.
        messageLoader = (MessageListLoader.UriFilteredLoader) onCreateLoader(1, null);
        messageLoader.setResult(messageLoader.loadInBackground());
        LoaderManager lm = getLoaderManager();
        lm.restartLoader(1, null, this);
        refreshListView.getRefreshableView().setSelection(0);
        // The dialog is dismissed in the 1090 branch of handleResponse.
        showLoadingDialog(R.string.loading_data);
        requestFirstPage();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.search_by_keyword_frag;
    }


    @Override
    protected void setupListView() {
        super.setupListView();

        // Pull-to-refresh is off; only load-more fetches further pages.
        refreshListView.setCanRefresh(false);
    }

    @Override
    protected boolean isSearchEnabled() {
        return true;
    }

    @Override
    protected void requestMessages(GetMessageListOptions options, Integer requestId) {
        // The first request sends page 0, and after one accepted reply the next sends 1.
        options.setPageIndex(pages);
        getMessageManager().searchMessages(options, keyword, requestId, getUserId(), ++requestSeq,
                new WeakRefResponseListener(this));
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightTextButton(view, R.string.search, this);

        SearchBar sb = (SearchBar) view.findViewById(R.id.search_bar);
        sb.setUserSearchListener(this);

        searchEdit = (EditText) view.findViewById(R.id.text);
        searchEdit.setHint(R.string.input_key_word);
    }

    @Override
    public void onSubmit(SearchBar view, String queryText) {
        showGuideIfNeeded();
    }


    protected void onSearchButtonClick(View view, int id) {
        showGuideIfNeeded();
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is detached are ignored.
        if (!isAdded()) {
            return;
        }
        Request request = response.getRequestInfo();

        int action = request.getRequestId();
        switch (action) {
            case 1090: {
                dismissLoadingDialog();
                MessageService.ListRequest requestInfo = (MessageService.ListRequest) request.getData();
                // Ignore responses of outdated requests
                if (requestInfo.getSequence() != requestSeq) {
                    return;
                }

                MessageListResp resp = (MessageListResp) response.getData();
                String type = requestInfo.getOptions().getDirection();
                // Only code 1 counts a page and updates totalCount and remoteState; a null
                // totalCount becomes 0.
                if (resp != null && resp.getCode() == 1) {
                    pages++;
                    totalCount = resp.getTotalCount() == null ? 0 : resp.getTotalCount();
                    remoteState = resp.getStatus();

                    // Load-more is decided here when the parent's handleListResponse returns
                    // false. With messages and no END status, it stays on and the method returns
                    // early. Otherwise it is turned off. A "down" reply with no messages then
                    // stops before setNoMore.
                    if (response.getBusinessCode() == 1 && !handleListResponse(requestInfo, resp)) {
                        boolean b = "down".equals(type);
                        if (Utility.isEmpty((Collection) resp.getMessages())
                                || (remoteState != null && remoteState.equals(Constants.StatusConstants.END))) {
                            refreshListView.setCanLoadMore(false);
                            if (b && (resp.getMessages() == null || resp.getMessages().isEmpty())) {
                                break;
                            }
                        } else {
                            refreshListView.setCanLoadMore(true);
                            return;
                        }

                        refreshListView.setNoMore(null);
                        break;
                    }
                }
                // Reached for a null reply, a code other than 1, a business code other than 1, or
                // when handleListResponse returned true.
                finishLoading("down".equals(type));
                if (resp == null || Utility.isEmpty((Collection) resp.getMessages())
                        || (remoteState != null && remoteState.equals(Constants.StatusConstants.END))) {
                    refreshListView.setCanLoadMore(false);
                } else {
                    refreshListView.setCanLoadMore(true);
                    return;
                }
                refreshListView.setNoMore(null);
            }
            break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    protected void clearCachedMessages() {
        // Deletes every row under the category URI, whatever its keyword.
        getActivity().getContentResolver().delete(getCategoryUri(), null, null);
    }






    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadMessages();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_left_img_btn: {
                // The back button leaves the screen instead of reaching the superclass.
                goBack();
            }
            break;
            case R.id.title_right_btn: {
                onSearchButtonClick(v, id);
            }
            break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        MessageListLoader.UriFilteredLoader loader =
                (MessageListLoader.UriFilteredLoader) super.onCreateLoader(id, args);
        // Points the parent's loader at this search's own URI.
        loader.setUri(getCategoryUri());
        return loader;
    }


    @Override
    public Uri getCategoryUri() {
        // clearCachedMessages empties this URI, and the loader reads from it.
        return cn.soldalix.groups.logic.content.ContentUris2.GroupMembersUri.CONTENT_URI;
    }


    @Override
    protected int getListType() {
        return 3;
    }

}
