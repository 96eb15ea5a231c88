/*
 * Text view that draws its own lines so each full line spans the whole width, with the spare space
 * spread between characters. onDraw takes line breaks and baselines from the text layout. It hands
 * plain strings to drawJustifiedString and styled text to drawJustifiedSpanned, which draws
 * character by character with paints built by createSpanPaint from the spans at each character.
 * The last line and lines ending in a newline stay left aligned. justifyLastLine only forces
 * justification when the whole text fits on one line. Text of any other type is drawn by the
 * parent class.
 */
package com.garnenia.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.ImageSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.garnenia.R;

public class JustifyTextView extends AppCompatTextView {
    private final String tag = JustifyTextView.class.getSimpleName();
    private boolean justifyLastLine;

    public JustifyTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JustifyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * With force, the free width is divided by the number of characters, so a gap also follows the
     * last character. Example: view width 320, padding 10 and 10, and text 200 wide over 5
     * characters give 20 px after each character. Without force the gap is 0, but characters are
     * still drawn one by one so each gets its own span styling.
     */
    private void drawJustifiedSpanned(Canvas canvas, Spanned spanned, int start, int end, float y, float textWidth, boolean force) {
        int length = end - start;
        if (length < 0) {
            return;
        }
        float x = getPaddingLeft();
        // An empty range still draws once, using the styling at start.
        if (length == 0) {
            canvas.drawText(spanned, start, end, x, y, createSpanPaint(spanned, start));
            return;
        }
        float spaceWidth = 0;
        if (force) {
            float totalSpace = getMeasuredWidth() - textWidth - getPaddingLeft() - getPaddingRight();
            spaceWidth = totalSpace / length;
        }
        for (int i = 0; i < length; i++) {
            float charWidth = StaticLayout.getDesiredWidth(spanned, start + i, start + 1 + i, createSpanPaint(spanned, start + i));
            canvas.drawText(spanned, start + i, start + i + 1, x, y, createSpanPaint(spanned, start + i));
            x += charWidth + spaceWidth;
        }
    }

    private void drawJustifiedString(Canvas canvas, String string, float y, float textWidth) {
        if (string.length() < 1) return;
        // 10 is the newline character. A line that ends a paragraph, or a single character with no
        // gaps, is drawn in one call without spreading.
        boolean isEndWithLineFeed = string.charAt(string.length() - 1) == 10;
        int countSpaces = string.length() - 1;
        float x = this.getPaddingLeft();
        if (!isEndWithLineFeed && countSpaces != 0) {
            // Spare width divided over the gaps between characters. Example: width 300, padding 10
            // and 10, and text 200 wide with 5 characters leave 80 px over 4 gaps, 20 px each.
            float spaceWidth = ((float) (this.getMeasuredWidth()) - textWidth - (float) (this.getPaddingLeft()) - (float) (this.getPaddingRight())) / (float) countSpaces;
            for (int i = 0; i < string.length(); i++) {
                String c = String.valueOf(string.charAt(i));
                float charWidth = StaticLayout.getDesiredWidth(c, this.getPaint());
                canvas.drawText(c, x, y, this.getPaint());
                x += charWidth + spaceWidth;
            }
        } else {
            canvas.drawText(string, x, y, this.getPaint());
        }
    }

    /**
     * Copies the view's paint so span changes stay local to one character, then lets every
     * character style at that index adjust color, size or other drawing state.
     */
    private TextPaint createSpanPaint(Spanned spanned, int index) {
        TextPaint textPaint = new TextPaint();
        textPaint.set(getPaint());
        CharacterStyle[] styles = spanned.getSpans(index, index + 1, CharacterStyle.class);
        if (styles.length <= 0) return textPaint;
        for (CharacterStyle style : styles) {
            style.updateDrawState(textPaint);
        }
        return textPaint;
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.JustifyTextView);
        justifyLastLine = a.getBoolean(R.styleable.JustifyTextView_justifyLastLine, false);
        ColorStateList colorStateList = a.getColorStateList(R.styleable.JustifyTextView_justifyTextColor);
        // Without justifyTextColor the text falls back to gray.
        setTextColor(colorStateList == null ? ColorStateList.valueOf(Color.GRAY) : colorStateList);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CharSequence text = getText();
        if (text instanceof String) {
            String string = (String) text;
            Layout layout = getLayout();
            for (int i = 0; i < layout.getLineCount(); i++) {
                // Layout baselines do not include the top padding, so it is added here.
                int lineY = layout.getLineBaseline(i) + getPaddingTop();
                int start = layout.getLineStart(i);
                int end = layout.getLineEnd(i);
                // When only 1 line, skip justify drawing.
                // Except the force aligned mode.
                if (justifyLastLine && layout.getLineCount() == 1) {
                    String lineString = string.substring(start, end);
                    float lineWidth = StaticLayout.getDesiredWidth(string, start, end, getPaint());
                    drawJustifiedString(canvas, lineString, lineY, lineWidth);
                    break;
                }
                // The last line is drawn unchanged from its start to the end of the text, left
                // aligned.
                if (i == layout.getLineCount() - 1) {
                    canvas.drawText(string.substring(start), getPaddingLeft(), lineY, getPaint());
                    break;
                }
                float lineWidth = StaticLayout.getDesiredWidth(string, start, end, getPaint());
                drawJustifiedString(canvas, string.substring(start, end), lineY, lineWidth);
            }
        } else if (text instanceof Spanned) {
            Spanned spanned = (Spanned) text;
            Layout layout = getLayout();
            for (int i = 0; i < layout.getLineCount(); i++) {
                int lineY = layout.getLineBaseline(i) + getPaddingTop();
                int start = layout.getLineStart(i);
                int end = layout.getLineEnd(i);
                ImageSpan[] imageSpans = spanned.getSpans(start, end, ImageSpan.class);
                // Only the first image span of the line is drawn, at the left padding on the
                // line's baseline.
                if (imageSpans.length > 0) {// 如果包含ImageSpan
                    ImageSpan imageSpan = imageSpans[0];
                    imageSpan.draw(canvas, spanned, start, end, getPaddingLeft(), 0, 0, layout.getLineBaseline(i), createSpanPaint(spanned, start));
                } else { // 不包含ImageSpan
                    // When only 1 line, skip justify drawing.
                    // Except the force aligned mode.
                    if (justifyLastLine && layout.getLineCount() == 1) {
                        float lineWidth = StaticLayout.getDesiredWidth(spanned, start, end, getPaint());
                        drawJustifiedSpanned(canvas, spanned, start, end, lineY, lineWidth, true);
                        break;
                    }
                    if (i == layout.getLineCount() - 1) {
                        float lineWidth = StaticLayout.getDesiredWidth(spanned, start, end, getPaint());
                        drawJustifiedSpanned(canvas, spanned, start, end, lineY, lineWidth, false);
                        break;
                    }
                    // Lines broken by a newline keep natural spacing, and lines wrapped by width
                    // are spread.
                    char lineEndingChar = spanned.charAt(end - 1);
                    float lineWidth = StaticLayout.getDesiredWidth(spanned, start, end, getPaint());
                    drawJustifiedSpanned(canvas, spanned, start, end, lineY, lineWidth, lineEndingChar != 10);
                }
            }
        } else {
            super.onDraw(canvas);
        }
    }

    /**
     * onDraw draws with getPaint directly, so the paint color is updated along with the view's
     * color.
     */
    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        getPaint().setColor(color);
    }

    /**
     * Only the list's default color reaches the paint, so state-dependent colors do not change
     * what onDraw draws.
     */
    @Override
    public void setTextColor(ColorStateList colors) {
        super.setTextColor(colors);
        getPaint().setColor(colors.getDefaultColor());
    }
}
