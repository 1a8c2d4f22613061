/*
 * Creates three shared system fonts at class load and derives small-font metrics from the first: a
 * line advance one less than its height, a character advance equal to the width of one wide glyph,
 * and an offset between baseline and half a line.
 */
import javax.microedition.lcdui.Font;

/**
 * UI 字体与文字度量。
 */
public final class UiFonts {
    // 字体
    public static final Font fontSmall10 = Font.getFont(Font.FACE_SYSTEM,
        Font.STYLE_BOLD, Font.SIZE_SMALL);
    public static final Font fontBold12 = Font.getFont(Font.FACE_SYSTEM,
        Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public static final Font fontBold16 = Font.getFont(Font.FACE_PROPORTIONAL,
        Font.STYLE_BOLD, Font.SIZE_LARGE);

    // 小字体的行高、字宽与基线偏移
    public static final int LINE_ADV = fontSmall10.getHeight() - 1;
    public static final int CHAR_ADV = fontSmall10.stringWidth("宽");
    private static final int SMALL_BASELINE = fontSmall10.getBaselinePosition();
    /**
     * Baseline minus half the line advance: a baseline of 11 with LINE_ADV 12 gives 11 - 6 = 5.
     */
    public static final int SMALL_OFFSET = SMALL_BASELINE -
        (LINE_ADV >> 1);

    static {
        String[] menuItems = {"\u521d\u5165\u6c5f\u6e56", "\u518d\u5f81\u6c99\u573a", "\u5173\u4e8e", "\u5e2e\u52a9",
            "\u5378\u7532\u5f52\u7530"};
        String[] helpLines = {"\u4e3b\u83dc\u5355\u64cd\u4f5c\uff1a", "\u65b9\u5411\u952e\uff1a\u79fb\u52a8\u9009\u9879",
            "\u5de6\u8f6f\u952e\uff1a\u786e\u5b9a", "\u53f3\u8f6f\u952e\uff1a\u8fd4\u56de",
            "\u6e38\u620f\u64cd\u4f5c\uff1a", "2,4,6,8\u952e\u53ca\u65b9\u5411\u952e\uff1a",
            "\u56db\u65b9\u5411\u79fb\u52a8", "5\u952e\uff1a\u653b\u51fb\u548c\u5bf9\u8bdd",
            "\u5de6\u8f6f\u952e\uff1a\u6e38\u620f\u83dc\u5355"};
    }
}
