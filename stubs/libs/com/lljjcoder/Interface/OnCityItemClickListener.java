// Small replacement of the CityPickerView library's OnCityItemClickListener, written for this project from the calls its code makes.
package com.lljjcoder.Interface;

import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;

/** Hears the picker's outcome: a confirmed province, city and district, or a cancel. */
public abstract class OnCityItemClickListener {

    public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
    }

    public void onCancel() {
    }
}
