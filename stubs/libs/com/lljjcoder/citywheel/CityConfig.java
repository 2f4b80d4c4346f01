// Small replacement of the CityPickerView library's CityConfig, written for this project from the calls its code makes.
package com.lljjcoder.citywheel;

/** What the city picker shows: its title, the confirm button's colour and the rows chosen at first. */
public class CityConfig {

    private String title = "选择地区";
    private String confirmTextColorStr = "#0000FF";
    private String defaultProvinceName;
    private String defaultCityName;
    private String defaultDistrict;

    private CityConfig() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getConfirmTextColorStr() {
        return confirmTextColorStr;
    }

    public void setConfirmTextColorStr(String confirmTextColorStr) {
        this.confirmTextColorStr = confirmTextColorStr;
    }

    public String getDefaultProvinceName() {
        return defaultProvinceName;
    }

    public void setDefaultProvinceName(String defaultProvinceName) {
        this.defaultProvinceName = defaultProvinceName;
    }

    public String getDefaultCityName() {
        return defaultCityName;
    }

    public void setDefaultCityName(String defaultCityName) {
        this.defaultCityName = defaultCityName;
    }

    public String getDefaultDistrict() {
        return defaultDistrict;
    }

    public void setDefaultDistrict(String defaultDistrict) {
        this.defaultDistrict = defaultDistrict;
    }

    public static class Builder {

        public CityConfig build() {
            return new CityConfig();
        }
    }
}
