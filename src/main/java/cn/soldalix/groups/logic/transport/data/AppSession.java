package cn.soldalix.groups.logic.transport.data;

public class AppSession {
    // TODO current(): SchoolInfoLayout.java:471 getContext().startActivity(TagIntents.newIntent(getContext(), src.getName(), AppSession.current()));
}
