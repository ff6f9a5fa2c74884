package cn.soldalix.groups.logic.message;

import android.content.Context;

import cn.soldalix.groups.logic.GroupRequest;
import cn.soldalix.groups.logic.transport.data.DictationItem;
import cn.soldalix.groups.logic.transport.data.PraxisListResp;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the exercises of a chapter kept for the user (the first page GroupRequest.loadPraxisList
 * last fetched); an empty list when none is kept. onContentChanged loads them again.
 */
public class PraxisLoader extends AbstractLoader<ArrayList<DictationItem>> {

    private final String userId;
    private final String chapterId;

    public PraxisLoader(Context context, String userId, String chapterId) {
        super(context);
        this.userId = userId;
        this.chapterId = chapterId;
    }

    @Override
    public ArrayList<DictationItem> loadInBackground() {
        PraxisListResp resp = Utility.readCache(getContext(), userId, GroupRequest.getPraxisCacheKey(userId, chapterId),
                PraxisListResp.class);
        List<DictationItem> items = resp == null || resp.getCode() != 1 ? null : resp.getQuestions();
        return items == null ? new ArrayList<DictationItem>() : new ArrayList<>(items);
    }
}
