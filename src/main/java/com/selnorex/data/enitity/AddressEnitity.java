/*
 * Address record: consignee, phone, province, city and county names with their separate ids, and
 * the address line, all held as strings. Every field except id has a setter.
 */
package com.selnorex.data.enitity;

import com.framework.base.BaseEnitity;

public class AddressEnitity extends BaseEnitity {

    /**
     * Readable only; unlike the other fields it has no setter.
     */
    private String id;
    private String consignee;
    private String telphone;
    private String province;
    private String city;
    private String county;
    private String address;
    /**
     * Kept apart from the region names; setting a name does not change its id, or the other way
     * round.
     */
    private String provinceId;
    private String cityId;
    private String countyId;

    public String getId() {
        return id;
    }

    public String getConsignee() {
        return consignee;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public String getTelphone() {
        return telphone;
    }

    public void setTelphone(String telphone) {
        this.telphone = telphone;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    /**
     * Held apart from province, city and county.
     */
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCountyId() {
        return countyId;
    }

    public void setCountyId(String countyId) {
        this.countyId = countyId;
    }
}
