/*
 * Wraps PopupMenu so that showing and dismissing go to a CustomPopupMenuHelper built from a list
 * of DexMenuItem entries. Clicks in that helper are forwarded to the listener given through
 * setOnMenuItemClickListener.
 */
package com.sytedor.customviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupMenu;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.sytedor.dialer.utils.DexMenuItem;

import java.util.ArrayList;

public class CustomPopUpMenu extends PopupMenu {

    private Context mContext;
    private CustomPopupMenuHelper mPopUp;
    private OnMenuItemClickListener mMenuItemClickListener;
    private OnDismissListener mDismissListener;
    private ArrayList<DexMenuItem> mCustomMenuItems;
    private LayoutInflater mLayoutInflater;

    public CustomPopUpMenu(Context context, View anchor, ArrayList<DexMenuItem> customMenuItems) {
        super(context, anchor);
        mContext = context;
        mCustomMenuItems = customMenuItems;
        mPopUp = new CustomPopupMenuHelper(mContext, anchor, mCustomMenuItems);
        // onItemClickListener is a field initializer, so it is already set when the helper
        // receives it here.
        mPopUp.setOnItemClickListener(onItemClickListener);
    }
    
    /**
     * Forwards straight to mMenuItemClickListener without a null check, so a listener must be set
     * before an item can be clicked.
     */
    CustomPopupMenuHelper.OnItemClickListener onItemClickListener = new CustomPopupMenuHelper.OnItemClickListener() {
        @Override
        public void onItemClick(DexMenuItem menuItem) {
            mMenuItemClickListener.onMenuItemClick(menuItem);
        }
    };
    
    @Override
    public void inflate(int menuRes) {
        super.inflate(menuRes);
    }

    @Override
    public void show() {
        mPopUp.show();
    }
    
    @Override
    public void dismiss() {
        mPopUp.dismiss();
    }
    
    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mMenuItemClickListener = listener;
    }

    /**
     * Kept here instead of passed to PopupMenu; only onCloseMenu calls it.
     */
    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        mDismissListener = listener;
    }

    /**
     * Returns false when no listener has been set.
     */
    public boolean onMenuItemSelected(MenuBuilder menu, DexMenuItem item) {
        return mMenuItemClickListener != null ?
                mMenuItemClickListener.onMenuItemClick(item)
                        : false;
    }
    
    public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
        if (mDismissListener != null) {
            mDismissListener.onDismiss(this);
        }
    }
    

    public interface OnMenuItemClickListener {
        public boolean onMenuItemClick(DexMenuItem item);
    }

}
