// Stand-in for React Native's PermissionAwareActivity (see README, stubs/).
package com.facebook.react.modules.core;

public interface PermissionAwareActivity {
    void requestPermissions(String[] permissions, int requestCode, PermissionListener listener);
}
