package com.sytedor.dialer.ui.assist;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/**
 * A clickable span that calls a plain {@link OnClickListener}; {@link #clickify} turns a piece of
 * a TextView's text into such a link.
 */
public class ClickSpan extends ClickableSpan {

    /** Called when the linked text is tapped. */
    public interface OnClickListener {
        void onClick();
    }

    private final OnClickListener mListener;

    public ClickSpan(OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (mListener != null) {
            mListener.onClick();
        }
    }

    /**
     * Makes the first occurrence of clickableText in the view's text a link that calls listener.
     * Text that does not contain clickableText is left as it is.
     */
    public static void clickify(TextView view, final String clickableText,
            final OnClickListener listener) {
        CharSequence text = view.getText();
        String string = text.toString();
        int start = string.indexOf(clickableText);
        if (start == -1) {
            return;
        }
        int end = start + clickableText.length();

        ClickSpan span = new ClickSpan(listener);
        if (text instanceof Spannable) {
            ((Spannable) text).setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            SpannableString s = SpannableString.valueOf(text);
            s.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.setText(s);
        }

        MovementMethod m = view.getMovementMethod();
        if ((m == null) || !(m instanceof LinkMovementMethod)) {
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
