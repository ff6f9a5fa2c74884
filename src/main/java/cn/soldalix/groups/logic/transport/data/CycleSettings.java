package cn.soldalix.groups.logic.transport.data;

import java.util.List;

import cn.soldalix.groups.logic.transport.data.CycleSettings.CycleSettingItem;

public class CycleSettings {
    private List<CycleSettingItem> items;

    public static class CycleSettingItem {

    }

    public List<CycleSettingItem> getItems() {
        return items;
    }
}
