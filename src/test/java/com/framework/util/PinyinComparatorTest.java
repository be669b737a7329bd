/*
 * Checks that PinyinComparator orders cities by their nameSort letter with "#" last, and by the
 * full getSelling text within one letter.
 */
package com.framework.util;

import com.selnorex.data.enitity.CityEnitity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class PinyinComparatorTest {

    /** 城市选择页的规则：首字母分组，字母外的归 "#" 排最后，同字母按整个拼音 */
    @Test
    public void citiesSortByPinyinWithHashLast() {
        CharacterParser parser = new CharacterParser();
        List<CityEnitity> cities = new ArrayList<>();
        for (String name : Arrays.asList("郴州市", "1号城", "韶关市", "长沙市", "潮州市", "安庆市", "重庆市")) {
            CityEnitity city = new CityEnitity();
            city.setCityName(name);
            String first = parser.getSelling(name).substring(0, 1).toUpperCase();
            // The group letter is the first character of getSelling, upper-cased, or "#" when it
            // is not A to Z, as for the leading digit of 1号城.
            city.setNameSort(first.matches("[A-Z]") ? first : "#");
            cities.add(city);
        }
        Collections.sort(cities, new PinyinComparator());
        List<String> names = new ArrayList<>();
        List<String> letters = new ArrayList<>();
        for (CityEnitity city : cities) {
            names.add(city.getCityName());
            letters.add(city.getNameSort());
        }
        // "#" sorts before letters in plain string order, so 1号城 coming last shows the comparator
        // puts "#" after every letter; the four C cities check the order inside one letter.
        assertEquals(Arrays.asList("安庆市", "长沙市", "潮州市", "郴州市", "重庆市", "韶关市", "1号城"), names);
        assertEquals(Arrays.asList("A", "C", "C", "C", "C", "S", "#"), letters);
    }
}
