// Stand-in for unimodules' ReactModuleRegistryProvider (see README, stubs/): it holds the
// unimodule packages and singleton modules.
package org.unimodules.adapters.react;

import org.unimodules.core.interfaces.Package;
import org.unimodules.core.interfaces.SingletonModule;

import java.util.List;

public class ReactModuleRegistryProvider {
    private final List<Package> mPackages;
    private final List<SingletonModule> mSingletonModules;

    public ReactModuleRegistryProvider(List<Package> packages, List<SingletonModule> singletonModules) {
        mPackages = packages;
        mSingletonModules = singletonModules;
    }
}
