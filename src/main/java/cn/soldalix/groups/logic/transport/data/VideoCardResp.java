/*
 * Holds a video card's cover and path as two public strings.
 */
package cn.soldalix.groups.logic.transport.data;

public class VideoCardResp {

    public static class CardVideo {
        public String cover;
        public String path;
    }
}
