/*
 * Enum of the operation kinds checked against StateMachine for transitions.
 */
package com.huawei.mcs.base.constant;

/*
 * 操作类型定义
 * 
 * */
public enum Constant$McsOperation{
        start, pause, cancel, init, exception, hungup
    }
