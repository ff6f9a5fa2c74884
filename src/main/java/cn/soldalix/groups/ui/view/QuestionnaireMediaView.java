/*
 * Shows one questionnaire question as a numbered title line above a horizontal row of square
 * thumbnails. setQuestion rebuilds both parts on each call, so one view can be rebound to another
 * question without keeping the old images.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.web.WebUrls;
import cn.soldalix.groups.utils.ImageLoader2;
import cn.soldalix.groups.utils.StringUtils;

/**
 * A question of a questionnaire with its media: "n. title" (the content when there is no title)
 * and the question's images in a row under it.
 */
public class QuestionnaireMediaView extends LinearLayout {

    private final TextView titleText;

    private final LinearLayout imagesLayout;

    public QuestionnaireMediaView(Context context) {
        this(context, null);
    }

    public QuestionnaireMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleText = new TextView(context);
        imagesLayout = new LinearLayout(context);
        imagesLayout.setOrientation(HORIZONTAL);
        addView(titleText);
        addView(imagesLayout);
    }

    /**
     * @param position the number shown before the question (1 for the first)
     */
    public void setQuestion(QuestionInfo.Question question, int position) {
        // A non-empty title is used, otherwise the content. With position 2 and title "Colour?"
        // the text reads "2. Colour?", and with both empty it reads "2. ".
        String title = StringUtils.firstNotEmpty(question.getTitle(), question.getContent());
        titleText.setText(position + ". " + StringUtils.nullToEmpty(title));
        // Removes the previous question's thumbnails before the new ones are added.
        imagesLayout.removeAllViews();
        List<Media> medias = question.getMedias();
        if (medias != null) {
            int size = getResources().getDimensionPixelSize(R.dimen.holder_image_size);
            for (Media media : medias) {
                // A null media, or one with an empty image id, adds nothing, so the row can hold
                // fewer images than the list has entries.
                String fileId = media == null ? null : media.getImageUrl();
                if (StringUtils.isEmpty(fileId)) {
                    continue;
                }
                ImageView image = new ImageView(getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imagesLayout.addView(image, new LayoutParams(size, size));
                // The id is turned into a file url, and the thumbnail loads into the image that
                // was just added.
                ImageLoader2.displayThumbnail(image, WebUrls.getFileUrl(fileId));
            }
        }
        // The row is hidden when no image was added, including when every media was skipped, so an
        // empty row takes no space.
        imagesLayout.setVisibility(imagesLayout.getChildCount() > 0 ? VISIBLE : GONE);
    }
}
