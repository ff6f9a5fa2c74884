package cn.soldalix.groups.utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.BorrowedGoodsData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The product and payment rows of the CRM contract form (PublishCrmContractFragment).
 * <p>
 * Product rows (id custom_id) go into the product list before its total row and its add row. Each
 * carries its GoodsItem as tag and its position in the list under R.id.value, and shows the
 * product's name and, once they are entered, its count and unit price. A product counts in the
 * contract once its count and price are entered (updateProduct keeps it in the product map under
 * its key); the total is price × count of every product not flagged "d".
 * <p>
 * Payment rows (id tag_message_id) go before the payment add row. Each carries its PaymentInfo as
 * tag and its key in the payment map under R.id.position, and shows the way of paying and the sum.
 */
public class ProductUtils {

    /** The key of a product in the form's product list and map: its key, else its product id, else its id. */
    public static String getKey(BorrowedGoodsData.GoodsItem item) {
        if (!StringUtils.isEmpty(item.getKey())) {
            return item.getKey();
        }
        return String.valueOf(item.getProductId() != null ? item.getProductId() : item.getId());
    }

    /** Adds a row for each picked product not in the list yet; its key joins productKeys. */
    public static void addProducts(Activity activity, List<BorrowedGoodsData.GoodsItem> items, LinearLayout layout,
                                   View.OnClickListener listener, ArrayList<String> productKeys) {
        if (items == null || layout == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (BorrowedGoodsData.GoodsItem item : items) {
            if (item == null) {
                continue;
            }
            String key = getKey(item);
            if (productKeys.contains(key)) {
                continue;
            }
            View row = inflater.inflate(R.layout.pref_item_a, layout, false);
            row.setId(R.id.custom_id);
            row.setOnClickListener(listener);
            bindProduct(activity, row, item);
            layout.addView(row, Math.max(layout.getChildCount() - 2, 0));
            productKeys.add(key);
        }
        tagPositions(layout);
    }

    /**
     * Shows the edited product in the row at index, keeps it in productMap under its key and
     * returns the new total (see computeTotal).
     */
    public static BigDecimal updateProduct(Activity activity, BorrowedGoodsData.GoodsItem item, LinearLayout layout,
                                           Integer index, TextView moneyView,
                                           Map<String, BorrowedGoodsData.GoodsItem> productMap) {
        View row = index == null ? null : layout.getChildAt(index);
        if (row != null) {
            bindProduct(activity, row, item);
        }
        productMap.put(getKey(item), item);
        return computeTotal(activity, productMap, moneyView);
    }

    /** The sum of price × count of the products not flagged "d", shown in moneyView with the money unit. */
    public static BigDecimal computeTotal(Activity activity, Map<String, BorrowedGoodsData.GoodsItem> productMap,
                                          TextView moneyView) {
        BigDecimal total = BigDecimal.ZERO;
        if (productMap != null) {
            for (BorrowedGoodsData.GoodsItem item : productMap.values()) {
                if ("d".equals(item.status) || item.getPrice() == null || item.getCount() == null) {
                    continue;
                }
                total = total.add(BigDecimal.valueOf(item.getPrice()).multiply(BigDecimal.valueOf(item.getCount())));
            }
        }
        moneyView.setText(format(total) + activity.getString(R.string.unit_money));
        return total;
    }

    /** Adds a row for a new payment, kept in payments under the next free key. */
    public static void addPayment(Activity activity, Map<Integer, BorrowedGoodsData.PaymentInfo> payments,
                                  BorrowedGoodsData.PaymentInfo info, LinearLayout container,
                                  View.OnClickListener listener) {
        int position = 0;
        for (Integer key : payments.keySet()) {
            position = Math.max(position, key + 1);
        }
        payments.put(position, info);
        View row = LayoutInflater.from(activity).inflate(R.layout.pref_item, container, false);
        row.setId(R.id.tag_message_id);
        row.setTag(R.id.position, position);
        row.setOnClickListener(listener);
        bindPayment(activity, row, info);
        container.addView(row, Math.max(container.getChildCount() - 1, 0));
    }

    /** Replaces the payment kept under position, in payments and in its row. */
    public static void updatePayment(LinearLayout container, BorrowedGoodsData.PaymentInfo info,
                                     Map<Integer, BorrowedGoodsData.PaymentInfo> payments, Integer position) {
        payments.put(position, info);
        for (int i = 0; i < container.getChildCount(); i++) {
            View row = container.getChildAt(i);
            if (position.equals(row.getTag(R.id.position))) {
                bindPayment(container.getContext(), row, info);
            }
        }
    }

    private static void bindProduct(Context context, View row, BorrowedGoodsData.GoodsItem item) {
        row.setTag(item);
        ((TextView) row.findViewById(R.id.key)).setText(StringUtils.emptyIfNull(item.getName()));
        TextView value = (TextView) row.findViewById(R.id.value);
        if (item.getCount() != null && item.getPrice() != null) {
            value.setText(context.getString(R.string.crm_product_detail_fmt, item.getCount(),
                    format(BigDecimal.valueOf(item.getPrice())) + context.getString(R.string.unit_money)));
        } else {
            value.setText(null);
            value.setHint(R.string.hint_should);
        }
    }

    private static void bindPayment(Context context, View row, BorrowedGoodsData.PaymentInfo info) {
        row.setTag(info);
        ((TextView) row.findViewById(R.id.key)).setText(StringUtils.emptyIfNull(info.name));
        ((TextView) row.findViewById(R.id.value)).setText(info.amount == null ? ""
                : format(BigDecimal.valueOf(info.amount)) + context.getString(R.string.unit_money));
    }

    /** Tags every row of the list with its position under R.id.value. */
    private static void tagPositions(LinearLayout layout) {
        for (int k = 0; k < layout.getChildCount(); k++) {
            layout.getChildAt(k).setTag(R.id.value, k);
        }
    }

    private static String format(BigDecimal value) {
        return value.signum() == 0 ? "0" : value.stripTrailingZeros().toPlainString();
    }
}
