// Small replacement of the LemonHello dialog library's dialog description (package com.dialog.lemondialog),
// written for this project: mark, title, content, content size and the buttons; show() puts it on screen.
package com.dialog.lemondialog;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LemonHelloInfo {

    public static final int ICON_NONE = 0;
    public static final int ICON_INFORMATION = 1;
    public static final int ICON_SUCCESS = 2;

    private int icon = ICON_NONE;
    private String title;
    private String content;
    private int contentFontSize = 13;
    private final List<LemonHelloAction> actions = new ArrayList<>();

    public LemonHelloInfo setIcon(int icon) {
        this.icon = icon;
        return this;
    }

    public LemonHelloInfo setTitle(String title) {
        this.title = title;
        return this;
    }

    public LemonHelloInfo setContent(String content) {
        this.content = content;
        return this;
    }

    /** In sp. */
    public LemonHelloInfo setContentFontSize(int contentFontSize) {
        this.contentFontSize = contentFontSize;
        return this;
    }

    public LemonHelloInfo addAction(LemonHelloAction action) {
        actions.add(action);
        return this;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getContentFontSize() {
        return contentFontSize;
    }

    public List<LemonHelloAction> getActions() {
        return actions;
    }

    public void show(Context context) {
        new LemonHelloView(context, this).show();
    }
}
