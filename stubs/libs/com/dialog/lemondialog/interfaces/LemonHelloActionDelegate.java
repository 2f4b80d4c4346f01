// Small replacement of the LemonHello dialog library's click listener (package com.dialog.lemondialog),
// written for this project.
package com.dialog.lemondialog.interfaces;

import com.dialog.lemondialog.LemonHelloAction;
import com.dialog.lemondialog.LemonHelloInfo;
import com.dialog.lemondialog.LemonHelloView;

public interface LemonHelloActionDelegate {

    void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction);
}
