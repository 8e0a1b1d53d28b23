/*
 * Mutable holder pairing a piece of text with its start and end positions.
 */
package app.customviews.ftextview;

public class TextRange {

    public String text;
    public int start;
    public int end;

    TextRange(String text, int start, int end) {
        this.text = text;
        this.start = start;
        this.end = end;
    }

}
