/*
 * Turns Chinese text into one lower-case pinyin string through a single shared pinyin4j output
 * format, handed out by a lazily created singleton.
 */
package com.rennera.mit.songwuyou.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Chinese to pinyin, through pinyin4j.
 */
public class CharacterParser {

    /**
     * Created on the first getInstance call; because getInstance is synchronized, concurrent first
     * calls still share one instance.
     */
    private static CharacterParser characterParser;

    /**
     * Set up once in the constructor and never changed afterwards, so every getSelling call uses
     * the same settings.
     */
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private CharacterParser() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static synchronized CharacterParser getInstance() {
        if (characterParser == null) {
            characterParser = new CharacterParser();
        }
        return characterParser;
    }

    /**
     * The lower-case pinyin of chinese without tones, e.g. "北京" gives "beijing". pinyin4j's word
     * list picks the reading of known words ("重庆" gives "chongqing"); other characters with
     * several readings take the first. Characters that are not Chinese are kept, lower-cased.
     */
    public String getSelling(String chinese) {
        try {
            // The empty separator joins syllables directly, and the final toLowerCase also lowers
            // kept non-Chinese letters, e.g. "A北" gives "abei".
            return PinyinHelper.toHanYuPinyinString(chinese, format, "", true).toLowerCase();
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
            // Falls back to the input text, lowered, so the caller still gets text.
            return chinese.toLowerCase();
        }
    }
}
