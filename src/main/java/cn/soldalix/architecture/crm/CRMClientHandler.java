/*
 * Holds the views of a CRM client form, plus helpers around them. initViews must run first: it
 * fills the public view fields that getText and checkRequiredFields read, and it wires each row in
 * CLICKABLE_ROWS to one click listener. ClientSubmitBuilder assembles the request body, pulling
 * meta data and relations from callbacks only at build time. SavedState writes the form's values
 * to a Parcel and reads them back in the same order.
 */
package cn.soldalix.architecture.crm;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.CrmClientBody;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The form of a CRM client (create_crm_client_v1p1): finds its rows and value views, tells which
 * required field is still empty, keeps the form's state across recreation (SavedState) and
 * assembles the body that creates the client (ClientSubmitBuilder).
 */
public class CRMClientHandler {

    /**
     * The public view fields are null until initViews runs, and stay null for any id missing from
     * the layout.
     */
    public ImageView avatarView;
    public TextView nameView;
    public TextView typeView;
    public TextView addressView;
    /**
     * The rows a client of the special type (category value "2") does not fill: class count and
     * version.
     */
    public View hiddenItem;
    public TextView classCountView;
    public TextView agentView;
    public LinearLayout contactContainer;
    public TextView managersView;
    public View managersItem;
    public ImageView managersArrow;
    public TextView relatedCountView;
    public TextView powerView;
    public TextView operationView;
    public TextView schoolView;
    public EditText remarkEdit;
    public TextView wxGroupView;
    public TextView productManagerView;
    public TextView stageView;

    /**
     * Ids of the rows that take taps; initViews skips any id absent from the layout.
     */
    private static final int[] CLICKABLE_ROWS = {R.id.avatar, R.id.name_item, R.id.type_item, R.id.address_item,
            R.id.class_count_item, R.id.power_item, R.id.remark_item, R.id.managers_item, R.id.operation_item,
            R.id.related_item, R.id.channel_item, R.id.add_contact_item, R.id.related_school,
            R.id.online_product_manager_item, R.id.category_item, R.id.wx_group_item};

    /**
     * Finds the form's views in root and sends taps on its rows to listener.
     */
    public void initViews(View root, View.OnClickListener listener) {
        avatarView = (ImageView) root.findViewById(R.id.avatar);
        nameView = (TextView) root.findViewById(R.id.name);
        typeView = (TextView) root.findViewById(R.id.type);
        addressView = (TextView) root.findViewById(R.id.address);
        hiddenItem = root.findViewById(R.id.hidden_item);
        classCountView = (TextView) root.findViewById(R.id.class_count);
        agentView = (TextView) root.findViewById(R.id.channel);
        contactContainer = (LinearLayout) root.findViewById(R.id.contact_container);
        managersView = (TextView) root.findViewById(R.id.managers);
        managersItem = root.findViewById(R.id.managers_item);
        managersArrow = (ImageView) root.findViewById(R.id.managers_arrow);
        relatedCountView = (TextView) root.findViewById(R.id.related_count);
        powerView = (TextView) root.findViewById(R.id.power);
        operationView = (TextView) root.findViewById(R.id.operation);
        schoolView = (TextView) root.findViewById(R.id.school);
        remarkEdit = (EditText) root.findViewById(R.id.remark);
        wxGroupView = (TextView) root.findViewById(R.id.wx_group);
        productManagerView = (TextView) root.findViewById(R.id.product_manager);
        stageView = (TextView) root.findViewById(R.id.stage);
        for (int id : CLICKABLE_ROWS) {
            View row = root.findViewById(id);
            // Layouts without some of these rows still work, since a missing row is skipped rather
            // than dereferenced.
            if (row != null) {
                row.setOnClickListener(listener);
            }
        }
    }

    /**
     * The text of a TextView (an EditText too), trimmed; "" for anything else.
     */
    public String getText(View v) {
        // EditText extends TextView, so the remark box also passes this check; a null view fails
        // instanceof and gives "".
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            return text == null ? "" : text.toString().trim();
        }
        return "";
    }

    /**
     * The label (string resource) of the first required field left empty, or null when all are
     * filled: name, type and address always; class count and version unless the client is of the
     * special type.
     */
    public Integer checkRequiredFields(boolean isSpecialType) {
        // Fields are checked in screen order, so the first empty one is reported. For example,
        // with the name filled and the type empty, the type label is returned even if the address
        // is empty too.
        if (StringUtils.isEmpty(getText(nameView))) {
            return R.string.crm_client_info_v1p1_name;
        }
        if (StringUtils.isEmpty(getText(typeView))) {
            return R.string.crm_client_info_v1p1_type;
        }
        if (StringUtils.isEmpty(getText(addressView))) {
            return R.string.crm_client_info_v1p1_address;
        }
        // For the special type, only name, type and address are required.
        if (!isSpecialType) {
            if (StringUtils.isEmpty(getText(classCountView))) {
                return R.string.crm_client_info_v1p1_class_count;
            }
            if (StringUtils.isEmpty(getText(powerView))) {
                return R.string.crm_client_info_v1p1_power;
            }
        }
        return null;
    }

    /**
     * Supplies the client's meta data when build() runs.
     */
    public interface MetaDataProvider {
        List<MetaData> getMetaData();
    }

    /**
     * Supplies the member relations when build() runs.
     */
    public interface RelationProvider {
        List<GroupRelationInfo> getRelations();
    }

    /**
     * Receives the finished body last, to set anything the builder does not.
     */
    public interface SubmitBodyCustomizer {
        void customize(CrmClientBody body);
    }

    /**
     * Fills a CrmClientBody: the client (group), its meta data and its members' relations, each
     * from its provider when build() runs, then lets the customizer finish it.
     */
    public static class ClientSubmitBuilder {
        /**
         * When unset, build() starts from a new CrmClientBody.
         */
        private CrmClientBody body;
        private GroupInfo groupInfo;
        private MetaDataProvider metaDataProvider;
        private RelationProvider relationProvider;
        private SubmitBodyCustomizer bodyCustomizer;

        public ClientSubmitBuilder setBody(CrmClientBody body) {
            this.body = body;
            return this;
        }

        public ClientSubmitBuilder setGroupInfo(GroupInfo groupInfo) {
            this.groupInfo = groupInfo;
            return this;
        }

        public ClientSubmitBuilder setMetaDataProvider(MetaDataProvider provider) {
            this.metaDataProvider = provider;
            return this;
        }

        public ClientSubmitBuilder setRelationProvider(RelationProvider provider) {
            this.relationProvider = provider;
            return this;
        }

        public ClientSubmitBuilder setBodyCustomizer(SubmitBodyCustomizer customizer) {
            this.bodyCustomizer = customizer;
            return this;
        }

        public CrmClientBody build() {
            // A body given through setBody is filled in place and returned, so the caller's object
            // changes too.
            CrmClientBody b = body != null ? body : new CrmClientBody();
            // The group is set even when it is null, which overwrites any group already on the
            // body.
            b.setGroup(groupInfo);
            if (metaDataProvider != null) {
                List<MetaData> metaDatas = metaDataProvider.getMetaData();
                // A null or empty list leaves the body's meta data as it was. A non-empty list is
                // copied, so later changes to the provider's list do not reach the body.
                if (Utility.isNotEmpty(metaDatas)) {
                    b.setMetaDatas(new ArrayList<MetaData>(metaDatas));
                }
            }
            if (relationProvider != null) {
                List<GroupRelationInfo> relations = relationProvider.getRelations();
                if (Utility.isNotEmpty(relations)) {
                    b.setRelations(new ArrayList<GroupRelationInfo>(relations));
                }
            }
            if (bodyCustomizer != null) {
                // Runs after the lists are set, so the customizer sees them and can override them.
                bodyCustomizer.customize(b);
            }
            return b;
        }
    }

    /**
     * The form's values kept across recreation. Categories travel as their JSON.
     */
    public static class SavedState implements Parcelable {
        public String avatarUrl;
        public String name;
        public List<CategoryResp.Category> categories;
        public ReverseGeoCodeResult.AddressComponent addressComponent;
        public String address;
        public LatLng location;
        public String place;
        public String classCount;
        public long powerCategoryId;
        public String powerName;
        public long agentId;
        public String agentName;

        public SavedState() {
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them; a new field has to go
         * at the same place in both sequences.
         */
        protected SavedState(Parcel in) {
            avatarUrl = in.readString();
            name = in.readString();
            String json = in.readString();
            // Categories are rebuilt by parsing the JSON string; a null string means the list was
            // null when it was written.
            categories = json == null ? null : Utility.parseList(json, CategoryResp.Category.class);
            addressComponent = in.readParcelable(ReverseGeoCodeResult.AddressComponent.class.getClassLoader());
            address = in.readString();
            location = in.readParcelable(LatLng.class.getClassLoader());
            place = in.readString();
            classCount = in.readString();
            powerCategoryId = in.readLong();
            powerName = in.readString();
            agentId = in.readLong();
            agentName = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(avatarUrl);
            dest.writeString(name);
            // Categories are written as a Gson JSON string rather than as parcelables; a null list
            // is written as a null string so the reader can tell the two apart.
            dest.writeString(categories == null ? null : cn.soldalix.groups.utils.JsonUtils.getGson().toJson(categories));
            dest.writeParcelable(addressComponent, flags);
            dest.writeString(address);
            dest.writeParcelable(location, flags);
            dest.writeString(place);
            dest.writeString(classCount);
            // Ids are written as longs, so an unset id comes back as 0, never null.
            dest.writeLong(powerCategoryId);
            dest.writeString(powerName);
            dest.writeLong(agentId);
            dest.writeString(agentName);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
