/*
 * Turns the HTML held in a TextView into styled, clickable text and handles taps on its links. The
 * makeTextClickable methods parse the view's current text with Html.fromHtml. Each URLSpan is
 * swapped for a UrlSpan bound to the caller's listener, with a medium typeface, and setText
 * installs this movement method when the view has no LinkMovementMethod yet. The touch handler
 * maps down, up and cancel events to a character offset and fires the link under it on release.
 * The second overload also styles strong-tagged runs, whose positions come from the raw markup
 * before the tags are stripped.
 */
package com.huawei.hwdetectrepair.remotediagnosis.ui;

import android.content.Context;
import android.text.Html;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.huawei.hwdetectrepair.remotediagnosis.view.LinkClickListener;
import com.huawei.hwdetectrepair.remotediagnosis.view.UrlSpan;

import java.util.ArrayList;

/**
 * Text link movement method
 *
 */
public class TextLinkMovementMethod extends LinkMovementMethod {
    /**
     * The value String.indexOf returns when a tag is absent; it ends the scan in getColorIndex.
     */
    private static final int ERROR_CODE = -1;

    private static final int INITIAL_CAPACITY = 150;

    private static final String START_STRONG = "<strong>";

    private static final String END_STRONG = "</strong>";

    private static final String STRING_EMPTY = "";

    /**
     * Regex alternation matching either tag, so one replaceAll strips every opening and closing
     * strong tag.
     */
    private static final String STRONG_STRONG = "<strong>|</strong>";

    private static final String SANS_SERIF_MEDIUM = "sans-serif-medium";

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        // Other actions, such as ACTION_MOVE, return false without reaching the parent's handling.
        if (!(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_CANCEL)) {
            return false;
        } else {
            return updateViewWithMotionEvent(widget, buffer, event);
        }
    }

    private boolean updateViewWithMotionEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int startX = (int) event.getX();
        int startY = (int) event.getY();

        // Removing padding and adding scroll turns view coordinates into layout coordinates; for
        // example, a tap at x=50 with 10 padding and 20 scroll lands at x=60.
        startX -= widget.getTotalPaddingLeft();
        startY -= widget.getTotalPaddingTop();

        startX += widget.getScrollX();
        startY += widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(startY);
        int off = layout.getOffsetForHorizontal(line, startX);

        ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
        if (links.length != 0) {
            // The link fires only on release, so a cancelled press never triggers it.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                links[0].onClick(widget);
            }
            return true;
        } else {
            // Off a link, any selection in the buffer is cleared and the event is left unhandled.
            Selection.removeSelection(buffer);
            return false;
        }
    }

    /**
     * Set underline for link in text
     *
     * @param tv text view
     * @param listener link click listener
     */
    public static void makeTextClickable(TextView tv, LinkClickListener listener) {
        String htmlText = tv.getText().toString();
        Spanned spanned = Html.fromHtml(htmlText);
        setText(tv, generateStringBuilder(spanned, tv, listener));
    }

    /**
     * Set underline and bold for link in text
     *
     * @param context context
     * @param tv text view
     * @param id text appearance id
     * @param listener link click listener
     */
    public static void makeTextClickable(Context context, TextView tv, int id, LinkClickListener listener) {
        String htmlText = tv.getText().toString();
        // Ranges are computed on the raw markup first, because the stripped text no longer shows
        // where the tags were.
        ArrayList<int[]> array = getColorIndex(htmlText);
        // With the tags stripped, Html.fromHtml adds no bold of its own, so the emphasis comes
        // only from the appearance span with the caller's id.
        Spanned spanned = Html.fromHtml(htmlText.replaceAll(STRONG_STRONG, STRING_EMPTY));
        SpannableStringBuilder spannableStringBuilder = generateStringBuilder(spanned, tv, listener);
        if (!array.isEmpty()) {
            for (int[] arrayList : array) {
                TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(context, id);
                // A new span per range is needed, because setting the same span object again moves
                // it instead of adding a range.
                spannableStringBuilder.setSpan(textAppearanceSpan, arrayList[0], arrayList[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        setText(tv, spannableStringBuilder);
    }

    private static SpannableStringBuilder generateStringBuilder(Spanned spanned, TextView tv, LinkClickListener listener) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spanned);
        final URLSpan[] urls = spannableStringBuilder.getSpans(0, spannableStringBuilder.length(), URLSpan.class);
        if (urls != null) {
            for (final URLSpan urlSpan : urls) {
                // Start and end are read before removeSpan, since a detached span reports -1 for
                // both.
                int start = spannableStringBuilder.getSpanStart(urlSpan);
                int end = spannableStringBuilder.getSpanEnd(urlSpan);
                spannableStringBuilder.removeSpan(urlSpan);
                UrlSpan span = new UrlSpan(tv.getContext(), urlSpan.getURL(), listener);
                spannableStringBuilder.setSpan(span, start, end, 0);
                //font medium for a，need bold
                TypefaceSpan typefaceSpan = new TypefaceSpan(SANS_SERIF_MEDIUM);
                spannableStringBuilder.setSpan(typefaceSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableStringBuilder;
    }

    private static void setText(TextView tv, SpannableStringBuilder spannableStringBuilder) {
        tv.setText(spannableStringBuilder);
        MovementMethod existingMethod = tv.getMovementMethod();
        // The instanceof check also covers this class, so a view already using a
        // LinkMovementMethod keeps it, and a view with clickable links turned off gets none.
        if ((existingMethod == null || !(existingMethod instanceof LinkMovementMethod)) && tv.getLinksClickable()) {
            tv.setMovementMethod(new TextLinkMovementMethod());
        }
    }

    /**
     * Returns [start, end) pairs of strong-tagged runs in shown-text positions; the list is empty
     * when no opening tag occurs.
     */
    private static ArrayList<int[]> getColorIndex(String text) {
        ArrayList<int[]> list = new ArrayList<>(INITIAL_CAPACITY);
        int startIndex = 0;
        int endIndex;
        int time = 1;
        if (text.contains(START_STRONG)) {
            //The HTML identifier length
            final int htmlIdentifier = 8;
            //The space occupied by tags between identifiers
            final int tagSpace = 9;
            while ((text.indexOf(START_STRONG, startIndex) != ERROR_CODE) && (text.indexOf(END_STRONG, startIndex) != ERROR_CODE)) {
                // Adding 8 skips the opening tag, so start is the first tagged character in the
                // raw text.
                int start = text.indexOf(START_STRONG, startIndex) + htmlIdentifier;
                endIndex = text.indexOf(END_STRONG, startIndex);
                //Positions in the shown text exclude the <strong> (8 places) and </strong> (9 places) tags
                //that precede them, because the tags are removed before the text is shown
                start = start - (tagSpace * (time - 1) + htmlIdentifier * time);
                // For "a<strong>bc</strong>d<strong>ef</strong>", time=1 turns raw 9 and 11 minus
                // 8 into [1,3) "bc", and time=2 turns raw 29 and 31 minus 25 into [4,6) "ef" of
                // "abcdef". This assumes strong tags are the only markup that changes length
                // before each run.
                int end = endIndex - (tagSpace * (time - 1) + htmlIdentifier * time);
                list.add(new int[] {start, end});
                // The next search starts past the 9-character closing tag just found, so each pair
                // is counted once.
                startIndex = endIndex + tagSpace;
                time++;
            }
        }
        return list;
    }

}
