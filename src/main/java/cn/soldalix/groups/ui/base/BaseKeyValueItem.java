/*
 * Base row item for key-value lists: by default the arrow shows, the value is hidden, and
 * subclasses supply the texts.
 */
package cn.soldalix.groups.ui.base;

public abstract class BaseKeyValueItem implements KeyValue {
    public boolean isArrowVisible() {
        return true;
    }

    public boolean isValueVisible() {
        return false;
    }

    @Override
    public abstract String getKey();

    @Override
    public abstract String getValue();
}
