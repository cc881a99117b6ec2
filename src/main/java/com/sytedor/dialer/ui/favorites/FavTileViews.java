package com.sytedor.dialer.ui.favorites;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytedor.dialer.R;
import com.sytedor.dialer.utils.LoadFonts;

/**
 * Views of one row of R.layout.fav_tile_item: two contact tiles side by side. Each tile has a
 * photo and name (its primary action, which calls) and a small button that opens the contact (its
 * secondary action).
 */
public class FavTileViews {

    public final TextView name1;
    public final TextView name2;
    public final View primaryAction1;
    public final View PrimaryAction2;
    public final View secondaryAction1;
    public final View secondaryAction2;
    public final ImageView img1;
    public final ImageView img2;
    /** The whole second tile, hidden for a row with one contact. */
    private final View tile2;

    private FavTileViews(View view, int screenWidth) {
        name1 = (TextView) view.findViewById(R.id.fav_tile_name_1);
        name2 = (TextView) view.findViewById(R.id.fav_tile_name_2);
        primaryAction1 = view.findViewById(R.id.fav_tile_primary_1);
        PrimaryAction2 = view.findViewById(R.id.fav_tile_primary_2);
        secondaryAction1 = view.findViewById(R.id.fav_tile_secondary_1);
        secondaryAction2 = view.findViewById(R.id.fav_tile_secondary_2);
        img1 = (ImageView) view.findViewById(R.id.fav_tile_image_1);
        img2 = (ImageView) view.findViewById(R.id.fav_tile_image_2);
        tile2 = view.findViewById(R.id.fav_tile_2);

        // Two tiles share the screen width, and each photo is square.
        if (screenWidth > 0) {
            final int side = screenWidth / 2;
            setHeight(img1, side);
            setHeight(img2, side);
        }
        final LoadFonts fonts = LoadFonts.getInstance();
        if (fonts != null) {
            name1.setTypeface(fonts.getPrimary());
            name2.setTypeface(fonts.getPrimary());
        }
    }

    private static void setHeight(View v, int height) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp != null) {
            lp.height = height;
            v.setLayoutParams(lp);
        }
    }

    /**
     * @param isSingle whether the row starts with only the first tile shown
     * @param screenWidth width of the screen in pixels, which sizes the square photos
     */
    public static FavTileViews fromView(View view, boolean isSingle, int screenWidth) {
        FavTileViews views = new FavTileViews(view, screenWidth);
        views.refresh(isSingle);
        return views;
    }

    /**
     * Shows or hides the second tile. A hidden tile keeps its space, so the single tile stays half
     * wide like the others.
     */
    public void refresh(boolean isSingle) {
        tile2.setVisibility(isSingle ? View.INVISIBLE : View.VISIBLE);
    }
}
