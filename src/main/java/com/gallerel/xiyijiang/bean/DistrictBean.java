/*
 * Holds a list of District entries, each wrapping one district name string; both levels expose
 * only getters and read null when never set.
 */
package com.gallerel.xiyijiang.bean;

import java.util.List;

public class DistrictBean {
    private List<DistrictBean.District> district;

    public List<DistrictBean.District> getDistrict() {
        return district;
    }

    public static class District {
        private String district;

        public String getDistrict() {
            return district;
        }
    }
}
