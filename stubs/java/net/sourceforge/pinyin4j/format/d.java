// Stand-in for pinyin4j's obfuscated names (net.sourceforge.pinyin4j.format.d = HanyuPinyinVCharType): b writes ü as "v"; hands on to the served pinyin4j.
package net.sourceforge.pinyin4j.format;

public final class d {

    public static final d b = new d(HanyuPinyinVCharType.WITH_V);

    final HanyuPinyinVCharType type;

    private d(HanyuPinyinVCharType type) {
        this.type = type;
    }
}
