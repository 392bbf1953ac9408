// Stand-in for React Native's ReactContext (see README, stubs/): holds the current activity and the
// native modules by name, as JS reaches them.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import androidx.annotation.Nullable;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class ReactContext extends ContextWrapper {
    private final Map<String, NativeModule> mNativeModules = new LinkedHashMap<>();
    @Nullable
    private Activity mCurrentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    @Nullable
    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(@Nullable Activity activity) {
        mCurrentActivity = activity;
    }

    /**
     * A module whose name is taken replaces the registered one only when it says
     * canOverrideExistingModule(); otherwise registering it is an error.
     */
    public void registerNativeModule(NativeModule module) {
        NativeModule existing = mNativeModules.get(module.getName());
        if (existing != null && !module.canOverrideExistingModule()) {
            throw new IllegalStateException("Native module " + module.getClass().getName() + " tried to replace "
                    + existing.getClass().getName() + " as " + module.getName()
                    + " without canOverrideExistingModule()");
        }
        mNativeModules.put(module.getName(), module);
    }

    @Nullable
    public NativeModule getNativeModule(String name) {
        return mNativeModules.get(name);
    }

    public Collection<NativeModule> getNativeModules() {
        return mNativeModules.values();
    }
}
