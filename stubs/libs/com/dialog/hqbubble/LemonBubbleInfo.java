// Small replacement of the LemonBubble toast library's bubble description (package com.dialog.hqbubble),
// written for this project: the mark, the title, the time before it hides and who hears of the hiding.
package com.dialog.hqbubble;

import com.dialog.hqbubble.interfaces.LemonBubbleLifeCycleDelegate;

public class LemonBubbleInfo {

    public static final int ICON_RIGHT = 0;
    public static final int ICON_ERROR = 1;

    private final int iconType;
    private final String title;
    private final int autoHideTime;
    private final LemonBubbleLifeCycleDelegate lifeCycleDelegate;

    public LemonBubbleInfo(int iconType, String title, int autoHideTime, LemonBubbleLifeCycleDelegate lifeCycleDelegate) {
        this.iconType = iconType;
        this.title = title;
        this.autoHideTime = autoHideTime;
        this.lifeCycleDelegate = lifeCycleDelegate;
    }

    public int getIconType() {
        return iconType;
    }

    public String getTitle() {
        return title;
    }

    public int getAutoHideTime() {
        return autoHideTime;
    }

    public LemonBubbleLifeCycleDelegate getLifeCycleDelegate() {
        return lifeCycleDelegate;
    }
}
