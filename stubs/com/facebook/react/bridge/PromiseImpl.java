// Stand-in for React Native's PromiseImpl (see README, stubs/): the promise the bridge hands a method
// that JS calls; it answers through one of two callbacks.
package com.facebook.react.bridge;

import androidx.annotation.Nullable;

public class PromiseImpl implements Promise {
    private final Callback mResolve;
    private final Callback mReject;

    public PromiseImpl(Callback resolve, Callback reject) {
        mResolve = resolve;
        mReject = reject;
    }

    @Override
    public void resolve(@Nullable Object value) {
        mResolve.invoke(value);
    }

    @Override
    public void reject(Throwable throwable) {
        mReject.invoke(throwable);
    }
}
