/*
 * Shows a paged list of Reply rows, each with a title, author, avatar, time, like count and like
 * state, text and an image grid, and leaves fetching pages and handling likes to subclasses.
 * loadPage is called with the current page once the activity is created and again whenever the
 * adapter asks for more. The page field therefore decides which page is loaded next, and nothing
 * in this class changes it. A tap on a row's like button reaches onLikeClick through
 * onItemChildClick, and a tap on a grid image opens the image viewer.
 */
package cn.soldalix.groups.ui.base.reply;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.ui.view.ninegrid.NineGridLayout;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.ImageLoader2;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ReplyListFragment<T extends Reply> extends SimpleListFragment<T> implements BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Page number handed to loadPage; it starts at 0 and is only read within this class.
     */
    public int page = 0;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public abstract void loadPage(int page);

    @Override
    public void convertItem(BaseRVHolderWrapper wrapperHelper, T item) {
        super.convertItem(wrapperHelper, item);
        String title = item.getTitle();
        // setGone shows the view when its flag is true, so the title row is hidden when the title
        // is null or empty.
        wrapperHelper.setGone(R.id.title, StringUtils.isNotEmpty(title));
        wrapperHelper.setText(R.id.title, StringUtils.nullToEmpty(title));
        wrapperHelper.setText(R.id.user_name, item.getFromUserName());
        // Parses the stored creation time into a date, then formats that date's millisecond value
        // for display.
        wrapperHelper.setText(R.id.date,
                DateUtils.formatTime(getActivity(),
                        DateUtils.parseDate(getActivity(), item.getCreateTime()).getTime()));
        // A null praise count shows as "0" rather than as the text "null".
        wrapperHelper.setText(R.id.like_count, String.valueOf(item.getPraiseCount() == null ? 0 : item.getPraiseCount()));
        wrapperHelper.setText(R.id.content, StringUtils.nullToEmpty(item.getContent()));
        wrapperHelper.setGone(R.id.content, StringUtils.isNotEmpty(item.getContent()));
        ImageLoader2.loadAvatar((ImageView)wrapperHelper.getView(R.id.user_avatar), item.getFromUserAvatar());

        ((ImageButton)wrapperHelper.getView(R.id.like)).setSelected(Constants.AnswerFlags.PRAISED.equals(item.getIsPraise()));
        wrapperHelper.setTextColor(R.id.like_count, getContext().getResources().getColor(Constants.AnswerFlags.PRAISED.equals(item.getIsPraise())
                ? R.color.model_essay_tag_select_color : R.color.bg_praxis_item_color ));
        // Registers the like button so that a tap reaches onItemChildClick together with the row's
        // position.
        wrapperHelper.addOnClickListener(R.id.like);

        NineGridLayout layout = wrapperHelper.getView(R.id.images);
        List<Media> medias = item.getMedias();
        // The image grid is hidden when the reply has no media.
        wrapperHelper.setGone(R.id.images, Utility.isNotEmpty(medias));
        layout.setItemClickListener(imageClickListener);
        layout.setMediaList(medias);
    }

    @Override
    public void onActivityCreated(Bundle saveInstanceState) {
        super.onActivityCreated(saveInstanceState);
        // onViewCreated has already run at this point, so the adapter and the load-more listener
        // exist when the first page is requested.
        loadPage(getPage());
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        if (view.getId() == R.id.like) {
            onLikeClick(position);
        } else {
            super.onItemChildClick(adapter, view, position);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
    }

    public abstract void onLikeClick(int position);

    @Override
    public final void onLoadMoreRequested() {
        loadPage(getPage());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Adds 15 dp of space above every item position in the list.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            int space = KeyboardUtils.dpToPx(getContext(), 15.0F);

            @Override
            public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                outRect.set(0, space, 0, 0);
            }
        });
        // Ties load-more to recyclerView, so reaching the end of the list calls
        // onLoadMoreRequested.
        getAdapter().setOnLoadMoreListener(this, recyclerView);
        getAdapter().openLoadAnimation();
    }

    /**
     * Opens the image viewer at the tapped image, passing the full image list and setting the flag
     * on the intent.
     */
    public NineGridLayout.OnImageClickListener imageClickListener = new NineGridLayout.OnImageClickListener() {
        @Override
        public void onImageClick(final int position, ArrayList<ViewImage> imageInfo) {
            Intent intent = ViewImages.newIntent(getActivity(), imageInfo, position);
            ViewImages.putFlag(intent, true);
            startActivity(intent);
        }
    };

    @Override
    protected int getItemLayoutId() {
        return R.layout.ai_english_article_notes_item;
    }
}
