// Stand-in for React Native's DefaultHardwareBackBtnHandler (see README, stubs/).
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
