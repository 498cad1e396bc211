/*
 * Keeps a set of on/off flags packed into one int, which callers change either by raw mask
 * (addFlag, clearFlag, hasFlag) or by bit index. The index path builds the mask as 1 << index
 * after a range check against maxBitCount(). Subclasses may override maxBitCount(), which bounds
 * the index checks, addAllFlags and the zero-padding of the binary text.
 */
package app.common;

public abstract class BitFlags {
    private final static int FLAG_UNKNOWN = 0;
    private final static int FLAG_BASE = 1;

    /**
     * 根据实际存储的位数决定是32还是64
     *
     * @return 最大的位数
     */
    public int maxBitCount() {
        return 32;//默认32位
    }

    private int flags;

    /**
     * 默认设置为未知
     */
    public BitFlags() {
        flags = FLAG_UNKNOWN;
        clearFlags();
    }

    public BitFlags(int originFlags) {
        flags = FLAG_UNKNOWN;
        clearFlags();
        flags = originFlags;
    }

    /**
     * 按下标设置或清除对应的位，下标超出 0~maxBitCount()-1 时抛出异常
     */
    private void operateFlag(int bitIndex, boolean add) {
        // Accepted indexes are 0 to maxBitCount() - 1; index 3 becomes mask 1 << 3 = 8 for addFlag
        // or clearFlag.
        if (bitIndex < 0 || bitIndex > maxBitCount() - 1) {
            throw new IllegalArgumentException("index must range 0~" + (maxBitCount() - 1) + " , current bitIndex is " + bitIndex);
        }
        if (add) {
            addFlag(1 << bitIndex);
        } else {
            clearFlag(1 << bitIndex);
        }
    }

    public BitFlags addAllFlags() {
        // With the default 32 bits every bit ends up set, so getFlags() returns -1.
        for (int i = 0; i < maxBitCount(); i++) {
            addBitIndexFlag(i);
        }
        return this;
    }

    public void addBitIndexFlag(int bitIndex) {
        operateFlag(bitIndex, true);
    }

    public void addFlag(int flag) {
        this.flags |= flag;
    }

    public void clearBitIndexFlag(int bitIndex) {
        operateFlag(bitIndex, false);
    }

    public void clearFlag(int flag) {
        this.flags &= ~flag;
    }


    public void clearFlags() {
        flags = FLAG_UNKNOWN;
    }

    public int getFlags() {
        return flags;
    }

    public boolean hasBitIndexFlag(int bitIndex) {
        return hasFlag(1 << bitIndex);
    }

    public boolean hasFlag(int flag) {
        // True when any bit of the mask is set, not all of them: mask 0b11 against flags 0b01
        // gives true.
        return (flag & flags) != 0;
    }

    public String toBinaryString() {
        String binaryStr = Integer.toBinaryString(flags);
        // Left-pads with zeros to maxBitCount() characters, e.g. flags 5 gives 29 zeros then 101.
        for (; maxBitCount() - binaryStr.length() > 0; ) {
            binaryStr = "0" + binaryStr;
        }
        return binaryStr;
    }

    @Override
    public String toString() {
        // Counts the set bits, so flags 0b101 reports 2.
        int maxBit = Integer.bitCount(flags);
        return "[二进制位]" + toBinaryString() + "[位数]" + maxBit;
    }
}
