/*
 * Folds long text to a fixed number of lines that end in a tappable "...展开", and unfolds it to the
 * full text followed by a tappable "收起". setOriginalText measures the text with a StaticLayout at
 * the width from textWidth and, when it overflows, builds both versions once into closedText and
 * openedText. toggle only swaps between these, so max lines, colours and closeInNewLine must be
 * set before setOriginalText to take effect. The suffix spans call toggle, and those taps reach
 * them only through the LinkMovementMethod installed in the constructor.
 */
package com.gallerel.xiyijiang.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text that shows at most getMaxLines lines, ending in "...展开" when it is longer. Tapping
 * "展开" shows the whole text followed by "收起" (on a line of its own with setCloseInNewLine),
 * and tapping that folds it again; with setHasAnimation the height change is animated.
 * initWidth gives the width the text is broken into lines for.
 */
public class ExpandableTextView extends AppCompatTextView {
    private static final String ELLIPSIS = "...";
    private static final String OPEN_SUFFIX = "展开";
    private static final String CLOSE_SUFFIX = "收起";

    /**
     * Number of lines while folded. Zero means unset, and getMaxLines then falls back to 3.
     */
    private int mMaxLines;
    /**
     * Full width including padding. Zero means getWidth() is used instead.
     */
    private int initWidth;
    private boolean hasAnimation;
    private boolean closeInNewLine;
    private int openSuffixColor = Color.BLUE;
    private int closeSuffixColor = Color.BLUE;
    /**
     * Never null once setOriginalText has run. closedText and openedText are both null when the
     * text fits, and toggle treats that as nothing to fold.
     */
    private CharSequence originalText;
    private boolean opened;
    private CharSequence closedText;
    private CharSequence openedText;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Without this movement method, taps never reach the ClickableSpan suffixes. The
        // transparent highlight hides the tap flash on them.
        setMovementMethod(LinkMovementMethod.getInstance());
        setHighlightColor(Color.TRANSPARENT);
    }

    public void initWidth(int width) {
        this.initWidth = width;
    }

    /**
     * Lines shown while folded. The view itself is not limited, so the unfolded text shows whole.
     */
    @Override
    public void setMaxLines(int maxLines) {
        this.mMaxLines = maxLines;
        // The view itself is never capped, so the opened text is not cut off. Folding comes only
        // from setting shorter text.
        super.setMaxLines(Integer.MAX_VALUE);
    }

    @Override
    public int getMaxLines() {
        return mMaxLines > 0 ? mMaxLines : 3;
    }

    public void setHasAnimation(boolean hasAnimation) {
        this.hasAnimation = hasAnimation;
    }

    public void setCloseInNewLine(boolean closeInNewLine) {
        this.closeInNewLine = closeInNewLine;
    }

    public void setOpenSuffixColor(int openSuffixColor) {
        this.openSuffixColor = openSuffixColor;
    }

    public void setCloseSuffixColor(int closeSuffixColor) {
        this.closeSuffixColor = closeSuffixColor;
    }

    /**
     * Shows text folded (when it is longer than the allowed lines).
     */
    public void setOriginalText(CharSequence text) {
        this.originalText = text == null ? "" : text;
        this.opened = false;
        int width = textWidth();
        // A width of 0 or less happens before layout when initWidth is unset. The text is then
        // shown whole and cannot fold until setOriginalText is called again.
        if (width <= 0 || createLayout(originalText, width).getLineCount() <= getMaxLines()) {
            closedText = null;
            openedText = null;
            setText(originalText);
            return;
        }
        closedText = buildClosedText(width);
        openedText = buildOpenedText();
        setText(closedText);
    }

    private int textWidth() {
        int width = initWidth > 0 ? initWidth : getWidth();
        // Example: initWidth 1080 with 16px padding on each side gives 1048px for breaking lines.
        return width - getPaddingLeft() - getPaddingRight();
    }

    private Layout createLayout(CharSequence text, int width) {
        TextPaint paint = getPaint();
        // Uses the view's own paint, line spacing and font padding, so the line count follows the
        // view's text settings.
        return new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
    }

    private CharSequence buildClosedText(int width) {
        Layout layout = createLayout(originalText, width);
        // Offset just past the last allowed line. For example, maxLines 3 gives getLineEnd(2).
        int end = layout.getLineEnd(getMaxLines() - 1);
        SpannableStringBuilder result;
        // Each pass cuts one more character and rebuilds prefix + "..." + "展开" until the result
        // fits in maxLines. The test runs on the result just built, because end is decremented
        // before the check. end > 0 stops the loop at an empty prefix.
        do {
            result = new SpannableStringBuilder(originalText.subSequence(0, end));
            // A line break at the cut would push the suffix onto a line of its own.
            while (result.length() > 0 && result.charAt(result.length() - 1) == '\n') {
                result.delete(result.length() - 1, result.length());
            }
            result.append(ELLIPSIS);
            appendSuffix(result, OPEN_SUFFIX, openSuffixColor);
            end--;
        } while (end > 0 && createLayout(result, width).getLineCount() > getMaxLines());
        return result;
    }

    private CharSequence buildOpenedText() {
        SpannableStringBuilder result = new SpannableStringBuilder(originalText);
        // With closeInNewLine, "收起" starts its own line. Otherwise it follows the text after a
        // space.
        result.append(closeInNewLine ? "\n" : " ");
        appendSuffix(result, CLOSE_SUFFIX, closeSuffixColor);
        return result;
    }

    private void appendSuffix(SpannableStringBuilder builder, String suffix, final int color) {
        // The span covers only the suffix characters, so only they respond to taps.
        int start = builder.length();
        builder.append(suffix);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                toggle();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(color);
                ds.setUnderlineText(false);
            }
        }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void toggle() {
        // Null closedText means the text fit, so there is nothing to unfold.
        if (closedText == null) {
            return;
        }
        opened = !opened;
        final CharSequence target = opened ? openedText : closedText;
        // A height of 0 means the view has not been laid out yet, so there is nothing to animate
        // from.
        if (!hasAnimation || getHeight() == 0) {
            setText(target);
            return;
        }
        int from = getHeight();
        // Target height is the target text's layout height plus the compound padding. It is
        // measured before any setText.
        int to = createLayout(target, textWidth()).getHeight() + getCompoundPaddingTop() + getCompoundPaddingBottom();
        // Opening sets the full text first, so it is revealed as the height grows. Closing keeps
        // the full text until the end, so it shrinks under the clip.
        if (opened) {
            setText(target);
        }
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Pins an explicit height on each frame, overriding wrap_content during the
                // animation.
                ViewGroup.LayoutParams lp = getLayoutParams();
                lp.height = (int) animation.getAnimatedValue();
                setLayoutParams(lp);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setText(target);
                // Restores WRAP_CONTENT so later text changes resize the view normally.
                ViewGroup.LayoutParams lp = getLayoutParams();
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                setLayoutParams(lp);
            }
        });
        animator.start();
    }
}
