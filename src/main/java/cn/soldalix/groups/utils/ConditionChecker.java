/*
 * Single-method callback reporting whether some condition currently holds.
 */
package cn.soldalix.groups.utils;

public interface ConditionChecker {

    boolean check();
}
