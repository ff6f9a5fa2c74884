package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class Purchase {
    public List<String> components;
    public List<String> products;
    public String purchaseDate;
}
