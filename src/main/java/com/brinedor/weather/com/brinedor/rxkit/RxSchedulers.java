/*
 * Gives one reusable transformer for compose that runs the subscription on the io pool and
 * delivers results on the Android main thread.
 */
package com.brinedor.weather.com.brinedor.rxkit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RxSchedulers {

    /** Subscribes on an io thread and delivers on the main thread. */
    public static <T> Observable.Transformer<T, T> applySchedulers() {
        // subscribeOn decides where the blocking call runs; observeOn only moves the emissions.
        return observable -> observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
