// Stand-in for React Native's ReadableMap (see README, stubs/).
package com.facebook.react.bridge;

import androidx.annotation.Nullable;

public interface ReadableMap {
    @Nullable
    String getString(String name);

    ReadableMapKeySetIterator keySetIterator();
}
