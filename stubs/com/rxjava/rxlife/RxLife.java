/*
 * Stand-in for RxLife (com.rxjava.rxlife, not served by any registry here): RxLife.as(owner,
 * event) goes into an RxJava 2 Observable's as(...) and gives an ObservableLife whose
 * subscription is disposed when the owner's lifecycle reaches that event.
 */
package com.rxjava.rxlife;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;

import io.reactivex.Observable;
import io.reactivex.ObservableConverter;

public final class RxLife {

    private RxLife() {
    }

    public static <T> ObservableConverter<T, ObservableLife<T>> as(final LifecycleOwner owner, final Lifecycle.Event event) {
        return new ObservableConverter<T, ObservableLife<T>>() {
            @Override
            public ObservableLife<T> apply(Observable<T> upstream) {
                return new ObservableLife<>(upstream, owner, event);
            }
        };
    }
}
