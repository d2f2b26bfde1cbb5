/*
 * Draws the current progress number in white, in the title font, centred on the seek bar's thumb
 * after the normal seek bar drawing.
 */
package com.syveno.v2.fingerprint;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class TextThumbSeekBar extends SeekBar {

    Drawable mThumb;
    private TextPaint mTextPaint = new TextPaint();

    public TextThumbSeekBar(final Context context) {
        this(context, null);
    }

    public TextThumbSeekBar(final Context context, final AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public TextThumbSeekBar(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.thumb_text_size));
        mTextPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.title_font)));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void setThumb(final Drawable thumb) {
        super.setThumb(thumb);

        // Kept so onDraw can read the thumb's width; the field has no initializer, so a value
        // stored while the superclass constructor runs is not reset afterwards.
        mThumb = thumb;
    }

    public Drawable getSeekBarThumb() {
        return mThumb;
    }

    @Override
    protected synchronized void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        final String text = String.valueOf(getProgress());
        final Rect bounds = new Rect();
        mTextPaint.getTextBounds(text, 0, text.length(), bounds);

        // The x position follows the thumb centre: progress as a fraction of max times the track
        // width, plus the left offset, plus a thumb-width correction that is plus half a thumb at
        // 0 and minus half at max. With width 500, padding 20 on each side, thumb offset 10 and a
        // 40 px thumb at 75 of 100, x is 360. The y adds half the text height to the view's centre
        // so the digits sit vertically centred.
        final int lowOffset = getPaddingLeft() - getThumbOffset();
        final int highOffset = getPaddingRight() - getThumbOffset();
        final int offsetWidth = getWidth() - lowOffset - highOffset;

        final float progress = (float) getProgress() / getMax();
        final float newOffset = 0.5f - progress;
        final float thumbWidth = mThumb.getBounds().width();

        canvas.drawText(text, progress * offsetWidth + lowOffset + thumbWidth * newOffset, (getHeight() / 2f) + bounds.height() / 2f, mTextPaint);
    }
}
