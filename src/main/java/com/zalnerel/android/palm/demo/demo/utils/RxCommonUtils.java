/*
 * Runs second-by-second countdowns with RxJava and puts every subscription into one shared
 * CompositeDisposable. cancelDisposable therefore stops all running countdowns together, and none
 * can be stopped alone.
 */
package com.zalnerel.android.palm.demo.demo.utils;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

/**
 * Countdowns on RxJava's computation scheduler. Callbacks run on that scheduler; callers post to
 * the main thread themselves.
 */
public class RxCommonUtils {

    private static final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Calls onTick with the seconds left, once a second starting at once (3, 2, 1 for seconds = 3),
     * then onFinish with 0 when the time is up.
     */
    public static void countDown(int seconds, Consumer<Long> onTick, Consumer<Long> onFinish) {
        // intervalRange emits 0 to seconds, and the map turns that into seconds down to 0: for 3
        // that is 3, 2, 1 at 0, 1 and 2 s, then onFinish at 3 s. For 0, onFinish runs at once; for
        // -1 nothing runs; below that intervalRange throws IllegalArgumentException.
        disposables.add(Observable.intervalRange(0, seconds + 1, 0, 1, TimeUnit.SECONDS)
                .map(i -> seconds - i)
                .subscribe(left -> {
                    if (left > 0) {
                        onTick.accept(left);
                    } else {
                        onFinish.accept(left);
                    }
                }));
    }

    /**
     * Stops every running countdown. clear() rather than dispose(), so later countdowns still run.
     */
    public static void cancelDisposable() {
        disposables.clear();
    }
}
