/*
 * Pair of key and value texts shown by the list rows.
 */
package cn.soldalix.groups.ui.base;

public interface KeyValue {

    String getKey();

    String getValue();

}
