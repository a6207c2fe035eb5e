package com.dravetix.position.info;

/**
 * Home region of a phone number from the local prefix table. type is the carrier
 * (移动/联通/电信), shown as "中国" + type; area is the area code.
 */
public class NumberAttributionAddressInfo {

    private String province;
    private String city;
    private String area;
    private String type;

    public NumberAttributionAddressInfo(String province, String city, String area, String type) {
        this.province = province;
        this.city = city;
        this.area = area;
        this.type = type;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getArea() {
        return area;
    }

    public String getType() {
        return type;
    }
}
