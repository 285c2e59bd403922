// Stand-in for pinyin4j's obfuscated names (net.sourceforge.pinyin4j.format.b_2 = HanyuPinyinOutputFormat): the a(...) setters hand on to the served HanyuPinyinOutputFormat.
package net.sourceforge.pinyin4j.format;

public final class b_2 {

    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    public void a(a_2 caseType) {
        format.setCaseType(caseType.type);
    }

    public void a(c toneType) {
        format.setToneType(toneType.type);
    }

    public void a(d vCharType) {
        format.setVCharType(vCharType.type);
    }

    /** The served format these settings went to. */
    public HanyuPinyinOutputFormat format() {
        return format;
    }
}
