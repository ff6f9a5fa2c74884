package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class RecognitionResp {
    public Font font;

    /** The recognized character: its model image (bare base64 PNG) and its lattice of cells. */
    public static class Font {
        public String image;
        public List<Integer> lattice;
    }
}
