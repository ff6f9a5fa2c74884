package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class WordReviewData extends BaseResp {
    public WordCount data;
    public UserWord userWord;
    public List<WordItem> words;
    /** An article of the student's English reading (request 15625). */
    public Article article;

    /** An article: its id, title and text (HTML). */
    public static class Article {
        public String id;
        public String title;
        public String content;
    }

    public static class WordItem {
        private String audioUrl;
        public String explain;
        public String soundmark;
        public String word;
        /**
         * Sent with an answer: Constants.AnswerFlags.KNOWN or UNKNOWN, as text.
         */
        public String flag;
        /**
         * Sent with an answer: the time spent on the word.
         */
        public int spendTime;

        public String getAudioUrl() {
            return audioUrl;
        }
    }

    /**
     * How many words the student has still to learn (rawWord) and has learned (learnedWord).
     */
    public static class WordCount {
        public int rawWord;
        public int learnedWord;
    }

    /**
     * The answered word's level before the answer (null for a word never reviewed) and whether it
     * is now mastered (1) or not (0).
     */
    public static class UserWord {
        public Integer previousLevel;
        public int isMastered;
    }
}
