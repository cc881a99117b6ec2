/*
 * Click handler for photo rows that opens KonotorPhotoViewActivity from the adapter's activity,
 * passing the full picture URL as the "kon_m" extra. When the full URL is blank, it passes the
 * thumbnail URL instead.
 */
package com.tordemex.konotor.chat;

import android.content.Intent;
import android.view.View;

import com.tordemex.konotor.KonotorPhotoViewActivity;

final class PhotoClickListener implements View.OnClickListener {
    private MessageListAdapter adapter;
    private final String pictureUrl;
    private final String thumbnailUrl;

    PhotoClickListener(MessageListAdapter messageListAdapter, String picUrl, String thumbUrl)
    {
        adapter = messageListAdapter;
        pictureUrl = picUrl;
        thumbnailUrl = thumbUrl;
    }

    @Override
    public final void onClick(View view)
    {
        final Intent tempIntent = new Intent(adapter.activity, KonotorPhotoViewActivity.class);
        tempIntent.addFlags(0x04000000);
        tempIntent.addFlags(0x10000000);
        // pictureUrl comes from the adapter already turned from null into "". Example: "" trims to
        // empty, so thumbnailUrl is sent instead.
        if( !pictureUrl.trim().isEmpty()){
            tempIntent.putExtra("kon_m", pictureUrl);
        } else {
            tempIntent.putExtra("kon_m", thumbnailUrl);
        }

        adapter.activity.startActivity(tempIntent);
    }
}
