/*
 * Keeps text as display lines and draws a window of them, switching between two colours at marked
 * points and showing a scroll bar when the lines overflow. Text comes in as one string through
 * setText or as length-prefixed lines through loadText. reflow then joins the lines, strips the
 * separator characters into colour-switch positions, and rewraps by pixel width, setting the
 * breaks and view size that paint relies on. paint draws from topLine as many lines as fit and
 * moves topLine on up and down keys. The static helpers packLines and split work on plain strings
 * and touch no instance state.
 */
package app.audio;

import java.io.DataInputStream;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;

public final class TextPager {
    /**
     * Ascending character positions, counted across the wrapped lines joined end to end, where the
     * colour switches.
     */
    private int[] colorBreaks;
    /**
     * Scroll bar width in pixels; 8 gives 4-pixel arrows.
     */
    private int scrollBarWidth = 8;
    private String[] lines;
    private int viewWidth;
    private int viewHeight;
    /**
     * Line count; setText makes it 1 until reflow rewraps the text.
     */
    public int lineCount;
    private char separator;
    /**
     * Joined text with separators removed but line-break characters still in place, which
     * wrapByWidth then drops.
     */
    private String plainText;
    private int markCount;
    private int lineMark;
    private int pageMark;
    /**
     * 0 means the next toggleColor selects colorA.
     */
    private int colorPhase = 0;
    /**
     * First visible line; scrolling in paint keeps it between 0 and lineCount minus the lines per
     * page.
     */
    public int topLine;
    private int colorA;
    private int colorB;
    /**
     * Scratch Vector for wrapByWidth, created on each call and set back to null at its end.
     */
    private static Vector pool = null;

    /**
     * Stores the whole text as a single line and resets scrolling; reflow must follow to wrap it.
     */
    public final void setText(String text) {
        this.lineCount = 1;
        this.lines = new String[this.lineCount];
        this.lines[0] = text;
        this.topLine = 0;
        this.markCount = 0;
        this.lineMark = 0;
        this.pageMark = 0;
    }

    /**
     * Reads an unsigned short line count, one unsigned length byte per line, an int byte size and
     * that many UTF-8 bytes, then cuts the decoded string into lines.
     */
    public final void loadText(DataInputStream data) {
        this.topLine = 0;
        this.markCount = 0;
        this.lineMark = 0;
        this.pageMark = 0;

        try {
            this.lineCount = data.readUnsignedShort();
            // Cumulative line start offsets, built from per-line lengths
            int[] offsets = new int[this.lineCount + 1];

            // Lengths 3 and 4 give offsets 0, 3, 7, so the lines are characters 0 to 3 and 3 to 7
            // of the decoded string; lengths count characters, at most 255 per line.
            for (int i = 1; i <= this.lineCount; ++i) {
                offsets[i] = data.readUnsignedByte() + offsets[i - 1];
            }

            int size;
            byte[] bytes = new byte[size = data.readInt()];
            data.readFully(bytes, 0, size);
            String text = new String(bytes, 0, size, "UTF-8");
            this.lines = new String[this.lineCount];

            for (int i = 0; i < this.lineCount; ++i) {
                this.lines[i] = text.substring(offsets[i], offsets[i + 1]);
            }

            String endMessage = "Text File End, Lines = " + this.lineCount;
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setColors(int a, int b) {
        this.colorA = a;
        this.colorB = b;
    }

    public final void setSeparator(char seperator) {
        this.separator = seperator;
    }

    public final void hideScrollbar(int value) {
        this.scrollBarWidth = 0;
    }

    /**
     * Rewraps with '\n' as the only forced line break.
     */
    public final void wrapLines(int maxWidth, int height) {
        this.reflow(maxWidth, height, '\n');
    }

    /**
     * Joins the current lines into one string, so wrapping can run again on already wrapped text,
     * then strips the separators and rewraps to width pixels. height is stored to decide in paint
     * how many lines fit.
     */
    public final void reflow(int width, int height, char lineBreak) {
        String joined = "";

        for (int i = 0; i < this.lineCount; ++i) {
            joined = joined + this.lines[i];
        }

        for (int i = 0; i < this.lines.length; ++i) {
            this.lines[i] = null;
        }

        this.lines = null;
        System.gc();
        this.colorBreaks = this.findBreaks(joined, this.separator);
        // The lines leave out the line separators: count each break without those before it
        for (int i = 0, pos = 0, dropped = 0; i < this.colorBreaks.length; ++i) {
            for (; pos < this.colorBreaks[i]; ++pos) {
                // For "ab\c|d" with '\' as the break, plainText is "ab\cd" and the break at 4
                // becomes 3; the lines are "ab" and "cd", so in paint the colour changes after the
                // "c".
                if (this.plainText.charAt(pos) == lineBreak || this.plainText.charAt(pos) == '\n') {
                    ++dropped;
                }
            }
            this.colorBreaks[i] -= dropped;
        }
        // Wraps the stripped text; lineCount now follows the new line array.
        this.lines = wrapByWidth(this.plainText, lineBreak, width);
        this.lineCount = this.lines.length;
        this.viewWidth = width;
        this.viewHeight = height;
    }

    /**
     * align 17 centres each line on x, 24 ends it at x, and anything else starts it at x; only a
     * null skin gets the built-in bar drawn.
     */
    public final void paint(int x, int y, ScrollBarSkin skin, int color, int align) {
        // Lines per page and half the pixels left over: viewHeight 230 with lineHeight 16 gives 14
        // lines and a 3-pixel top offset.
        int pageLines = this.viewHeight / GameCanvas.lineHeight;
        int offsetY = this.viewHeight - GameCanvas.lineHeight * pageLines >> 1;
        GameCanvas.graphics.setFont(GameCanvas.font);
        String[] lines = this.lines;
        int[] breaks = this.colorBreaks;
        int lineHeight = GameCanvas.lineHeight;
        int baseY = y + offsetY;
        this.colorPhase = 0;
        // Starts every paint in colorA, whatever the last paint ended on.
        this.toggleColor();
        int charOffset = 0;
        int breakIndex = 0;

        // Every line is walked, not only visible ones, so colour switches on hidden lines still
        // happen and colours stay right at any scroll position.
        for (int line = 0; line < lines.length; ++line) {
            int lineStart = 0;
            int lineWidth = GameCanvas.font.stringWidth(lines[line]);
            int drawX = x + (align == 17 ? -(lineWidth >> 1) : (align == 24 ? -lineWidth : 0));
            int b = breakIndex;

            // Each break switches the colour for the rest of the text
            while (b < breaks.length && breaks[breaks.length - 1] >= charOffset) {
                // A break inside or at the end of this line ends the current segment there: the
                // segment is drawn, drawX moves past its width and the colour flips.
                if (breaks[b] <= lines[line].length() + charOffset) {
                    // Only rows topLine through topLine + pageLines - 1 are drawn, each at its
                    // offset from topLine.
                    if (line >= this.topLine && line < this.topLine + this.viewHeight / GameCanvas.lineHeight) {
                        GameCanvas.graphics.drawString(lines[line].substring(lineStart, breaks[b] - charOffset), drawX, baseY + (line - this.topLine) * lineHeight, 20);
                    }

                    drawX += GameCanvas.font.stringWidth(lines[line].substring(lineStart, breaks[b] - charOffset));
                    lineStart = breaks[b] - charOffset;
                    this.toggleColor();
                    ++b;
                    continue;
                }

                breakIndex = b;
                if (line >= this.topLine && line < this.topLine + this.viewHeight / GameCanvas.lineHeight) {
                    GameCanvas.graphics.drawString(lines[line].substring(lineStart, lines[line].length()), drawX, baseY + (line - this.topLine) * lineHeight, 20);
                }
                break;
            }

            if (line >= this.topLine && line < this.topLine + this.viewHeight / GameCanvas.lineHeight) {
                GameCanvas.graphics.drawString(lines[line].substring(lineStart), drawX, baseY + (line - this.topLine) * lineHeight, 20);
            }

            // charOffset sums earlier line lengths, the same count the colorBreaks positions use.
            charOffset += lines[line].length();
        }

        // The bar and scrolling only apply when the lines outnumber those that fit.
        if (this.lineCount > pageLines) {
            if (skin == null) {
                GameCanvas.graphics.setColor(color);
                int barX = x + this.viewWidth;
                int barY = y + offsetY;
                int barWidth = this.scrollBarWidth;
                int barHeight = this.viewHeight - (offsetY << 1);
                // Arrow height is half the bar width rounded up: 8 gives 4, 7 gives 4.
                int arrowHeight = barWidth / 2 + barWidth % 2;
                int trackHeight = barHeight - (arrowHeight << 1) - 2;
                // Thumb size and position are proportional: track 214, 28 lines, 14 per page gives
                // a 105-pixel thumb, and topLine 7 puts it 7 * 105 / 14 = 52 pixels down.
                int thumbHeight = pageLines * (trackHeight - 4) / this.lineCount;
                int thumbY = this.topLine * (trackHeight - 4 - thumbHeight) / (this.lineCount - pageLines);

                // Each row narrows by one pixel from each side, drawing an up triangle at the top
                // and a down triangle at the bottom.
                for (int row = 0; row < arrowHeight; ++row) {
                    GameCanvas.graphics.drawLine(barX + row, barY + arrowHeight - 1 - row, barX + barWidth - 1 - row, barY + arrowHeight - 1 - row);
                    GameCanvas.graphics.drawLine(barX + row, barY + barHeight - arrowHeight + row, barX + barWidth - 1 - row, barY + barHeight - arrowHeight + row);
                }

                GameCanvas.graphics.drawRect(barX, barY + arrowHeight + 1, barWidth - 1, trackHeight - 1);
                GameCanvas.graphics.fillRect(barX + 2, barY + arrowHeight + 1 + 2 + thumbY, barWidth - 4, thumbHeight);
            }

            // Reads currentKey, so topLine moves one line per paint call for as long as that key
            // is reported.
            switch (GameCanvas.currentKey) {
                case -1:
                case Canvas.KEY_NUM2:
                    --this.topLine;
                    if (this.topLine < 0) {
                        this.topLine = 0;
                    }
                    break;
                case -2:
                case Canvas.KEY_NUM8:
                    ++this.topLine;
                    // Keeps the last page full: with 28 lines and 14 per page, topLine stops at
                    // 14.
                    if (this.topLine + pageLines >= this.lineCount) {
                        this.topLine = this.lineCount - pageLines;
                    }
            }
        }

    }

    // Strips every separator and returns their positions in the stripped text
    private int[] findBreaks(String string, char value) {
        // For "ab|cd|e" the separators sit at 2 and 5 and the stripped text is "abcde".
        Vector positions = new Vector();
        StringBuffer stripped = new StringBuffer();
        int last = -1;
        int index = string.indexOf(value, 0);

        while (index >= 0) {
            stripped.append(string.substring(last + 1, index));
            last = index;
            index = string.indexOf(value, index + 1);
            // Positions are stored as decimal strings because Vector holds objects, and are parsed
            // back below.
            positions.addElement("" + last);
        }

        if (last < string.length()) {
            stripped.append(string.substring(last + 1, string.length()));
        }

        int[] result = new int[positions.size()];

        for (int i = 0; i < result.length; ++i) {
            result[i] = Integer.parseInt((String) positions.elementAt(i));
        }

        positions.removeAllElements();
        this.plainText = stripped.toString();
        System.gc();

        // Each earlier separator shifts later positions left by one: 2 and 5 become 2 and 4, the
        // starts of "cd" and "e" in "abcde".
        for (int i = 0; i < result.length; ++i) {
            result[i] -= i;
        }

        return result;
    }

    /**
     * Sets colorA or colorB by phase, then flips the phase for the next call.
     */
    private void toggleColor() {
        GameCanvas.graphics.setColor(this.colorPhase == 0 ? this.colorA : this.colorB);
        this.colorPhase = this.colorPhase == 0 ? 1 : 0;
    }

    /**
     * Out-of-range indexes give an empty string rather than an exception.
     */
    public final String lineAt(int index) {
        return index >= 0 && index < this.lineCount ? this.lines[index] : "";
    }

    /**
     * Returns the line count at index 0 and each line's character count after it. A line starts at
     * segmentLength characters and grows one at a time while one more still fits maxWidth. For 10
     * characters, segmentLength 4 and room for 6, the result starts 2, 6, 4. Each length is stored
     * as one byte.
     */
    public static byte[] packLines(String text, int maxWidth, int segmentLength) {
        int len = text.length();
        int chunkLen = segmentLength;
        int pos = 0;
        int lineCount = 0;
        byte[] buf = new byte[len / segmentLength + 2];

        while (true) {
            if (len > pos + chunkLen) {
                int extendedW = GameCanvas.font.substringWidth(text, pos, chunkLen + 1);
                if (extendedW > maxWidth) {
                    ++lineCount;
                    buf[lineCount] = (byte) chunkLen;
                    pos += chunkLen;
                    chunkLen = segmentLength;
                    continue;
                }

                ++chunkLen;
            } else {
                ++lineCount;
                buf[lineCount] = (byte) (len - pos);
                break;
            }
        }

        buf[0] = (byte) lineCount;
        return buf;
    }

    /**
     * Breaks text into lines no wider than maxWidth pixels, one character at a time rather than at
     * word boundaries.
     */
    private static String[] wrapByWidth(String text, char lineBreak, int maxWidth) {
        int pos = 0;
        int start = 0;
        int width = 0;
        int length = text.length();
        if (pool == null) {
            pool = new Vector();
        }

        pool.removeAllElements();

        while (pos < length) {
            char ch = text.charAt(pos);
            width += GameCanvas.font.charWidth(ch);
            if (ch != lineBreak && ch != '\n') {
                // The character that overflows starts the next line and its width starts the new
                // count.
                if (width > maxWidth) {
                    pool.addElement(text.substring(start, pos));
                    width = GameCanvas.font.charWidth(ch);
                    start = pos++;
                    continue;
                }

                ++pos;
                continue;
            }

            // A line-break character ends the line and is left out of both lines.
            pool.addElement(text.substring(start, pos));
            width = 0;
            ++pos;
            start = pos;
        }

        // The remaining piece is always added, so text ending in a break gets an empty last line
        // and empty text gives one empty line.
        pool.addElement(text.substring(start, pos));
        int size;
        String[] result = new String[size = pool.size()];

        for (int i = 0; i < size; ++i) {
            result[i] = (String) pool.elementAt(i);
        }

        pool.removeAllElements();
        pool = null;
        System.gc();
        return result;
    }

    /**
     * Splits on a whole delimiter string and drops empty pieces: "a,,b," with "," gives "a" and
     * "b".
     */
    public static String[] split(String str, String by) {
        Vector parts;
        (parts = new Vector()).removeAllElements();
        int start = 0;

        for (int index = str.indexOf(by); index >= 0; index = str.indexOf(by, start)) {
            parts.addElement(str.substring(start, index));
            start = index + by.length();
        }

        if (start < str.length()) {
            parts.addElement(str.substring(start, str.length()));
        }

        for (int i = parts.size() - 1; i >= 0; --i) {
            if (parts.elementAt(i).equals("")) {
                parts.removeElementAt(i);
            }
        }

        String[] result = new String[parts.size()];

        for (int i = 0; i < result.length; ++i) {
            result[i] = (String) parts.elementAt(i);
        }

        return result;
    }
}
