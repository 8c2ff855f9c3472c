/*
 * Holds the name string of a permission scoped to this app's package.
 */
package com.MelviNo.Teletubbies;

public final class Manifest
{
    public final static class permission
    {
        public static final java.lang.String C2D_MESSAGE = "com.MelviNo.Teletubbies.permission.C2D_MESSAGE";
    }
}
