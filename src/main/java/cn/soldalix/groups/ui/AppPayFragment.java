package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.logic.transport.data.PrepayResp;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;

/**
 * Pays for an app (its message type) in a group: the prepay of that app and group becomes an order
 * (request 9482) and is paid as AppPayResultFragment pays an order; an OK result means paid.
 */
@FragmentName("AppPayFragment")
public class AppPayFragment extends AppPayResultFragment {

    public static Intent newIntent(Context context, String messageType, String groupNumber, String groupName) {
        PrepayResp prepay = new PrepayResp();
        prepay.setMessageType(messageType);
        prepay.setGroupNumber(groupNumber);
        prepay.setGroupName(groupName);
        return createIntent(context, AppPayFragment.class).putExtra("text", JsonUtils.getGson().toJson(prepay));
    }
}
