package cn.soldalix.groups.logic.transport.data;

public class CrmItem {
    // TODO expand(java.lang.String): BaseMessageFragment.java:1633 crmItem.expand(crmItem.children);
}
