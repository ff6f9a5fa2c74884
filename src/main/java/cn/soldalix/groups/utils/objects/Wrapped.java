/*
 * Holds one value that may be null so it can travel where nulls are refused; callers check
 * isPresent before calling get.
 */
package cn.soldalix.groups.utils.objects;

import java.util.NoSuchElementException;

/**
 * 可能为 null 的值的包装（RxJava 2 的流里不能放 null）。
 */
public final class Wrapped<T> {

    private final T value;

    private Wrapped(T value) {
        this.value = value;
    }

    public static <T> Wrapped<T> of(T value) {
        return new Wrapped<T>(value);
    }

    public boolean isPresent() {
        return value != null;
    }

    /**
     * Throws NoSuchElementException for an absent value, so call it only after isPresent returns
     * true.
     */
    public T get() {
        if (value == null) {
            throw new NoSuchElementException("No value present");
        }
        return value;
    }
}
