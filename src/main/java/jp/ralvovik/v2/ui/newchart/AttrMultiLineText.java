/*
 * Holds rows of colored words and draws or measures them as wrapped text at a 9dp font size.
 * Callers add rows with nextLine and fill them with add. drawTechDetail paints the rows from a
 * given top-left point. measureHeight runs the same wrapping arithmetic without drawing, so its
 * height matches what drawTechDetail covers. clear keeps rows created with canRemove false, so
 * those rows stay through refills.
 */
package jp.ralvovik.v2.ui.newchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Iterator;

public class AttrMultiLineText implements Iterable<AttrMultiLineText.Line> {
    private final ArrayList<Line> lines = new ArrayList<>();

    /**
     * Drops only rows whose canRemove flag is true, removing through the iterator so the list can
     * be edited while walking it.
     */
    public void clear() {
        Iterator<Line> iterator = lines.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().canRemove) {
                iterator.remove();
            }
        }
    }

    /**
     * Draws each row starting at (x, y) and wraps a word onto a new row when it would make the row
     * reach maxWidth. Every visual row, wrapped ones included, is the font's descent-minus-ascent
     * height plus 1dp of spacing, and these rules must stay in step with measureHeight.
     */
    public void drawTechDetail(Context context, Canvas canvas, double x, double y, double maxWidth) {
        float density = context.getResources().getDisplayMetrics().density;
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setTextSize(9.0f * density);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        Iterator<Line> lineIter = lines.iterator();
        while (lineIter.hasNext()) {
            Line line = lineIter.next();
            double lineWidth = 0.0d;
            double lineHeight = 0.0d;
            float textHeight = fontMetrics.descent - fontMetrics.ascent;
            double textY = y;
            double textX = x;
            Iterator<Word> wordIter = line.iterator();
            while (wordIter.hasNext()) {
                Word word = wordIter.next();
                double textWidth = paint.measureText(word.text);
                // The test runs before the word is drawn, so the word starts a new row at x; for
                // example, with maxWidth 100 and words 60 and 50 wide, 60 + 50 = 110 reaches the
                // limit and the second word wraps down by lineHeight + 1dp.
                if (lineWidth + textWidth >= maxWidth) {
                    textX = x;
                    textY += 1.0d * density + lineHeight;
                    lineHeight = 0.0d;
                    lineWidth = 0.0d;
                }
                lineWidth += textWidth;
                lineHeight = Math.max(lineHeight, textHeight);
                paint.setColor(word.color);
                // Text is placed by its baseline, so adding -ascent puts the glyph tops at textY.
                canvas.drawText(word.text, (float) textX, (float) ((-fontMetrics.ascent) + textY), paint);
                textX += textWidth;
            }
            // The net effect is that the next row starts at textY + lineHeight + 1dp, and a row
            // with no words advances y by only 1dp because lineHeight stays 0.
            y = 1.0d * density + (float) (lineHeight + textY - y) + y;
        }
    }

    public int getCount() {
        return lines.size();
    }

    @Override
    public Iterator<Line> iterator() {
        return lines.iterator();
    }

    /**
     * Returns the total pixel height drawTechDetail would cover for the same maxWidth, truncated
     * to int; with no rows it returns 0.
     */
    public int measureHeight(Context context, double maxWidth) {
        float density = context.getResources().getDisplayMetrics().density;
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setTextSize(9.0f * density);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        double textY = 0.0d;
        Iterator<Line> lineIter = lines.iterator();
        while (lineIter.hasNext()) {
            Line line = lineIter.next();
            double lineWidth = 0.0d;
            double lineHeight = 0.0d;
            float textHeight = fontMetrics.descent - fontMetrics.ascent;
            double lineY = textY;
            Iterator<Word> wordIter = line.iterator();
            while (wordIter.hasNext()) {
                double textWidth = paint.measureText(wordIter.next().text);
                if (lineWidth + textWidth >= maxWidth) {
                    lineY += 1.0d * density + lineHeight;
                    lineHeight = 0.0d;
                    lineWidth = 0.0d;
                }
                lineWidth += textWidth;
                lineHeight = Math.max(lineHeight, textHeight);
            }
            textY += 1.0d * density + (float) (lineHeight + lineY - textY);
        }
        return (int) textY;
    }

    /**
     * Appends and returns a new empty row; pass false to keep it when clear runs.
     */
    public Line nextLine(boolean canRemove) {
        Line line = new Line();
        line.canRemove = canRemove;
        lines.add(line);
        return line;
    }

    public static class Line implements Iterable<Word> {
        public boolean canRemove = true;
        final ArrayList<Word> list = new ArrayList<>();

        public void add(String text, int color) {
            list.add(new Word(text, color));
        }

        @Override
        public Iterator<Word> iterator() {
            return list.iterator();
        }
    }

    public static class Word {
        public final int color;
        public final String text;

        public Word(String text, int color) {
            this.text = text;
            this.color = color;
        }
    }
}
