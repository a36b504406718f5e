/*
 * Region tree for a picker view: each JsonBean is a top-level entry whose name the picker shows
 * through getPickerViewText, and it holds CityBean entries that each carry a list of area names as
 * plain strings.
 */
package com.braviria.ryc.bean;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

public class JsonBean implements IPickerViewData {

    public String name;
    public List<CityBean> city;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<CityBean> getCityList() {
        return city;
    }

    public void setCityList(List<CityBean> city) {
        this.city = city;
    }


    @Override
    public String getPickerViewText() {
        return this.name;
    }//这个用户显示在PickerView上面的字符串,PickerView会通过getPickerViewText方法获取字符串显示出来。

    /**
     * Second level of the tree; the third level has no node type and is stored only as strings in
     * area.
     */
    public static class CityBean{

        public String name;
        public List<String> area;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<String> getArea() {
            return area;
        }

        public void setArea(List<String> area) {
            this.area = area;
        }
    }
}
