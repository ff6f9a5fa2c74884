/*
 * Pairs a student id with the word item being answered.
 */
package cn.soldalix.groups.logic.transport.data;

public class WordAnswerData {
    public String studentId;
    public WordReviewData.WordItem word;
}
