package cn.soldalix.groups.logic.transport.data;

public class EduInfo {

    public static class ContactCard {

    }
}
