/*
 * Orders cities by nameSort with "#" after every other value; cities with equal nameSort are
 * ordered by the pinyin of their full names.
 */
package com.framework.util;

import com.selnorex.data.enitity.CityEnitity;

import java.util.Comparator;

/**
 * 按首字母排序城市，"#" 排最后；同字母的按整个拼音排
 */
public class PinyinComparator implements Comparator<CityEnitity> {

    /**
     * One parser per comparator, reused across comparisons.
     */
    private CharacterParser mParser = new CharacterParser();

    @Override
    public int compare(CityEnitity o1, CityEnitity o2) {
        // E.g. "A" vs "#" gives -1, so "#" goes last; two different letters compare as plain
        // strings.
        if (!o1.getNameSort().equals(o2.getNameSort())) {
            if (o1.getNameSort().equals("#")) {
                return 1;
            }
            if (o2.getNameSort().equals("#")) {
                return -1;
            }
            return o1.getNameSort().compareTo(o2.getNameSort());
        }
        // Pinyin for both names is recomputed on every comparison.
        return mParser.getSelling(o1.getCityName()).compareTo(mParser.getSelling(o2.getCityName()));
    }
}
