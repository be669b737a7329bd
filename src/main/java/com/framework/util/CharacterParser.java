/*
 * Converts a string to lowercase, toneless pinyin one char at a time, using pinyin4j with a fixed
 * output format. Chars listed in PLACE_READINGS take the reading given there instead of asking
 * pinyin4j. Chars for which pinyin4j gives no reading are copied unchanged, and the readings are
 * joined with no separator.
 */
package com.framework.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（小写、不带声调），其他字符原样保留
 */
public class CharacterParser {
    /** 地名里的多音字，pinyin4j 的第一个读音不是地名读音 */
    private static final String[][] PLACE_READINGS = { { "长", "chang" }, { "重", "chong" }, { "厦", "xia" }, { "蚌", "beng" }, { "六", "lu" },
            { "番", "pan" }, { "单", "shan" }, { "都", "du" }, { "莘", "shen" }, { "涡", "guo" }, { "铅", "yan" } };

    /**
     * Each parser has its own format object, set once in the constructor and then only read.
     */
    private HanyuPinyinOutputFormat mFormat = new HanyuPinyinOutputFormat();

    public CharacterParser() {
        mFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    /**
     * 整句转拼音，多音字取地名读音，否则取第一个读音
     */
    public String getSelling(String chs) {
        StringBuilder sb = new StringBuilder();
        // Works per UTF-16 char, so a character outside the BMP is seen as two surrogate chars.
        for (char c : chs.toCharArray()) {
            // The place table wins over pinyin4j, so 长 always gives chang here.
            String[] pinyins = placeReading(c);
            if (pinyins == null) {
                pinyins = toPinyin(c);
            }
            // A null result and an empty array both fall back to the original char.
            if (pinyins != null && pinyins.length > 0) {
                sb.append(pinyins[0]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private String[] placeReading(char c) {
        for (String[] reading : PLACE_READINGS) {
            // Linear scan comparing each entry's first char; the first match is returned as a
            // one-element array.
            if (reading[0].charAt(0) == c) {
                return new String[] { reading[1] };
            }
        }
        return null;
    }

    private String[] toPinyin(char c) {
        String[] pinyins = null;
        try {
            pinyins = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // On this exception null is returned, so the char is kept as it is.
            e.printStackTrace();
        }
        return pinyins;
    }
}
