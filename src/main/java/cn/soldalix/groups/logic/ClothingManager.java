package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.transport.http.base.Response;

import retrofit2.Call;

/**
 * The clothing result screen's name for ClothingRequest: the student's order (request 151553).
 */
public class ClothingManager extends ClothingRequest {

    public ClothingManager(Context context) {
        super(context);
    }

    public Call loadClothingResult(String publishId, String studentId, Response.ResponseListener listener) {
        return loadStudentClothing(publishId, studentId, listener);
    }
}
