/*
 * A tree of positions. Each item nests child items under categorys, to whatever depth the JSON
 * gives.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class PositionResp {
    public List<PositionResp.PositionItem> positions;

    public static class PositionItem {
        public List<PositionResp.PositionItem> categorys;
        public Long id;
        public String name;
    }
}
