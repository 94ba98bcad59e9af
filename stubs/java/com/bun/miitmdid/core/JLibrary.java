/*
 * Stand-in for the MSA device-id SDK (not rebuilt here): the library entry that the app starts
 * before anything asks for ids.
 */
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    static Context context;

    public static void InitEntry(Context base) {
        context = base;
    }
}
