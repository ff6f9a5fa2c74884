/*
 * A list of cycle setting items, each with id, name, type and a state that can be changed; the
 * list itself can be replaced through setItems.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.logic.transport.data.CycleSettings.CycleSettingItem;
import java.util.List;

public class CycleSettings {
    private List<CycleSettings.CycleSettingItem> items;

    public static class CycleSettingItem {
        private Long id;
        private String name;
        private String state;
        private String type;

        public Long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getState() {
            return state;
        }

        /**
         * state is the only field changed after parsing, so an edited state is included when a
         * CycleSettingResp holding these settings is serialized with toJson.
         */
        public void setState(String state) {
            this.state = state;
        }

        public String getType() {
            return type;
        }
    }

    public List<CycleSettings.CycleSettingItem> getItems() {
        return items;
    }

    public void setItems(List<CycleSettings.CycleSettingItem> items) {
        this.items = items;
    }
}
