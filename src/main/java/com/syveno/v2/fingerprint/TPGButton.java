/*
 * Paints a button's caption and optional icon straight onto the canvas. The caption may span
 * several lines, split on newlines, and a literal backslash-n from XML or setText also becomes a
 * line break. onSizeChanged derives the text size and decodes the icon at the current height. The
 * setters for text, icon and scale call it again with the current size so those values are
 * rebuilt, and onDraw then places icon and text using margins taken from the height.
 */
package com.syveno.v2.fingerprint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class TPGButton extends ImageButton {
    public static final int ICON_ON_LEFT = 0;
    public static final int ICON_ON_RIGHT = 1;
    // view size
    int mViewWidth;
    int mViewHeight;

    int mTextBaseline;
    String mText = "";
    Paint mTextPaint;

    /**
     * -1 means no icon; adjustIconSize then recycles and drops any bitmap it holds.
     */
    private int iconResourceId = -1;

    private Bitmap iconBitmap = null;

    private int style = ICON_ON_LEFT;

    private Typeface customTypeface = null;

    private float textScale = 1;

    /**
     * Overwritten at the start of each onDraw with 8% of the view height before any use, so this
     * starting value never affects placement.
     */
    private int margin_width = 18;

    //All the construters
    public TPGButton(Context context) {
        super(context);
        if (!isInEditMode()) {
            init();
        }
    }

    public TPGButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            parseAttrs(attrs);
        }
        if (!isInEditMode())
        {
            init();
        }
    }

    public TPGButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            parseAttrs(attrs);
        }
        if (!isInEditMode())
        {
            init();
        }
    }

    /**
     * Stores the resource and reruns the size logic so the icon is decoded at the current height;
     * before the first layout the height is 0, and decoding waits for the real onSizeChanged.
     */
    public void setBitmap(int id, int pixelY) {
        iconResourceId = id;
        this.onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
    }

    // parse xml attributes
    private void parseAttrs(AttributeSet attrs) {
        // Only an attribute named "text", matched ignoring case, is read, and the two characters
        // backslash and n are turned into a real line break.
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String attr = attrs.getAttributeName(i);
            if (attr.equalsIgnoreCase("text")) {
                mText = attrs.getAttributeValue(i).replace("\\n", "\n");
            }
        }
    }
    public void setText(int resId) {
        setText(getResources().getString(resId));
    }

    public void setText(CharSequence text) {
        mText = text.toString().replace("\\n", "\n");
        this.onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
    }

    private void init() {
        mTextPaint = new TextPaint();
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }


    // adjust text scale
    void adjustTextScale() {
        // Fits the text to the padded view width by measuring at scale 1 and setting the
        // horizontal scale to the ratio; a 300 px view with 20 px padding on each side and 130 px
        // of text gives a scale of 2.
        mTextPaint.setTextScaleX(1f);
        final Rect bounds = new Rect();
        mTextPaint.getTextBounds(mText, 0, mText.length(), bounds);
        int width = bounds.right - bounds.left;
        int height = bounds.bottom - bounds.top;
        mTextBaseline = bounds.bottom + (mViewHeight - height) / 2; // bottom Y for text drawing
        float scale = (mViewWidth - getPaddingLeft() - getPaddingRight()) / (float) width;
        mTextPaint.setTextScaleX(scale);
    }

    // adjust text size
    void adjustTextSize() {
        if (mText.length() == 0) return;
        // Measuring "Ig" at size 100 gives a line height covering both a capital and a descender,
        // and multiplying by the line count gives the block height. The size is then 60% of the
        // view height divided by that height, times 80, times textScale; a 100 px view with a 90
        // px measure over two lines gives 60 / 180 * 80, about 26.7. Empty text returns early and
        // keeps the previous size.
        final float textSize = 100;
        mTextPaint.setTextSize(textSize);
        mTextPaint.setTextScaleX(1.0f);
        Rect bounds = new Rect();
        mTextPaint.getTextBounds("Ig", 0, "Ig".length(), bounds);
        int height = (bounds.bottom - bounds.top) * mText.split("\n").length;
        mTextBaseline = bounds.bottom + (mViewHeight - height) / 2; // bottom Y for text drawing
        float desiredTextSize =  (mViewHeight * 0.6f) / height * 80;
        mTextPaint.setTextSize(desiredTextSize * textScale);
    }

    public void setTextScale(float scale)
    {
        this.textScale = scale;
        this.onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
    }

    void adjustIconSize()
    {
        if (iconResourceId != -1 && mViewHeight > 0)
        {
            if (iconBitmap != null)
            {
                iconBitmap.recycle();
            }

            // Decoding targets 75% of the view height through the helper's options, then the
            // bitmap is scaled to 65% of the height keeping its aspect ratio; a 200 x 100 source
            // in a 100 px view ends at 130 x 65.
            int sizeInternal = (int) (mViewHeight * 0.75f);
            BitmapFactory.Options options = Helpers.getOptimalBitmapOptions(getResources(), iconResourceId, sizeInternal);

            iconBitmap = BitmapFactory.decodeResource(getResources(), iconResourceId, options);
            int height = (int) (mViewHeight * 0.65f);
            int width = (iconBitmap.getWidth() * height) / iconBitmap.getHeight();
            iconBitmap = Bitmap.createScaledBitmap(iconBitmap, width, height, true);
        }
        else
        {
            if (iconBitmap != null)
            {
                iconBitmap.recycle();
                iconBitmap = null;
            }
        }
    }

    // view size changes
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Any failure while measuring or decoding is printed and not rethrown, so it does not
        // escape the layout pass.
        super.onSizeChanged(w, h, oldw, oldh);
        mViewWidth = w;
        mViewHeight = h;
        try {
            adjustTextSize();
            adjustIconSize();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode()) return;

        float textX = mViewWidth / 2;
        float imageX = 0;
        float imageY = mViewHeight * 0.10f;

        // Example with a 400 x 100 view and a 65 px wide icon: the margin is 8 and the available
        // width 311. With the icon on the left, the text centre is 232 and the icon x is 24; with
        // it on the right, the text centre is 163 and the icon x is 323. The halves use integer
        // division.
        margin_width = (int)(mViewHeight * 0.08f);

        if (iconBitmap != null) {
            int availableWidth = mViewWidth - (3 * margin_width) - iconBitmap.getWidth();
            if (style == ICON_ON_LEFT) {
                textX = margin_width + iconBitmap.getWidth() +
                        (1 * margin_width / 2) + (availableWidth / 2);
                imageX = 3 * margin_width;
            } else {
                textX = margin_width + (availableWidth / 2);
                imageX = margin_width + availableWidth + (1 * margin_width / 2);
            }
        }

        // The last line's baseline sits near the bottom, at the height times textScale less half
        // the scaled text size, and the start moves up by one line height plus half the text size
        // for each extra line, so multi-line captions grow upward. The start is lifted further by
        // the descent times textScale, and the loop then steps down one ascent-to-descent height
        // per line.
        float textY = mViewHeight * textScale - (mTextPaint.getTextSize() * textScale * textScale / 2) - (-mTextPaint.ascent() + mTextPaint.descent() + (mTextPaint.getTextSize() / 2)) * (mText.split("\n").length - 1);

        String [] splitText = mText.split("\n");
        float nextLinePosition = (float) ((float) (textY - (mTextPaint.descent() * 0.5 * textScale)) - mTextPaint.descent() * 0.5 * textScale);
        for(String line : splitText){
            canvas.drawText(line, textX, nextLinePosition, mTextPaint);
            nextLinePosition += (-mTextPaint.ascent() + mTextPaint.descent());
        }

        if (iconBitmap != null) {
            canvas.drawBitmap(iconBitmap, imageX, imageY, null);
        }
    }

    public Typeface getCustomTypeface() {
        return customTypeface;
    }
    /**
     * A null argument is stored but leaves the paint untouched, so the default bold face or an
     * earlier custom one is still drawn.
     */
    public void setCustomTypeface(Typeface customTypeface) {
        this.customTypeface = customTypeface;
        if (customTypeface != null) {
            this.mTextPaint.setTypeface(customTypeface);
            this.invalidate();
        }
    }
}
