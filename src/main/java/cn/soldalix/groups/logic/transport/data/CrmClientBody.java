package cn.soldalix.groups.logic.transport.data;

import java.util.ArrayList;
import java.util.List;

public class CrmClientBody {
    private ArrayList<ClientContact> contacts;

    public ArrayList<ClientContact> getContacts() {
        return contacts;
    }

    public void setContacts(ArrayList<ClientContact> contacts) {
        this.contacts = contacts;
    }
}
