/*
 * Wraps a string into lines that fit a pixel width, using the widths a Renderer gives each
 * character. Each line is kept as a start and length pair. draw renders only the lines that fall
 * inside the clip's vertical range, anchored by the alignment flags. Nothing is drawn until wrap
 * has set text; reset clears everything.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TextLayout {
    /**
     * Candidate wrap points: a space is dropped at the break, while '@' and '-' stay at the end of
     * the line.
     */
    private static final char[] breakChars = new char[]{' ', '@', '-'};
    private BaseCanvas owner;
    private int extraSpacing;
    private String text;
    private short[] lineRanges; // 2 shorts per line: [start, length, ...]
    private char[] wrapBreakChars;
    private int width;
    private Renderer font;
    private int lineHeight;
    /**
     * The font's sprites are recoloured with this only when the font has alpha and the value
     * differs from 255.
     */
    private int alpha = 255;

    public TextLayout(BaseCanvas canvas) {
        owner = canvas;
        reset();
    }

    public void draw(Graphics g, int x, int y, int alignment) {
        if (text != null) {
        	if (font.hasAlpha()) {
        		if (alpha != 255) {
        			applyAlpha(font.getSprites(), alpha);
        		}
        	}
        	
            int drawX = x;
            // x is the left edge of the wrapped box: HCENTER anchors at its middle and RIGHT at
            // its right edge.
            if ((alignment & Graphics.HCENTER) == Graphics.HCENTER) {
                drawX = x + (width >> 1);
            } else if ((alignment & Graphics.RIGHT) == Graphics.RIGHT) {
                drawX = x + width;
            }
            
            int clipTop = g.getClipY();
            int clipHeight = g.getClipHeight();
            int lineSpacing = getLineSpacing();
            int i = y;
            int bottom = clipTop + clipHeight;
            int startLine = 0;

            // Lines above the clip are skipped: clipTop 100, y 40 and spacing 12 give startLine 5,
            // drawn from y 100.
            if (y < clipTop) {
                startLine = (clipTop - y) / lineSpacing;
                i += startLine * lineSpacing;
            }

            int rangeIndex = startLine << 1;
            int length = lineRanges.length;
            // Drawing stops once a line's top passes the clip bottom. Empty lines only advance the
            // position.
            while (rangeIndex < length && i <= bottom) {
                short lineStart = lineRanges[rangeIndex];
                short lineLen = lineRanges[rangeIndex + 1];
                if (lineLen > 0) {
                    font.drawRange(g, text, lineStart, lineLen, drawX, i, alignment);
                }
                i += lineSpacing;
                rangeIndex += 2;
            }
        }
    }

    /**
     * Runs two passes: the first counts shorts to size the array, the second fills in the same
     * ranges. Returns the number of lines.
     */
    public int wrap(Renderer renderer, String str, int maxWidth) {
        text = str;
        width = maxWidth;
        int textLength = str.length();
        font = renderer;
        lineHeight = font.getHeight();
        short[] ranges = null;
        // first pass counts the lines, second pass fills in their ranges
        for (int pass = 0; pass < 2; pass++) {
            int count = 0;
            int end;
            boolean lineBreak;
            int breakLength;
            // After a line, the separator is skipped: 1 for a newline or space, 2 for CR LF, and 0
            // for a width break.
            for (int start = 0; start < textLength; start = end + (lineBreak ? breakLength : 0)) {
                end = start;
                lineBreak = false;
                breakLength = 1;
                int charWidth;
                for (int lineWidth = 0; lineWidth <= maxWidth && end < textLength; lineWidth += charWidth, end++) {
                    char c = str.charAt(end);
                    // A space at the start of a line is dropped.
                    if ((start == end) && (c == ' ')) {
                        start++;
                        if (++end >= textLength) {
                            break;
                        }
                        c = str.charAt(end);
                    }
                    if ((c == '\n') || (c == '\r')) {
                        breakLength = 1;
                        if ((c == '\r') && (end + 1 < textLength) && (str.charAt(end + 1) == '\n')) {
                            breakLength = 2;
                        }
                        lineBreak = true;
                        break;
                    }
                    charWidth = font.charWidth(c);
                    // The character that would overflow is left out, so end points at it.
                    if (lineWidth + charWidth > maxWidth) {
                        break;
                    }
                }
                // A line cut inside the text moves back to the break character with the largest
                // index after its start. A '-' followed by a digit does not count, which keeps
                // text like "-5" together.
                if ((!lineBreak) && (end < textLength)) {
                    int breakAt = -1;
                    for (char c2 : wrapBreakChars) {
                        int index = StringUtil.indexOf(str, c2, start + 1, end);
                        if ((breakAt < index) && ((c2 != '-') || (index + 1 >= textLength) || (!Character.isDigit(str.charAt(index + 1))))) {

                            breakAt = index;
                        }
                    }
                    if ((breakAt != -1) && (breakAt > start) && (breakAt < end)) {
                        end = breakAt;
                        if (str.charAt(breakAt) == ' ') {
                            lineBreak = true;
                        } else {
                            end++;
                            lineBreak = false;
                        }
                    }
                }
                if (ranges != null) {
                    ranges[count] = ((short) start);
                    ranges[(count + 1)] = ((short) (end - start));
                }
                count += 2;
            }
            if (ranges == null) {
                ranges = new short[count];
            }
        }
        lineRanges = ranges;
        return getLineCount();
    }

    public int getLineCount() {
        // Two shorts per line.
        return lineRanges.length >> 1;
    }

    public int getLineSpacing() {
        return lineHeight + extraSpacing;
    }

    public void reset() {
        text = null;
        extraSpacing = 0;

        lineHeight = 0;
        width = 0;
        font = null;

        lineRanges = new short[0];
        wrapBreakChars = breakChars;
    }
    
	private static void applyAlpha(Sprite[] sprites, int alpha) {
		Sprite.replaceWithCopies(sprites);
		
		for (int i = 0; i < sprites.length; i++) {
			sprites[i].update(alpha);
		}
	}
}
