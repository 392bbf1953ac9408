// Stand-in for React Native's NativeModule (see README, stubs/).
package com.facebook.react.bridge;

import androidx.annotation.Nullable;

import java.util.Map;

public interface NativeModule {
    String getName();

    /**
     * Whether this module may replace an already registered module of the same name.
     */
    boolean canOverrideExistingModule();

    /**
     * Read once when JS loads.
     */
    @Nullable
    Map<String, Object> getConstants();
}
