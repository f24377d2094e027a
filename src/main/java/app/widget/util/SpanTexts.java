/*
 * Builds styled text in segments: of starts a SpanBuilder with its first text, style setters
 * record pending styles, and append or build flushes the pending text into one
 * SpannableStringBuilder with spans covering just that segment. After each flush the styles are
 * reset, so each segment sets its own styles and one style call never spreads to later text.
 */
package app.widget.util;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.BulletSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.MaskFilterSpan;
import android.text.style.QuoteSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.ScaleXSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

import app.util.StorageUtils;

/**
 * * *****************************************************************************************<br>
 * <p>
 * SpanTexts<br>
 * Use of rich text<br>
 * <p>
 * *****************************************************************************************
 */
public class SpanTexts {

    /**
     * The given text becomes the first pending segment; nothing is written until append or build.
     */
    public static SpanBuilder of(@NonNull CharSequence text) {
        return new SpanBuilder(text);
    }

    /**
     * Holds one pending segment plus its pending styles; each style lives only until the next
     * flush.
     */
    public static class SpanBuilder {

        // sentinel for colors that were not set
        private int unsetColor = 0x12000000;

        /**
         * Accumulates every flushed segment; build returns this same object.
         */
        private SpannableStringBuilder builder;

        private CharSequence text;
        /**
         * Flags used for most spans; reset to exclusive after every flush.
         */
        private int spanFlags;
        @ColorInt
        private int foregroundColor;
        @ColorInt
        private int backgroundColor;

        private int leadingFirstLine;
        private int leadingRest;
        private boolean hasLeadingMargin;

        @ColorInt
        private int quoteColor;

        private int bulletGapWidth;
        @ColorInt
        private int bulletColor;
        private boolean hasBullet;
        /**
         * -1 means no span for these two values; any other value is applied as given.
         */
        private float relativeSizeValue;
        private float scaleXValue;
        private boolean strikethrough;
        private boolean underline;
        private boolean superscript;
        private boolean subscript;
        private boolean bold;
        private boolean italic;
        private boolean boldItalic;

        private String fontFamily;

        private android.text.Layout.Alignment alignment;

        private Bitmap bitmap;
        private boolean hasBitmap;
        private Drawable drawable;
        private boolean hasDrawable;
        private Uri uri;
        private boolean hasUri;
        @DrawableRes
        private int resId;
        private boolean hasResId;

        private ClickableSpan clickableSpan;
        private String url;

        private float blurRadius;
        private boolean hasBlur;
        private BlurMaskFilter.Blur blurStyle;

        /**
         * Colors start at the sentinel and sizes at -1, so a segment with no setter calls gets no
         * spans.
         */
        private SpanBuilder(@NonNull CharSequence text) {

            this.text = text;
            this.spanFlags = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;
            this.foregroundColor = unsetColor;
            this.backgroundColor = unsetColor;
            this.quoteColor = unsetColor;
            this.relativeSizeValue = -1.0f;
            this.scaleXValue = -1.0f;

            builder = new SpannableStringBuilder();
        }

        /**
         * Flushes the current segment with its styles, then makes text the new pending segment, so
         * style calls after this apply to it.
         */
        public SpanBuilder append(@NonNull CharSequence text) {

            applySpans();

            this.text = text;

            return this;
        }

        /**
         * Flushes the last pending segment and returns the accumulated builder.
         */
        public SpannableStringBuilder build() {
            applySpans();

            return builder;
        }

        public SpanBuilder bold() {
            this.bold = true;
            return this;
        }

        /**
         * Appends the pending text and attaches one span per set style over start to end of that
         * text; for example, with ¥ already written, appending 12 gives start 1 and end 3. Each
         * style is reset right after use.
         */
        private void applySpans() {

            int start = builder.length();
            builder.append(this.text);
            int end = builder.length();

            if (foregroundColor != unsetColor) {
                builder.setSpan(new ForegroundColorSpan(foregroundColor), start, end, spanFlags);
                foregroundColor = unsetColor;
            }

            if (backgroundColor != unsetColor) {
                builder.setSpan(new BackgroundColorSpan(backgroundColor), start, end, spanFlags);
                backgroundColor = unsetColor;
            }

            if (hasLeadingMargin) {
                builder.setSpan(new LeadingMarginSpan.Standard(leadingFirstLine, leadingRest), start, end, spanFlags);
                hasLeadingMargin = false;
            }

            if (quoteColor != unsetColor) {
                builder.setSpan(new QuoteSpan(quoteColor), start, end, 0);
                quoteColor = unsetColor;
            }

            if (hasBullet) {
                builder.setSpan(new BulletSpan(bulletGapWidth, bulletColor), start, end, 0);
                hasBullet = false;
            }

            if (relativeSizeValue != -1.0f) {
                builder.setSpan(new RelativeSizeSpan(relativeSizeValue), start, end, spanFlags);
                relativeSizeValue = -1.0f;
            }

            if (scaleXValue != -1.0f) {
                builder.setSpan(new ScaleXSpan(scaleXValue), start, end, spanFlags);
                scaleXValue = -1.0f;
            }

            if (strikethrough) {
                builder.setSpan(new StrikethroughSpan(), start, end, spanFlags);
                strikethrough = false;
            }

            if (underline) {
                builder.setSpan(new UnderlineSpan(), start, end, spanFlags);
                underline = false;
            }

            if (superscript) {
                builder.setSpan(new SuperscriptSpan(), start, end, spanFlags);
                superscript = false;
            }

            if (subscript) {
                builder.setSpan(new SubscriptSpan(), start, end, spanFlags);
                subscript = false;
            }

            if (bold) {
                builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, spanFlags);
                bold = false;
            }

            if (italic) {
                builder.setSpan(new StyleSpan(Typeface.ITALIC), start, end, spanFlags);
                italic = false;
            }

            if (boldItalic) {
                builder.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), start, end, spanFlags);
                boldItalic = false;
            }

            if (fontFamily != null) {
                builder.setSpan(new TypefaceSpan(fontFamily), start, end, spanFlags);
                fontFamily = null;
            }

            if (alignment != null) {
                builder.setSpan(new AlignmentSpan.Standard(alignment), start, end, spanFlags);
                alignment = null;
            }

            // At most one image span per segment, chosen in the order bitmap, drawable, uri,
            // resource; only the chosen source is cleared.
            if (hasBitmap || hasDrawable || hasUri || hasResId) {

                if (hasBitmap) {
                    builder.setSpan(new ImageSpan(StorageUtils.getAppContext(), bitmap), start, end, spanFlags);
                    bitmap = null;
                    hasBitmap = false;
                } else if (hasDrawable) {
                    builder.setSpan(new ImageSpan(drawable), start, end, spanFlags);
                    drawable = null;
                    hasDrawable = false;
                } else if (hasUri) {
                    builder.setSpan(new ImageSpan(StorageUtils.getAppContext(), uri), start, end, spanFlags);
                    uri = null;
                    hasUri = false;
                } else {
                    builder.setSpan(new ImageSpan(StorageUtils.getAppContext(), resId), start, end, spanFlags);
                    resId = 0;
                    hasResId = false;
                }
            }

            if (clickableSpan != null) {
                builder.setSpan(clickableSpan, start, end, spanFlags);
                clickableSpan = null;
            }

            if (url != null) {
                builder.setSpan(new URLSpan(url), start, end, spanFlags);
                url = null;
            }

            if (hasBlur) {
                builder.setSpan(new MaskFilterSpan(new BlurMaskFilter(blurRadius, blurStyle)), start, end, spanFlags);
                hasBlur = false;
            }

            // Flags return to exclusive so the next segment starts from the default.
            spanFlags = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;
        }

        /**
         * Color for the pending segment only; cleared after the next flush.
         */
        public SpanBuilder foregroundColor(@ColorInt int color) {
            this.foregroundColor = color;
            return this;
        }

        /**
         * Size multiplier for the pending segment, so 0.7 draws it at 70% of the surrounding size;
         * -1 is reserved for unset.
         */
        public SpanBuilder relativeSize(float value) {
            this.relativeSizeValue = value;
            return this;
        }
    }
}
