package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class CrmClientBody {
    private List<ClientContact> contacts;

    public List<ClientContact> getContacts() {
        return contacts;
    }

    public void setContacts(List<ClientContact> contacts) {
        this.contacts = contacts;
    }
}
