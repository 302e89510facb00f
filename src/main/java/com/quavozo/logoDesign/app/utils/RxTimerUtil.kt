/*
 * Runs a callback on the Android main thread once after a delay or repeatedly at a fixed period,
 * using RxJava timer and interval streams. Each new subscription overwrites the shared
 * mDisposable, so cancel stops only the most recently started timer or interval.
 */
package com.quavozo.logoDesign.app.utils

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

object RxTimerUtil {
    private var mDisposable: Disposable? = null

    /**
     * milliseconds毫秒后执行next操作
     *
     * @param milliseconds
     * @param next
     */
    fun timer(milliseconds: Long, next: IRxNext?) {
        // This emits 0 once after the delay and then completes, which disposes this timer only,
        // not an interval started since.
        Observable.timer(milliseconds, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Long> {
                    private var own: Disposable? = null

                    override fun onSubscribe(disposable: Disposable) {
                        own = disposable
                        // Stored so cancel can drop the timer before it fires.
                        mDisposable = disposable
                    }

                    override fun onNext(number: Long) {
                        // A null callback is allowed; the stream still runs and completes.
                        if (next != null) {
                            next.doNext(number)
                        }
                    }

                    override fun onError(e: Throwable) {
                        own?.dispose()
                    }

                    override fun onComplete() {
                        own?.dispose()
                    }
                })
    }

    /**
     * 每隔milliseconds毫秒后执行next操作
     *
     * @param milliseconds
     * @param next
     */
    fun interval(milliseconds: Long, next: IRxNext?) {
        // The first tick comes after one period, then one per period with counts 0, 1, 2 and so
        // on; the stream never completes on its own, so it runs until cancel.
        Observable.interval(milliseconds, milliseconds, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Long> {

                    override fun onSubscribe(disposable: Disposable) {
                        mDisposable = disposable
                    }

                    override fun onNext(number: Long) {
                        if (next != null) {
                            next.doNext(number)
                        }
                    }

                    override fun onError(e: Throwable) {
                        cancel()
                    }

                    override fun onComplete() {
                        cancel()
                    }
                })
    }

    fun cancel() {
        if (mDisposable != null) {
            // Skips a handle already disposed, so repeated cancel calls do nothing more.
            if (!mDisposable!!.isDisposed()) {
                mDisposable!!.dispose()
            }
        }
    }

    /**
     * Receives the emission count on the main thread: 0 for timer, the tick index for interval.
     */
    interface IRxNext {
        fun doNext(number: Long)
    }
}
