/*
 * Base fragment that forwards lifecycle callbacks to a list of IndexedView listeners, publishes
 * the main lifecycle steps on an RxJava BehaviorSubject, and holds subscriptions that are disposed
 * with the view. Where a hook does both, listeners are notified after super and the
 * RxFragmentLifeCycle event is emitted last; onActivityCreated, onActivityResult,
 * onSaveInstanceState and onViewStateRestored only notify listeners. The toast helpers send text
 * to the hosting activity, which must be a BaseActivity because it is cast to one.
 */
package cn.soldalix.groups.ui.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.SafetyFragment;

import cn.soldalix.groups.utils.rx.RxTransformers;
import cn.soldalix.groups.utils.rxutil.wrap.RxFragmentLifeCycle;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
abstract class BaseLifecycleFragment extends SafetyFragment
        implements ToastCallback{

    /**
     * A BehaviorSubject replays its latest event to each new subscriber, so a stream bound late
     * still sees the current lifecycle step.
     */
    final io.reactivex.subjects.BehaviorSubject<RxFragmentLifeCycle> lifecycleSubject = io.reactivex.subjects.BehaviorSubject.create();

    /**
     * Returns a transformer built by RxTransformers.bindUntilEvent from the subject and fll; apply
     * it with compose to tie a stream to that event, for example DESTROY_VIEW for work that
     * touches views.
     */
    public <T> io.reactivex.ObservableTransformer<T, T> bindLifecycle(@NonNull RxFragmentLifeCycle fll) {
        return RxTransformers.bindUntilEvent(lifecycleSubject, fll);
    }

    private ArrayList<IndexedView> mListeners;
    private io.reactivex.disposables.CompositeDisposable disposables;

    /**
     * The container is created lazily on the first add, and everything added is disposed in
     * onDestroyView.
     */
    public void addDisposable(io.reactivex.disposables.Disposable disposable) {
        if (disposables == null) {
            disposables = new io.reactivex.disposables.CompositeDisposable();
        }
        disposables.add(disposable);
    }

    @Override
    public void showToast(CharSequence arg) {
        // Shows nothing unless the fragment is added; a String containing the fixed token error
        // text is dropped, while any other CharSequence type always passes the filter.
        if (isAdded() &&
                (!(arg instanceof String)
                        || !((String) arg).contains("TOKEN信息错误"))) {
            ((BaseActivity)getActivity()).showLongToast(arg);
        }
    }

    /**
     * Same filter as showToast, but the activity shows the text with the short duration.
     */
    public void showShortToast(CharSequence arg) {
        if (isAdded() &&
                (!(arg instanceof String)
                        || !((String) arg).contains("TOKEN信息错误"))) {
            ((BaseActivity)getActivity()).showShortToast(arg);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mListeners != null && !mListeners.isEmpty()) {
            for (IndexedView e : mListeners) {
                e.onActivityCreated(this, savedInstanceState);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mListeners != null && !mListeners.isEmpty()) {
            // fragment 未处于 added 状态时不再分发结果
            if (!isAdded()) {
                return;
            }

            for (IndexedView e : mListeners) {
                e.onActivityResult(this, requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (mListeners != null && !mListeners.isEmpty()) {
            for (IndexedView e : mListeners) {
                e.onAttach(this, activity);
            }
        }

        lifecycleSubject.onNext(RxFragmentLifeCycle.ATTACH);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(RxFragmentLifeCycle.CREATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mListeners != null) {
            if (!mListeners.isEmpty()) {
                for (IndexedView e : mListeners) {
                    e.onDestroy(this);
                }
            }
            mListeners.clear();
        }

        // onDestroy clears the listener list before emitting DESTROY, so no listener receives the
        // later onDetach call.
        lifecycleSubject.onNext(RxFragmentLifeCycle.DESTROY);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mListeners != null && !mListeners.isEmpty()) {
            for (IndexedView e : mListeners) {
                e.onDestroyView(this);
            }
        }

        lifecycleSubject.onNext(RxFragmentLifeCycle.DESTROY_VIEW);

        // clear disposes every held subscription but leaves the container usable, so subscriptions
        // added for a recreated view still work.
        if (disposables != null)
            disposables.clear();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mListeners != null && !mListeners.isEmpty()) {
            for (IndexedView e : mListeners) {
                e.onDetach(this);
            }
        }

        lifecycleSubject.onNext(RxFragmentLifeCycle.DETACH);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mListeners != null && !mListeners.isEmpty()) {
            for (IndexedView e : mListeners) {
                e.onPause(this);
            }
        }

        lifecycleSubject.onNext(RxFragmentLifeCycle.PAUSE);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mListeners != null && !mListeners.isEmpty()) {
            for (IndexedView e : mListeners) {
                e.onResume(this);
            }
        }

        lifecycleSubject.onNext(RxFragmentLifeCycle.RESUME);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mListeners != null && !mListeners.isEmpty()) {
            for (IndexedView e : mListeners) {
                e.onSaveInstanceState(this, outState);
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        if (mListeners != null && !mListeners.isEmpty()) {
            for (IndexedView e : mListeners) {
                e.onStart(this);
            }
        }

        lifecycleSubject.onNext(RxFragmentLifeCycle.START);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mListeners != null && !mListeners.isEmpty()) {
            for (IndexedView e : mListeners) {
                e.onStop(this);
            }
        }

        lifecycleSubject.onNext(RxFragmentLifeCycle.STOP);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (mListeners != null && !mListeners.isEmpty()) {
            for (IndexedView e : mListeners) {
                e.onViewStateRestored(this, savedInstanceState);
            }
        }
    }

    /**
     * 显示长的提示信息。
     * @param resId 提示信息。
     */
    public void showShortToastRes(int resId) {
        // Returns early when not added, since getActivity can then be null; the text goes through
        // the activity's long-toast method.
        if (!isAdded()) return;

        ((BaseActivity)getActivity()).showLongToastRes(resId);
    }

    /**
     * 显示短的提示信息。
     * @param resId 提示信息。
     */
    public void showShortToastResAlt(int resId) {
        // Same guard, but the text goes through the activity's short-toast method.
        if (!isAdded()) return;

        ((BaseActivity)getActivity()).showShortToastRes(resId);
    }
}
