/*
 * Carries one matched span as a length and an offset, both longs; StructuredFormatting keeps a
 * list of these, and toString prints both values.
 */
package me.taldenex.simpleprints.network.googleAPI;

public class MatchedSubstring {
    private long length;
    private long offset;

    public long getLength() { return length; }
    public void setLength(long value) { this.length = value; }

    public long getOffset() { return offset; }
    public void setOffset(long value) { this.offset = value; }

    @Override
    public String toString() {
        return "MatchedSubstring{" +
                "length=" + length +
                ", offset=" + offset +
                '}';
    }
}
