/*
 * Eight screen positions for an event button, numbered clockwise from top-left as 1 to 8, with
 * fromInt mapping a stored number back to its constant.
 */
package vng.com.gtsdk.core.enums;

public enum EEventButtonPosition {
    TOP_LEFT(1),
    TOP_CENTER(2),
    TOP_RIGHT(3),
    RIGHT_CENTER(4),
    BOTTOM_RIGHT(5),
    BOTTOM_CENTER(6),
    BOTTOM_LEFT(7),
    LEFT_CENTER(8);

    private int mNum;

    EEventButtonPosition(int num) {
        mNum = (byte) num;
    }

    public int getNum() {
        return mNum;
    }

    /**
     * Negative input yields TOP_LEFT, and 0 or any unmatched value yields null; the byte cast
     * wraps large values, so 257 becomes 1 and also returns TOP_LEFT.
     */
    public static EEventButtonPosition fromInt(int num) {
        if (num < 0) return TOP_LEFT;
        byte i = (byte) num;
        for (EEventButtonPosition value : EEventButtonPosition.values()) {
            if (value.mNum == i) return value;
        }
        return null;
    }
}
