/*
 * City name plus nameSort, the key PinyinComparator compares first; "#" there sorts last.
 */
package com.selnorex.data.enitity;

import com.framework.base.BaseEnitity;

public class CityEnitity extends BaseEnitity {

    private String cityName;
    private String nameSort;

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getNameSort() {
        return nameSort;
    }

    public void setNameSort(String nameSort) {
        this.nameSort = nameSort;
    }
}
