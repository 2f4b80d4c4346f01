// Small replacement of the LemonHello dialog library (package com.dialog.lemondialog), written for this
// project: ready-made dialog descriptions with an information or a success mark.
package com.dialog.lemondialog;

public class LemonHello {

    public static LemonHelloInfo getInformationHello(String title, String content) {
        return new LemonHelloInfo().setIcon(LemonHelloInfo.ICON_INFORMATION).setTitle(title).setContent(content);
    }

    public static LemonHelloInfo getSuccessHello(String title, String content) {
        return new LemonHelloInfo().setIcon(LemonHelloInfo.ICON_SUCCESS).setTitle(title).setContent(content);
    }
}
