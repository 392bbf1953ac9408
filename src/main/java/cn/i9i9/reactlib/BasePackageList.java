package cn.i9i9.reactlib;

import org.unimodules.core.interfaces.Package;

import java.util.Arrays;
import java.util.List;

/**
 * The unimodule packages of the app: none are known.
 */
public class BasePackageList {
    public List<Package> getPackageList() {
        return Arrays.<Package>asList();
    }
}
