package com.sytedor.dialer.assist;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * What the phone offers for calling: how many SIM slots it has, which of them hold a ready SIM,
 * the phone type and the operator. Read again on every getInstance, so the state is current
 * (a SIM may be inserted or removed while the app runs). Needs no permission.
 */
public class TelephonyInfo {

    private static TelephonyInfo sInstance;

    private int mSlotCount = 1;
    private boolean[] mSimReady = new boolean[] { false };
    private int mPhoneType = TelephonyManager.PHONE_TYPE_NONE;
    private String mSimOperator;
    private String mNetworkOperator;

    private TelephonyInfo() {
    }

    public static synchronized TelephonyInfo getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TelephonyInfo();
        }
        sInstance.probe(context.getApplicationContext());
        return sInstance;
    }

    @SuppressWarnings("deprecation")
    private void probe(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            mSlotCount = 0;
            mSimReady = new boolean[0];
            return;
        }
        int slots;
        if (Build.VERSION.SDK_INT >= 30) {
            slots = tm.getActiveModemCount();
        } else if (Build.VERSION.SDK_INT >= 23) {
            slots = tm.getPhoneCount();
        } else {
            slots = 1;
        }
        boolean[] ready = new boolean[slots];
        for (int i = 0; i < slots; i++) {
            int state = Build.VERSION.SDK_INT >= 26 ? tm.getSimState(i) : tm.getSimState();
            ready[i] = state == TelephonyManager.SIM_STATE_READY;
        }
        mSlotCount = slots;
        mSimReady = ready;
        mPhoneType = tm.getPhoneType();
        mSimOperator = tm.getSimOperatorName();
        mNetworkOperator = tm.getNetworkOperatorName();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("TelephonyInfo{slots=").append(mSlotCount)
                .append(", dualSim=").append((mSlotCount > 1)).append(", ready=[");
        for (int i = 0; i < mSimReady.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(mSimReady[i]);
        }
        sb.append("], phoneType=").append(mPhoneType)
                .append(", simOperator=").append(mSimOperator)
                .append(", networkOperator=").append(mNetworkOperator).append('}');
        return sb.toString();
    }
}
