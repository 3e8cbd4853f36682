/*
 * Subclasses override only onDataDeal, plus onStart and onFinish if they need them. The calls come
 * in order: onStart on subscribe, onDataDeal for each item, then onFinish on completion or right
 * after the null delivery on error. Call bindObed once per instance to start the request.
 */
package com.sollavio.apple.retrofit;

import com.trello.rxlifecycle2.LifecycleTransformer;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Observer for one request: bindObed runs the Observable on an io thread, delivers on the main
 * thread (bound to the lifecycle when one is given) and hands the result to onDataDeal. An error
 * is delivered as null.
 */
public abstract class BaseOb<T> implements Observer<T> {
    /**
     * Null after the no-argument constructor, in which case no lifecycle binding is applied.
     */
    private LifecycleTransformer<T> lifecycle;

    public BaseOb() {
    }

    public BaseOb(LifecycleTransformer<T> lifecycle) {
        this.lifecycle = lifecycle;
    }

    public void bindObed(Observable<T> observable) {
        observable = observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        if (lifecycle != null) {
            // Applied after observeOn, so when the bound lifecycle ends the stream is cut before
            // further items reach this observer.
            observable = observable.compose(lifecycle);
        }
        observable.subscribe(this);
    }

    @Override
    public void onSubscribe(Disposable d) {
        // The Disposable is not kept, so only the lifecycle transformer can cancel the request.
        onStart();
    }

    @Override
    public void onNext(T t) {
        onDataDeal(t);
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        // Subclasses must treat null as the failure signal. onFinish still runs, so loading
        // indicators started in onStart can end.
        onDataDeal(null);
        onFinish();
    }

    @Override
    public void onComplete() {
        onFinish();
    }

    public void onStart() {
    }

    public void onFinish() {
    }

    public abstract void onDataDeal(T data);
}
