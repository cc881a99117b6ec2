package com.sytedor.dialer;

import android.app.Fragment;
import android.os.Bundle;

import com.sytedor.dialer.utils.LoadFonts;

/**
 * A simple extension of {@link android.app.Fragment Fragment} for
 * handling font changes.
 * <ul>
 * <li>always use #onFontInitialized(LoadFonts) for updating ui screen
 * scaling/typeface
 * </ul>
 * 
 */
public abstract class DialappBaseFragment extends Fragment {

    private int ID_Fonts = -1;

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        LoadFonts fonts = LoadFonts.getInstance();
        if (fonts != null) {
            // -1 means no font set has been applied yet. Otherwise the typeface is reapplied only
            // when the ID changes.
            if (ID_Fonts == -1 || ID_Fonts != fonts.ID) {
                setTypeFace(fonts);
                ID_Fonts = fonts.ID;
            }
        } else {
            ((DialerApplication) getActivity().getApplication()).initFonts();
        }
    }

    /**
     * notify changes in fonts
     *
     * @param fonts
     */
    public void onFontInitialized(final LoadFonts fonts) {
        // Exceptions from a subclass's setTypeFace are printed, not thrown. ID_Fonts then stays
        // unchanged, so the same fonts are tried again next time.
        try {
            if (ID_Fonts == -1 || ID_Fonts != fonts.ID) {
                setTypeFace(fonts);
                ID_Fonts = fonts.ID;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * override this
     *
     * @param fonts
     */
    protected void setTypeFace(final LoadFonts fonts) {
    }
}
