/*
 * Declares only Category, a Serializable pair of a nullable Long id and a name, both read-only.
 */
package cn.soldalix.groups.logic.transport.data;

import java.io.Serializable;

public class VScreenSpacesResp {

    public static class Category implements Serializable {
        private Long id;
        private String name;

        public Long getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
