// Small replacement of the LemonBubble toast library (package com.dialog.hqbubble), written for this project:
// a bubble with a right or error mark and a title, shown on the calling activity, hidden after a while.
package com.dialog.hqbubble;

import android.content.Context;

import com.dialog.hqbubble.interfaces.LemonBubbleLifeCycleDelegate;

public class LemonBubble {

    /** How long a bubble stays when the caller gives no time, in milliseconds. */
    public static final int DEFAULT_AUTO_HIDE_TIME = 1500;

    public static void showRightAutoHide(Context context, String title) {
        showRightAutoHide(context, title, null);
    }

    public static void showRightAutoHide(Context context, String title, LemonBubbleLifeCycleDelegate delegate) {
        show(context, new LemonBubbleInfo(LemonBubbleInfo.ICON_RIGHT, title, DEFAULT_AUTO_HIDE_TIME, delegate));
    }

    public static void showError(Context context, String title, LemonBubbleLifeCycleDelegate delegate) {
        showError(context, title, delegate, DEFAULT_AUTO_HIDE_TIME);
    }

    /** autoHideTime in milliseconds. */
    public static void showError(Context context, String title, LemonBubbleLifeCycleDelegate delegate, int autoHideTime) {
        show(context, new LemonBubbleInfo(LemonBubbleInfo.ICON_ERROR, title, autoHideTime, delegate));
    }

    private static void show(Context context, LemonBubbleInfo info) {
        LemonBubbleView.defaultBubbleView().showBubbleInfo(context, info);
    }
}
