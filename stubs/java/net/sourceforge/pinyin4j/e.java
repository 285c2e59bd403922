// Stand-in for pinyin4j's obfuscated names (net.sourceforge.pinyin4j.e = PinyinHelper): a(ch, format) hands on to the served PinyinHelper.toHanyuPinyinStringArray.
package net.sourceforge.pinyin4j;

import net.sourceforge.pinyin4j.format.b_2;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public final class e {

    private e() {
    }

    public static String[] a(char ch, b_2 format) throws BadHanyuPinyinOutputFormatCombination {
        return PinyinHelper.toHanyuPinyinStringArray(ch, format.format());
    }
}
