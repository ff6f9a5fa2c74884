/*
 * Holds one option, carried only by its public name field.
 */
package cn.soldalix.groups.logic.transport.data;

public class OptionItem {
    public String name;
}
