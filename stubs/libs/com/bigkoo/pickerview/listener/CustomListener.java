// Small replacement of the Android-PickerView library's CustomListener, written for this project from the calls its code makes.
package com.bigkoo.pickerview.listener;

import android.view.View;

/** Gets the inflated custom layout, to bind its own buttons. */
public interface CustomListener {

    void customLayout(View v);
}
