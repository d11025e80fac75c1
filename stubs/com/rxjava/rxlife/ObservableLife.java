/*
 * Stand-in for RxLife's ObservableLife (com.rxjava.rxlife, not served by any registry here): an
 * Observable bound to a lifecycle. subscribe(observer) observes the owner's getLifecycle() and
 * disposes the upstream when the chosen event arrives; the observer is removed again when the
 * stream ends.
 */
package com.rxjava.rxlife;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public final class ObservableLife<T> {

    private final Observable<T> upstream;
    private final LifecycleOwner owner;
    private final Lifecycle.Event event;

    ObservableLife(Observable<T> upstream, LifecycleOwner owner, Lifecycle.Event event) {
        this.upstream = upstream;
        this.owner = owner;
        this.event = event;
    }

    public void subscribe(Observer<? super T> observer) {
        upstream.subscribe(new LifeObserver<T>(observer, owner.getLifecycle(), event));
    }

    private static final class LifeObserver<T> implements Observer<T>, Disposable, GenericLifecycleObserver {

        private final Observer<? super T> downstream;
        private final Lifecycle lifecycle;
        private final Lifecycle.Event event;
        private Disposable upstream;

        LifeObserver(Observer<? super T> downstream, Lifecycle lifecycle, Lifecycle.Event event) {
            this.downstream = downstream;
            this.lifecycle = lifecycle;
            this.event = event;
        }

        @Override
        public void onSubscribe(Disposable d) {
            upstream = d;
            lifecycle.addObserver(this);
            downstream.onSubscribe(this);
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event e) {
            if (e == event) {
                dispose();
            }
        }

        @Override
        public void onNext(T t) {
            if (!isDisposed()) {
                downstream.onNext(t);
            }
        }

        @Override
        public void onError(Throwable e) {
            if (!isDisposed()) {
                lifecycle.removeObserver(this);
                downstream.onError(e);
            }
        }

        @Override
        public void onComplete() {
            if (!isDisposed()) {
                lifecycle.removeObserver(this);
                downstream.onComplete();
            }
        }

        @Override
        public void dispose() {
            lifecycle.removeObserver(this);
            upstream.dispose();
        }

        @Override
        public boolean isDisposed() {
            return upstream.isDisposed();
        }
    }
}
