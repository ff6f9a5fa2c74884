package cn.soldalix.groups.logic.transport.data;

public class WordReviewData extends BaseResp {
    public String data;
    public String userWord;
    public String words;

    public static class WordItem {
        private String audioUrl;
        public String explain;
        public String soundmark;
        public String word;

        public String getAudioUrl() {
            return audioUrl;
        }
    }
}
