/*
 * Shows one article. onActivityCreated shows a loading message and sends the getArticle request
 * built from the launch arguments. handleResponse puts the returned title into the TextView and
 * loads the article's HTML into the WebView. onDestroyView destroys the WebView and clears its
 * field, so a reply that arrives after the view is gone is dropped at the null check. Replies with
 * any other request id go to the base class.
 */
package cn.soldalix.architecture.aienglish.article;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.WordService;
import cn.soldalix.groups.logic.transport.data.WordReviewData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentArgs;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.soldalix.SimpleAutowire;

/**
 * 文章详情 (AI English): an article's title and text (WordService.getArticle, request 15625). Without an article id
 * and with fromWords (as the word page opens it) the article is the one picked for the student's words.
 */
@FragmentName("ArticleDetailFragment")
public class ArticleDetailFragment extends BaseFragment {

    @SimpleAutowire("article_id")
    private String articleId;

    /**
     * Read from the argument key "userId" and sent to getArticle as the student.
     */
    @SimpleAutowire("userId")
    private String studentId;

    @SimpleAutowire("group_number")
    private String groupNumber;

    @SimpleAutowire("msg_id")
    private String msgId;

    @SimpleAutowire("from_words")
    private boolean fromWords;

    private TextView titleView;
    private WebView contentView;

    public static Intent newIntent(Context context, String articleId, String studentId, String groupNumber,
                                   String msgId, boolean fromWords) {
        Intent intent = newIntent(context, ArticleDetailFragment.class);
        // The five values are passed by position, in the same order as the autowired fields
        // declared above.
        FragmentArgs.putArgs(intent, ArticleDetailFragment.class, articleId, studentId, groupNumber, msgId,
                fromWords);
        return intent;
    }

    @Override
    protected int popBackStackSelf() {
        return R.layout.ai_english_article_detail;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, R.string.ai_english_article_title);
        titleView = (TextView) view.findViewById(R.id.article_title);
        contentView = (WebView) view.findViewById(R.id.article_content);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ensureHandler();
        // This message is dismissed only in handleResponse, when request 15625 comes back.
        showLoadingMessage(R.string.loading_data);
        new WordService(getAppContext()).getArticle(articleId, studentId, groupNumber, msgId, fromWords,
                new WeakRefResponseListener(this));
    }

    @Override
    protected boolean isResponseCheckEnabled() {
        return true;
    }

    @Override
    protected void handleResponse(Response response) {
        if (response.getRequestInfo().getRequestId() != 15625) {
            super.handleResponse(response);
            return;
        }
        // The loading message is dismissed before the null check, so a reply without an article
        // still clears it.
        dismissLoadingDialog();
        WordReviewData.Article article = ((WordReviewData) response.getData()).article;
        // Nothing is shown when the reply has no article or the view has already been destroyed.
        if (article == null || contentView == null) {
            return;
        }
        // A null title becomes an empty string; the content is handed to Utility.loadHtml as HTML.
        titleView.setText(StringUtils.nullToEmpty(article.title));
        Utility.loadHtml(contentView, article.content);
    }

    @Override
    public void onDestroyView() {
        // Destroying the WebView releases it along with the view. Setting the field to null makes
        // a late reply stop at the check in handleResponse.
        if (contentView != null) {
            contentView.destroy();
            contentView = null;
        }
        super.onDestroyView();
    }
}
