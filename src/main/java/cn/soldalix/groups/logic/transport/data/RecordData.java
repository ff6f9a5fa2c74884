/*
 * Wraps a book info that holds only a string id, read through its getter.
 */
package cn.soldalix.groups.logic.transport.data;

public class RecordData {

    public static class BookInfo {
        private String id;

        public String getId() {
            return id;
        }
    }
}
