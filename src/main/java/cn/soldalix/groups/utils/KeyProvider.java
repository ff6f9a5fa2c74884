/*
 * Supplies a list of string keys on demand.
 */
package cn.soldalix.groups.utils;

import java.util.List;

public interface KeyProvider {

    List<String> getKeys();
}
