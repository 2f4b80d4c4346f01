package com.gallerel.xiyijiang.bean.impi;

import com.bigkoo.pickerview.model.IPickerViewData;

/**
 * An item that RadioDialog shows as a radio button, labelled by getPickerViewText.
 */
public interface IRadioData extends IPickerViewData {
}
