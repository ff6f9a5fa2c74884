package cn.soldalix.groups.logic.model;

public class Audio {

}
