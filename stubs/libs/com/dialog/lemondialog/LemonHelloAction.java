// Small replacement of the LemonHello dialog library's button (package com.dialog.lemondialog), written for
// this project: the button's text and colour, and the delegate its click calls.
package com.dialog.lemondialog;

import android.graphics.Color;

import com.dialog.lemondialog.interfaces.LemonHelloActionDelegate;

public class LemonHelloAction {

    public static final int DEFAULT_TITLE_COLOR = Color.rgb(0x1E, 0x88, 0xE5);

    private final String title;
    private final int titleColor;
    private final LemonHelloActionDelegate delegate;

    public LemonHelloAction(String title, LemonHelloActionDelegate delegate) {
        this(title, DEFAULT_TITLE_COLOR, delegate);
    }

    public LemonHelloAction(String title, int titleColor, LemonHelloActionDelegate delegate) {
        this.title = title;
        this.titleColor = titleColor;
        this.delegate = delegate;
    }

    public String getTitle() {
        return title;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public LemonHelloActionDelegate getDelegate() {
        return delegate;
    }
}
