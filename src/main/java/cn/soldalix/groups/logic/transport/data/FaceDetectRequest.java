/*
 * Request body: a list of entries, each pairing a face string with a school id.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class FaceDetectRequest {
    public List<FaceDetectRequest.Detect> detects;

    public static class Detect {
        public String face;
        public Long schoolId;
    }
}
