package com.solnotec.teenpatti;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * Permission name built from the package name; it has to stay in step with the package.
         */
        public static final String C2D_MESSAGE="com.solnotec.teenpatti.permission.C2D_MESSAGE";
    }
}
