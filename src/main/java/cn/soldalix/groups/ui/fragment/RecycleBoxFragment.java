/*
 * Shows the recycle box as a paged list of files and opens a tapped file in a viewer chosen from
 * its name. onActivityCreated starts at page 0 and requests the first page. dispatchResponse
 * handles request 1099: it replaces the list for the first page, appends later pages, and sets or
 * removes the load-more listener from the hasMore flag. onLoadMoreRequested then asks again with
 * the page number the server last reported.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.soldalix.architecture.comm.BaseListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.transport.data.RecycleBoxResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.web.WebUrls;
import cn.soldalix.groups.ui.VideoPlayer;
import cn.soldalix.groups.ui.ViewFile;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.MimeUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

@FragmentName("RecycleBoxFragment")
public class RecycleBoxFragment extends BaseListFragment implements BaseQuickAdapter.RequestLoadMoreListener{



    /**
     * Page number sent with each request; 0 marks the first load and is replaced by the server's
     * reported page after each successful response.
     */
    private int currentPage;
    private boolean hasMore = false;
    private MessageService messageService;
    /**
     * The service is fetched lazily from the application context and reused afterwards.
     */
    private MessageService getMessageService() {
        if (messageService == null) {
            messageService = MessageService.getInstance(getAppContext());
        }
        return messageService;
    }

    private void requestNotices() {
        MessageService messageService = getMessageService();
        messageService.requestRecycleBox(currentPage,getResponseListener());
    }

    public static Intent createIntent(Context context) {
        return BaseFragment.newIntent(context, RecycleBoxFragment.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.recycle_box_item;
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, Object item) {
        super.bindItem(holder, item);
        RecycleBoxResp.Item notice = (RecycleBoxResp.Item) item;
        holder.setImageResource(R.id.icon, Utility.getFileIconRes(notice.getFileType()));
        holder.setText(R.id.title, StringUtils.nullToEmpty(notice.getName()));
        // The subtitle is the description, with the formatted file size appended directly after it
        // when a size is present.
        holder.setText(R.id.content, notice.getSize() == null ? StringUtils.nullToEmpty(notice.getDescription()) : StringUtils.nullToEmpty(notice.getDescription()) + Utility.formatFileSize(notice.getSize()));

    }

    @Override
    protected void dispatchResponse(Response response) {
        if (response.getRequestInfo().getRequestId() != 1099) {
            super.dispatchResponse(response);
            return;
        }
        RecycleBoxResp resp = (RecycleBoxResp) response.getData();
        if (resp == null || resp.getCode() != 1) {
            showResponseError(response);
            return;
        }
        String more = resp.getHasMore();
        String currntPages = resp.getCurrentPage();
        // hasMore is true only for the exact value "1"; an empty or any other value ends paging.
        hasMore = StringUtils.isEmpty(more)?false:"1".equals(more);
        // firstPage is taken before currentPage is overwritten, so only the response to the page-0
        // request replaces the adapter data. Later pages are appended, and a null item list adds
        // nothing.
        boolean firstPage = currentPage == 0;
        if (!StringUtils.isEmpty(currntPages)) {
            currentPage = Integer.parseInt(currntPages);
        }
        List<RecycleBoxResp.Item> notices = resp.getItems();
        BaseQuickAdapter<Object, BaseRVHolderWrapper> adp = getAdapter();
        if (firstPage) {
            adp.setNewData((List) notices);
        } else if (notices != null) {
            adp.addData((List) notices);
        }
        // loadMoreComplete runs in both branches; when no more pages remain, the listener is
        // removed so scrolling to the end stops asking.
        if(hasMore){
            adp.loadMoreComplete();
            adp.setOnLoadMoreListener(this,recyclerView);
        }else{
            adp.loadMoreComplete();
            adp.setOnLoadMoreListener(null,recyclerView);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UIAction.setTitle(this, R.string.recycle_box);
        getAdapter().setOnLoadMoreListener(this,recyclerView);
        currentPage = 0;
        requestNotices();

    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        RecycleBoxResp.Item notice= (RecycleBoxResp.Item) adapter.getItem(position);
        if (null==notice)return;
        // The item name serves as the type hint. Web-viewable names open the file id through the
        // commons view path in a web page. Audio or video MIME types go to the player, and every
        // other file goes to the file viewer with its size, or 0 when the size is unknown.
        String contentType = notice.getName();
        String content = notice.getFileId();
        if (Utility.isWebFile(contentType)) {
            // 以网页方式打开
            String path = "/commons/file/view/%1$s";
            final String url = WebUrls.format(path, new Object[]{content});
            content = url;
            Intent i = ViewWebPage.createIntent(getActivity(), contentType, content);
            startActivity(i);
            return;
        }


        String mimeType = MimeUtils.getMimeType(contentType);
        if (mimeType != null && (mimeType.startsWith("audio/") || mimeType.startsWith("video/"))) {
            Intent i = VideoPlayer.createIntent(getActivity(),
                    WebUrls.getFileUrl(content), contentType);
            startActivity(i);
        } else {
            Long size = notice.getSize();
            Intent i = ViewFile.createIntent(getActivity(), null, null, WebUrls
                    .getFileUrl(content), null, contentType, size == null ? 0L : size.longValue());
            startActivity(i);
        }

    }

    @Override
    public void onLoadMoreRequested() {

        // A request is sent only while the last response reported more pages.
        if(hasMore){
            requestNotices();
        }

    }
}
