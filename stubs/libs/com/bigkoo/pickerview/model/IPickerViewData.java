// Small replacement of the Android-PickerView library's IPickerViewData, written for this project from the calls its code makes.
package com.bigkoo.pickerview.model;

/** An entry that supplies its own text for a picker row. */
public interface IPickerViewData {

    String getPickerViewText();
}
