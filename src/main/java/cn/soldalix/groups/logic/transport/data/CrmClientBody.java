package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * The body of a new CRM client: the client group, its settings (metaDatas), its members' relations
 * and its contacts.
 */
public class CrmClientBody {
    private List<ClientContact> contacts;
    private GroupInfo group;
    private List<MetaData> metaDatas;
    private List<GroupRelationInfo> relations;

    public void setGroup(GroupInfo group) {
        this.group = group;
    }

    public void setMetaDatas(List<MetaData> metaDatas) {
        this.metaDatas = metaDatas;
    }

    public void setRelations(List<GroupRelationInfo> relations) {
        this.relations = relations;
    }

    public List<ClientContact> getContacts() {
        return contacts;
    }

    public void setContacts(List<ClientContact> contacts) {
        this.contacts = contacts;
    }
}
