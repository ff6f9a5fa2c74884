package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.WordAnswerData;
import cn.soldalix.groups.logic.transport.data.WordReviewData;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 背单词 (AI English): a student's answer to a word, batches of new words and of words to review,
 * and the student's word counts (raw and learned).
 */
public interface WordServer {

    /** 提交单词掌握情况: the reply's userWord tells the level before and whether it is mastered now */
    @POST("/v1/english/word/answer")
    Call<WordReviewData> submitWord(@Body WordAnswerData answer);

    /** 新词 of the student, size at a time; extension is the words already on the page (JSON) */
    @GET("/v1/english/word/new")
    Call<WordReviewData> getNewWords(@Query("studentId") String studentId, @Query("size") int size,
            @Query("extension") String extension);

    /** 复习词: mastered "1" the familiar words, "0" the new ones */
    @GET("/v1/english/word/review")
    Call<WordReviewData> getReviewWords(@Query("studentId") String studentId, @Query("mastered") String mastered,
            @Query("size") int size);

    /** 单词数量 (data: rawWord, learnedWord) */
    @GET("/v1/english/word/count")
    Call<WordReviewData> getWordCount(@Query("studentId") String studentId);

    /** 文章: articleId's, or (none given, fromWords) one picked for the student's words; the reply's article */
    @GET("/v1/english/article")
    Call<WordReviewData> getArticle(@Query("articleId") String articleId, @Query("studentId") String studentId,
            @Query("groupNumber") String groupNumber, @Query("msgId") String msgId,
            @Query("fromWords") boolean fromWords);
}
