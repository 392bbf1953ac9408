// Stand-in for React Native's Promise (see README, stubs/).
package com.facebook.react.bridge;

import androidx.annotation.Nullable;

public interface Promise {
    void resolve(@Nullable Object value);

    void reject(Throwable throwable);
}
