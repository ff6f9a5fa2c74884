/*
 * Shows the current user's cards in a list. It first binds any cached JSON, then binds a fresh
 * network response, both into one lazily created adapter. onActivityCreated fixes the startup
 * order: cache bind, network load, then registration of a local broadcast receiver. That receiver
 * passes pay-result and card-lock broadcasts through a Handler to handleMessage, which reloads the
 * list when needed. The receiver is unregistered in onDestroyView, and tapping a card row opens
 * the card detail screen.
 */
package app.pay;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.pay.card.ui.CardDetailFragment;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CardRequester;
import cn.soldalix.groups.logic.transport.data.CardListData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseListAdapter;
import cn.soldalix.groups.ui.fragment.BaseListFragment3;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

@FragmentName("VCardListFragment")
public class CardListFragment extends BaseListFragment3 implements Handler.Callback {
    /**
     * Created on first use by getAdapter and shared by cache binding, network binding and the list
     * view, so all three see the same item list.
     */
    private CardAdapter adapter;
    /**
     * Set to "card_list" in onActivityCreated and used both to read the cache and as the cache key
     * of the network request; loadCards relies on it being set first.
     */
    private String cacheKey;
    /**
     * Non-null only while registered; the null checks on it keep onActivityCreated from
     * registering twice and onDestroyView from unregistering twice.
     */
    private UIAction.PayResultReceiver payResultReceiver;

    public static Intent createIntent(Context context, String schoolId) {
        return IntentUtils.createIntent(context, CardListFragment.class)
                .putExtra("school_id", schoolId);
    }

    @Override protected int getEmptyTip() {
        return R.string.v_card_empty_tip;
    }

    /**
     * Replaces the adapter's items and refreshes the list; because cached and network data both
     * pass through here, the later network result overwrites the cached one.
     */
    private void bindCards(CardListData cardListData) {
        CardAdapter adapter = getAdapter();
        adapter.setItems(cardListData.getCards());
        adapter.notifyDataSetChanged();
    }

    private CardAdapter getAdapter() {
        if (null == adapter) {
            adapter = new CardAdapter(getActivity());
        }
        return adapter;
    }

    /**
     * Returns early once the fragment is detached, because failure handling needs getActivity.
     * Responses whose request id is not 9474 go to the base class. For 9474, a null body or a code
     * other than 1 is reported through UIAction.handleFailure; otherwise the cards are bound.
     */
    @Override protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        if (response.getRequestInfo().getRequestId() != 9474) {
            super.handleResponse(response);
            return;
        }

        CardListData cardListData = (CardListData) response.getData();
        if (null == cardListData || cardListData.getCode() != 1) {
            UIAction.handleFailure(this, getActivity(), response, 0);
            return;
        }

        bindCards(cardListData);
    }

    /**
     * Shows the loading state and requests the card list with the application context; the
     * listener holds this fragment weakly, and the result returns through handleResponse.
     */
    private void loadCards() {
        showLoading();
        CardRequester cardRequester = new CardRequester(getActivity().getApplicationContext());
        cardRequester.requestCardList(getUserId(), null, cacheKey, true, new WeakRefResponseListener(this));
    }

    /**
     * Only what == 1 is handled, matching the 1 given to PayResultReceiver, and a null intent is
     * ignored. For example, a pay-result broadcast with errorCode "0" reloads, and a card-lock
     * broadcast reloads whatever its errorCode. Returns false on every path.
     */
    @Override public boolean handleMessage(Message msg) {
        if (!isAdded()) {
            return false;
        }

        if (msg.what == 1) {
            Intent intent = (Intent) msg.obj;
            if (intent == null) {
                return false;
            }

            String action = intent.getAction();
            String errorCode = intent.getStringExtra("errorCode");
            if ("0".equals(errorCode) ||
                    "com.example.campusapp.card_lock_action".equals(action)) {
                loadCards();
            }
        }
        return false;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        cacheKey = "card_list";

        // 读取缓存
        String cachedJson = CardRequester.getCachedJson(getUserId(), cacheKey, (String) null);
        // Cached data is bound only when it parses and has code 1; otherwise the list stays empty
        // until the network response arrives.
        CardListData cacheData = Utility.fromJson(getActivity(), getUserId(), cachedJson, CardListData.class);
        if (null != cacheData && cacheData.getCode() == 1) {
            bindCards(cacheData);
        }

        // 从网络请求
        loadCards();

        if (null == payResultReceiver) {
            // The Handler calls back into handleMessage on this thread's looper, and the 1 is the
            // message code that handleMessage checks.
            payResultReceiver = new UIAction.PayResultReceiver(this,
                    new Handler(this), 1);

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.example.campusapp.action.PAY_RESULT");
            intentFilter.addAction("com.example.campusapp.card_lock_action");
            LocalBroadcastManager.getInstance(getActivity())
                    .registerReceiver(payResultReceiver, intentFilter);
        }
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        String schoolId = bundle.getString("school_id");
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        if (null != payResultReceiver) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(payResultReceiver);
            payResultReceiver = null;
        }
    }

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on header rows are ignored: with one header view, position 0 gives 0 - 1 < 0 and
        // returns early.
        if (parent instanceof ListView && position - ((ListView) parent).getHeaderViewsCount() < 0) {
            return;
        }
        // The raw position is passed because the parent's getItemAtPosition resolves the position
        // itself; a null item is skipped.
        CardListData.CardDetail cardDetail = (CardListData.CardDetail) parent.getItemAtPosition(position);
        if (null == cardDetail) {
            return;
        }
        //  进入我的卡
        Intent intent = CardDetailFragment.createIntent(getActivity(), cardDetail.getId(),
                cardDetail.getName(), getUserId());
        startActivity(intent);
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, R.string.v_card_title);

        // Bottom padding from a dimension resource leaves space below the last card.
        int padding = getResources().getDimensionPixelOffset(R.dimen.v_card_bottom);
        listView.setPadding(0, 0, 0, padding);

        listView.setAdapter(getAdapter());
    }

    private class CardAdapter extends BaseListAdapter<CardListData.CardDetail> {
        /**
         * Backgrounds cycle by row position: position 5 uses index 5 % 4 = 1, the second drawable.
         */
        private int[] backgrounds = {R.drawable.v_card_one,
            R.drawable.v_card_two, R.drawable.v_card_three, R.drawable.v_card_four};

        public CardAdapter(Context context) {
            super(context);
        }

        @Override public View getItemView(int position, View convertView, ViewGroup parent) {
            CardViewHolder holder;
            View view = convertView;
            // A new row view is inflated only when there is no recycled view; its holder is kept
            // in the tag so reused views skip the findViewById lookups.
            if (view == null) {
                holder = new CardViewHolder();
                view = getInflater().inflate(R.layout.v_card_list_item, parent, false);

                holder.itemView = view.findViewById(R.id.item);

                holder.nameView = (TextView) view.findViewById(R.id.v_card_name);
                holder.balanceView = (TextView) view.findViewById(R.id.v_card_balance);
                holder.numberView = (TextView) view.findViewById(R.id.card_number);
                holder.schoolView = (TextView) view.findViewById(R.id.v_card_school);
                view.setTag(holder);
            } else {
                holder = (CardViewHolder) view.getTag();
            }

            CardListData.CardDetail cardDetail = getItem(position);
            // With no student number, only the name is shown; otherwise the name and student
            // number are combined through a format string.
            if (StringUtils.isEmpty(cardDetail.getStudentNo())) {
                holder.nameView.setText(StringUtils.nullToEmpty(cardDetail.getName()));
            } else {
                holder.nameView.setText(getString(R.string.v_card_student_no_fmt
                        , StringUtils.nullToEmpty(cardDetail.getName())
                        , StringUtils.nullToEmpty(cardDetail.getStudentNo())));
            }
            holder.schoolView.setText(StringUtils.nullToEmpty(cardDetail.getSchoolName()));
            // A null balance is shown as 0.0, and String.valueOf renders a balance of 12.5 as
            // "12.5".
            double balance = cardDetail.getBalance() == null ? 0.0 : cardDetail.getBalance().doubleValue();
            holder.balanceView.setText(getString(R.string.v_card_amount_fmt, String.valueOf(balance)));

            // Status "2" appends the lock-notice string after the card id; every other status
            // shows the bare card id.
            if ("2".equals(cardDetail.status)) {
                holder.numberView.setText(getString(R.string.v_card_fmt
                        , StringUtils.nullToEmpty(cardDetail.cardId) + getString(R.string.smart_termial_card_lock_exit)));
            } else {
                holder.numberView.setText(getString(R.string.v_card_fmt, StringUtils.nullToEmpty(cardDetail.cardId)));
            }

            UIAction.setBackground(holder.itemView, backgrounds[position % backgrounds.length]);
            return view;
        }

        class CardViewHolder {
            View itemView;
            TextView schoolView;
            TextView numberView;
            TextView nameView;
            TextView balanceView;
        }
    }
}
