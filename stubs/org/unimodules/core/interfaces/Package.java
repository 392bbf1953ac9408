// Stand-in for unimodules' Package (see README, stubs/).
package org.unimodules.core.interfaces;

public interface Package {
}
