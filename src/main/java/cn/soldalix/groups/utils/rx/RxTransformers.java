/*
 * Builds a transformer that completes a stream once a lifecycle source emits a chosen event, so
 * the stream ends with its owner.
 */
package cn.soldalix.groups.utils.rx;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Predicate;

/**
 * 让流随生命周期结束。
 */
public final class RxTransformers {

    private RxTransformers() {
    }

    /** lifecycle 发出 event 时结束上游（complete） */
    public static <T, E> ObservableTransformer<T, T> bindUntilEvent(final Observable<E> lifecycle, final E event) {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // takeUntil completes the upstream on the first lifecycle item that passes the
                // filter; every other lifecycle event is ignored.
                return upstream.takeUntil(lifecycle.filter(new Predicate<E>() {
                    @Override
                    public boolean test(E e) {
                        // The identity test also matches null against null, and equals covers an
                        // equal event that is a different object.
                        return e == event || (e != null && e.equals(event));
                    }
                }));
            }
        };
    }
}
