// Stand-in for pinyin4j's obfuscated names (net.sourceforge.pinyin4j.format.c = HanyuPinyinToneType): b is "without tone"; hands on to the served pinyin4j.
package net.sourceforge.pinyin4j.format;

public final class c {

    public static final c b = new c(HanyuPinyinToneType.WITHOUT_TONE);

    final HanyuPinyinToneType type;

    private c(HanyuPinyinToneType type) {
        this.type = type;
    }
}
