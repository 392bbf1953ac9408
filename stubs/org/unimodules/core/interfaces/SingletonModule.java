// Stand-in for unimodules' SingletonModule (see README, stubs/).
package org.unimodules.core.interfaces;

public interface SingletonModule {
}
