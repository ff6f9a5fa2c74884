package cn.soldalix.groups.logic.transport.data.welcome.articles;

public class PublishInfo {

}
