/*
 * Stand-in for Unity's player (not rebuilt here): a plain view where the game would render, and
 * UnitySendMessage, which logs under the tag "UnitySendMessage" what the game's object would get.
 */
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(0xFF203040);
    }

    public static void UnitySendMessage(String gameObject, String method, String value) {
        Log.i("UnitySendMessage", gameObject + "." + method + "(" + value + ")");
    }
}
