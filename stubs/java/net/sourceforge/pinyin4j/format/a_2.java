// Stand-in for pinyin4j's obfuscated names (net.sourceforge.pinyin4j.format.a_2 = HanyuPinyinCaseType): b is lower case; hands on to the served pinyin4j.
package net.sourceforge.pinyin4j.format;

public final class a_2 {

    public static final a_2 b = new a_2(HanyuPinyinCaseType.LOWERCASE);

    final HanyuPinyinCaseType type;

    private a_2(HanyuPinyinCaseType type) {
        this.type = type;
    }
}
