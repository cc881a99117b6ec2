/*
 * Extends the quick-contact badge with up to three overlay bitmaps (starred, tiny and note marks)
 * drawn at fractions of the content area, and with its own click handling. assignContactData
 * stores the contact Uri or the unknown number that onClick later uses. Unknown numbers open an
 * add-contact dialog, while contacts go to the platform quick contact or, when that cannot open,
 * to a fallback dialog activity. The setData overloads switch the overlays and repaint, and the
 * image setters suppress layout requests while they run.
 */
package com.sytedor.customviews;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract.QuickContact;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.QuickContactBadge;

import com.sytedor.dialer.R;
import com.sytedor.dialer.assist.ContactInfo;
import com.sytedor.dialer.assist.ContactInfoCache;
import com.sytedor.dialer.ui.CustomDialog;
import com.sytedor.dialer.ui.subfeature.QCBDialogActivity;
import com.sytedor.fridaybase.utils.AppUtils;

public class ContactBadge extends QuickContactBadge {
    /**
     * Non-null only for a caller that is not a contact; it sends clicks to the add-contact dialog.
     */
    private String mUnkNumber = null;
    private Uri mUri;

    private Bitmap mStar;
    private Bitmap mTiny;
    private Bitmap mNote;
    private boolean mBlockLayout;
    /**
     * Horizontal slots as fractions of content width for note, tiny and star; only xPos and yPos
     * can be changed, by attributes or setPadding.
     */
    private float DEFAULT_X_POSITION_NOTE = 0.2f;
    private float DEFAULT_X_POSITION_TINY = 0.45f;
    private float DEFAULT_X_POSITION = 0.7f;
    private float DEFAULT_Y_POSITION = 0.7f;
    private float xPosTiny = DEFAULT_X_POSITION_TINY;
    private float xPosNote = DEFAULT_X_POSITION_NOTE;
    private float xPos = DEFAULT_X_POSITION;
    private float yPos = DEFAULT_Y_POSITION;
    private boolean mDrawStar = false;
    private boolean mDrawTiny = false;
    private boolean mDrawNote = false;

    public ContactBadge(Context context) {
        super(context);
        init(null, 0);
    }

    public ContactBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public ContactBadge(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Resolves the star and tiny icons from theme attributes into bitmaps, reusing one TypedValue,
     * then reads the ContactBadge styleable: indices 0 to 2 turn on star, tiny and note, and 3 and
     * 4 give the star's x and the shared y fractions.
     */
    private void init(AttributeSet attrs, int defStyle) {
        TypedValue tv = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.ic_cb_favs, tv, true);
        mStar = BitmapFactory.decodeResource(getResources(), tv.resourceId);

        getContext().getTheme().resolveAttribute(R.attr.ic_cb_tiny, tv, true);
        mTiny = BitmapFactory.decodeResource(getResources(), tv.resourceId);

        mNote = BitmapFactory.decodeResource(getResources(),
                R.drawable.dapp_contactbadge_note);
        
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs,
                    R.styleable.ContactBadge, defStyle, 0);

            xPos = a.getFloat(3,
                    DEFAULT_X_POSITION);
            yPos = a.getFloat(4,
                    DEFAULT_Y_POSITION);
            mDrawStar = a.getBoolean(0, false);
            mDrawTiny = a.getBoolean(1, false);
            mDrawNote = a.getBoolean(2, false);
            a.recycle();
        }
    }

    @Override
    @Deprecated
    public final void assignContactFromPhone(String phoneNumber,
            boolean lazyLookup) {
        super.assignContactFromPhone(phoneNumber, lazyLookup);
    }

    @Override
    @Deprecated
    public void assignContactUri(Uri contactUri) {
        super.assignContactUri(contactUri);
    }

    /**
     * Replaces the target; when isContact is true the number is dropped so clicks take the contact
     * path even if a number was passed.
     */
    public final void assignContactData(Uri uri, String unknownNumber,
            boolean isContact) {
        if (isContact) {
            unknownNumber = null;
        }
        mUnkNumber = unknownNumber;
        mUri = uri;
        super.assignContactUri(uri);
    }

    public void setPadding(float x, float y) {
        xPos = x;
        yPos = y;
    }

    /**
     * Any exception from the openability check or from the platform badge click falls back to the
     * dialog activity for mUri; a null mUri skips the check and goes straight to the platform
     * click.
     */
    @Override
    public void onClick(View v) {
        if (mUnkNumber == null) {
            try {
                // The platform toasts instead of throwing when nothing shows quick contact.
                if (mUri != null && !AppUtils.isIntentOpenable(getContext(),
                        new Intent(QuickContact.ACTION_QUICK_CONTACT, mUri))) {
                    throw new ActivityNotFoundException();
                }
                super.onClick(v);
            } catch (Exception e) {
                getContext().startActivity(
                        QCBDialogActivity.getLaunchIntent(getContext(), this,
                                mUri));
            }
        } else {
            CustomDialog.showAddContactDialog(getContext(), mUnkNumber, null);
        }
    }

    /**
     * Places overlays from the star slot leftwards: with content 100 by 100 and default fractions,
     * the star sits at x 70, tiny at 45 when a star is present (else at 70), and the note at 20
     * when both are shown, at 70 when neither, else at 45; all share y 70.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDrawStar) {
            canvas.save();
            canvas.drawBitmap(mStar, paddingLeft(), paddingTop(), null);
            canvas.restore();
        }
        if (mDrawTiny) {
            canvas.save();
            if (mDrawStar) {
                canvas.drawBitmap(mTiny, tinyPaddingLeft(), paddingTop(), null);
            } else {
                canvas.drawBitmap(mTiny, paddingLeft(), paddingTop(), null);
            }
            canvas.restore();
        }
        if (mDrawNote) {
            canvas.save();
            if (mDrawStar && mDrawTiny) {
                canvas.drawBitmap(mNote, notePaddingLeft(), paddingTop(), null);
            } else if (!mDrawStar && !mDrawTiny) {
                canvas.drawBitmap(mNote, paddingLeft(), paddingTop(), null);
            } else {
                canvas.drawBitmap(mNote, tinyPaddingLeft(), paddingTop(), null);
            }
            canvas.restore();
        }
    }

    private float tinyPaddingLeft() {
        return getContentWidth() * xPosTiny;
    }

    private float notePaddingLeft() {
        return getContentWidth() * xPosNote;
    }

    private float paddingLeft() {
        return getContentWidth() * xPos;
    }

    private float paddingTop() {
        return getContentHeight() * yPos;
    }

    /**
     * Size inside the padding; the overlay offsets scale this but are not shifted by the left or
     * top padding.
     */
    public int getContentWidth() {
        return getWidth() - getPaddingRight() - getPaddingLeft();
    }

    public int getContentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    /**
     * Each setData overload replaces all three overlay flags at once and repaints.
     */
    public void setData(boolean isTiny, boolean isStarred, boolean hasNote) {
        mDrawStar = isStarred;
        mDrawTiny = isTiny;
        mDrawNote = hasNote;
        invalidate();
    }

    public void setData(ContactInfo contactInfo) {
        mDrawStar = contactInfo.isStarred;
        mDrawTiny = contactInfo.isPseudo;
        mDrawNote = contactInfo.hasNotes;
        invalidate();
    }

    /**
     * Looks each flag up in the cache by number.
     */
    public void setData(ContactInfoCache cache, String number) {
        mDrawStar = cache.isStarred(number);
        mDrawTiny = cache.isPseudo(number);
        mDrawNote = cache.hasNotes(number);
        invalidate();
    }

    /**
     * Dropped while mBlockLayout is set, so the image setters below repaint without requesting a
     * new layout pass.
     */
    @Override
    public void requestLayout() {
        if (!mBlockLayout) {
            super.requestLayout();
        }
    }

    @Override
    public void setImageResource(int resId) {
        mBlockLayout = true;
        super.setImageResource(resId);
        mBlockLayout = false;
    }

    @Override
    public void setImageURI(Uri uri) {
        mBlockLayout = true;
        super.setImageURI(uri);
        mBlockLayout = false;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        mBlockLayout = true;
        super.setImageDrawable(drawable);
        mBlockLayout = false;
    }

}
