// Small replacement of the LemonBubble toast library's life-cycle listener (package com.dialog.hqbubble),
// written for this project: told when a bubble has been hidden.
package com.dialog.hqbubble.interfaces;

import com.dialog.hqbubble.LemonBubbleInfo;
import com.dialog.hqbubble.LemonBubbleView;

public interface LemonBubbleLifeCycleDelegate {

    void alreadyHide(LemonBubbleView bubbleView, LemonBubbleInfo bubbleInfo);

    /** Does nothing; callers override what they need. */
    class Adapter implements LemonBubbleLifeCycleDelegate {
        @Override
        public void alreadyHide(LemonBubbleView bubbleView, LemonBubbleInfo bubbleInfo) {
        }
    }
}
