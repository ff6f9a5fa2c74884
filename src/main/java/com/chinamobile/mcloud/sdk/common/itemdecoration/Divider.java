/*
 * Carries a divider's thickness in pixels and its colour for LinearItemDecoration, which reads the
 * package-private fields directly.
 */
package com.chinamobile.mcloud.sdk.common.itemdecoration;

/**
 * Size and colour of a list divider, made with Builder.
 */
public class Divider {

    final int size;
    final int color;

    private Divider(Builder builder) {
        this.size = builder.size;
        this.color = builder.color;
    }

    public static class Builder {
        /**
         * Thickness defaults to one pixel; colour defaults to 0, fully transparent, unless color
         * is called.
         */
        private int size = 1;
        private int color;

        public Builder sizeInPx(int size) {
            this.size = size;
            return this;
        }

        public Builder color(int color) {
            this.color = color;
            return this;
        }

        public Divider build() {
            return new Divider(this);
        }
    }
}
