/*
 * Turns an incoming message intent into a status-bar notification and then broadcasts
 * "com.tordemex.konotor.message.received". handleMessage is the public entry: it calls
 * showNotification, which reads the message fields from the intent extras and drops a marketing
 * message whose id is already stored. It then saves the message through MessageDao unless
 * konotor_no_save is "true", picks the activity to open, posts the notification, and records
 * marketing delivery in KonotorPrefs. handleMarketingMessage repeats those steps with the
 * broadcast folded in. Every call creates its own MessageDao.
 */
package com.tordemex.konotor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.media.RingtoneManager;
import android.text.Html;
import android.text.Spanned;

import com.tordemex.konotor.access.K;
import com.tordemex.konotor.common.KonotorPrefs;
import com.tordemex.konotor.common.KonotorUtil;
import com.tordemex.konotor.db.MessageDao;
import com.tordemex.konotor.model.MarketingMessageStatus;
import com.tordemex.konotor.model.Message;

public class NotificationHelper
  {
    private static int FLAG_ONE = 1 ; 
    private static int FLAG_TWO = 2 ; 
    private static int FLAG_THREE = 3 ; 
    private static String TAG = NotificationHelper.class.getName();
    
    /**
     * Handle the normal message received message. Maybe it will save the message to Konotor DB or otherwise
     * @param intent
     * @param notificationManager
     * @param context
     */
    public static void  handleMessage(Intent intent,NotificationManager notificationManager,Context context)
    {
        // Runs before the broadcast. A duplicate marketing id makes showNotification return early,
        // and the broadcast still goes out. An exception thrown inside it, for example from a
        // missing kon_created_mill, escapes and skips the broadcast.
        showNotification(context, intent, notificationManager);

        //Broadcast that a message was received
      try
      {
        // Listeners get an empty conversationid with reload true; any failure while sending is
        // logged and swallowed so it never reaches the caller.
        Intent i = new Intent();
        i.setAction("com.tordemex.konotor.message.received");
        i.putExtra("conversationid", "");
        i.putExtra("reload", true);
        context.sendBroadcast(i);

      }catch(Exception e)
      {
        KonotorUtil.logException(e);
      }
        
    }
    
    /**
     * Returns the empty literal that handleMarketingMessage stores in kon_c_s and kon_r_n.
     */
    private static String getEmptyString()
    {
        String mtString = "";
        return mtString;
    }
    
    /**
     * Handling marketing messages, maybe save them if they are not already saved
     * @param intent
     * @param notificationManager
     * @param context
     */
    private static void handleMarketingMessage(Intent intent,NotificationManager notificationManager,Context context)
    {
        String conversationAlias = intent.getStringExtra("kon_c");      
        
        Intent messageActivity = new Intent(context, KonotorFeedbackActivity.class);
        // A unique action per call makes each intent differ under Intent.filterEquals, which
        // ignores extras. As a result, PendingIntent.getActivity with request code 0 does not hand
        // back an earlier PendingIntent carrying old extras.
        messageActivity.setAction(String.valueOf(System.nanoTime()));
    
        String contentTitle = intent.getStringExtra("kon_m_he");
        CharSequence contentText = intent.getStringExtra("kon_m_bo");
        String userAlias = intent.getStringExtra("kon_message_userid");
        String sMessageType =  intent.getStringExtra("kon_message_type");
        // A missing type becomes -1, so the type-4 HTML handling below is skipped; non-numeric
        // text makes Integer.valueOf throw NumberFormatException.
        sMessageType = (sMessageType == null ? "-1" : sMessageType);
        Integer messageType = Integer.valueOf(sMessageType);
        String kon_m_text = intent.getStringExtra("kon_m_text");
        String messageAlias = intent.getStringExtra("kon_m");           
        boolean bNoMessageSave = false;
        String sKonotor_no_save = intent.getStringExtra("konotor_no_save");
        // Boolean.valueOf is true only for "true" in any letter case; null or anything else means
        // the message is saved.
        bNoMessageSave = Boolean.valueOf(sKonotor_no_save);
        String sCreateMillis = intent.getStringExtra("kon_created_mill");
        // kon_created_mill is required: null or non-numeric text throws NumberFormatException and
        // nothing below runs.
        Long createMillis   = Long.valueOf(sCreateMillis);
        String sMarketingId = intent.getStringExtra("kon_message_marketingid");
        // Without a marketing id the value stays -1. That turns off the duplicate check, the id
        // suffix and delivery marking, since each of them tests marketingId > 0.
        long marketingId = -1;
        if(sMarketingId!= null)
          marketingId = Long.valueOf(sMarketingId);
        
        // The labelled block lets a duplicate break out to the broadcast at the end instead of
        // returning, which is the control-flow difference from showNotification.
        notify:
        {
        //A marketing ID that is already stored marks a duplicate message
        if(marketingId > 0 ){
          MessageDao msgDao = new MessageDao(context);
          Message message = msgDao.findByMarketingId(marketingId);
          if(message != null)
          {
            break notify; //Ignore duplicate marketing messages
          }else{
            // Only a marketing id not found in the store reaches here. These extras go to the
            // feedback activity unless the launch intent replaces it below.
            messageActivity.putExtra("kon_clicked", "true");
            messageActivity.putExtra("konotor_marketing_id", marketingId);
          }
        }
        
        // Saved before the notification is built, with upload state 1; the stored marketing id is
        // -1 when none was sent.
        if(bNoMessageSave == false){
            //Save the message
            Message m = new Message.Builder()
                                    .alias(messageAlias)
                                    .hostConversationAlias(conversationAlias)
                                    .messageType(Integer.valueOf(messageType))
                                    .messageUserAlias(userAlias)
                                    .createdMillis(createMillis)
                                    .text(kon_m_text)
                                    .uploadState(1)
                                    .marketingId(marketingId)
                                    .build();
            MessageDao msgDao = new MessageDao(context);
            msgDao.save(m);
          }
        
        //Start the main application activity
        if(bNoMessageSave == true){
          // With saving turned off, the app's own launch intent replaces the feedback activity
          // intent, taking with it the nanoTime action and any marketing extras set above. If the
          // package has no launch activity, the feedback intent stays.
          String appPackageName = context.getPackageName();
          Intent launchIntent =  context.getPackageManager().getLaunchIntentForPackage(appPackageName);
          if(launchIntent != null){
            String className = launchIntent.getComponent().getClassName();
            messageActivity = launchIntent;
          }
          //Otherwise default to feedback activity
        }
        
        // Resources for icons

        int icon = K.drawable.chat;
        
        // The app icon replaces the bundled chat drawable only when the preference allows it; any
        // lookup failure keeps the chat drawable.
        if (!KonotorPrefs.useDefaultChatIcon(context)) {
            try {
                
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(), 0);
                
                icon = ai.icon;
            } catch (Exception ignored) {

            }

        }

        long when = System.currentTimeMillis();
        Notification notification = new Notification(icon, null, when);
        // setFlags replaces any flags already on the chosen intent, leaving CLEAR_TOP as the only
        // one.
        messageActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Conversation extras are added only when the message was saved, the case in which the
        // feedback activity is certain to be the target.
        if(bNoMessageSave == false){
            messageActivity.putExtra("kon_c",conversationAlias);
            messageActivity.putExtra("kon_c_s",getEmptyString());
            messageActivity.putExtra("kon_r_n", getEmptyString());
        }
        // FLAG_ONE_SHOT lets the PendingIntent fire once, on the first tap.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0 ,messageActivity, PendingIntent.FLAG_ONE_SHOT);
        
        // Type 4 text is rendered from HTML and its last character dropped. Math.max keeps the end
        // at 0 for empty output, so rendered length 5 gives subSequence(0, 4) and length 0 gives
        // subSequence(0, 0).
        if (contentText != null && messageType == 4) {

            Spanned spanContentText = Html.fromHtml(contentText.toString());
            contentText = spanContentText.subSequence(0, Math.max(0, spanContentText.length()-1));
        }

        notification = new Notification.Builder(context).setSmallIcon(icon).setWhen(when).setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).build();
        // Assigning rather than OR-ing replaces the builder's flags, leaving auto-cancel so a tap
        // dismisses the notification.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        
        if(KonotorPrefs.isSoundDisabled(context) == false ){
          notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
        
        // With conversation "abc" and marketing id 42 the key is "abc_42" rather than "abc", so a
        // marketing message gets an id computed apart from the conversation's ordinary messages.
        int notificationId = 0 ;
        if(marketingId > 0 ){
          notificationId = KonotorUtil.getNotificationId(conversationAlias+"_"+marketingId);
        }else{
          notificationId = KonotorUtil.getNotificationId(conversationAlias);
        }
        notificationManager.notify(notificationId, notification);      
        KonotorUtil.onNotificationShown(context); 
        
        if(marketingId > 0){
            // Delivery is recorded only after the notification has been posted.
            markAsDelivered(context, marketingId);
        }
        }
            
        //Broadcast that a message was received
      try
      {
        // Reached both after a posted notification and after a duplicate breaks out of notify;
        // send failures are logged, not thrown.
        Intent i = new Intent();
        i.setAction("com.tordemex.konotor.message.received");
        i.putExtra("conversationid", "");
        i.putExtra("reload", true);
        context.sendBroadcast(i);

      }catch(Exception e)
      {
        KonotorUtil.logException(e);
      }

    }
    
    /**
     * Show message received on notification and save the message into the Konotor DB
     * @param context
     * @param intent
     * @param notificationManager
     */
    private static void showNotification(Context context,Intent intent,NotificationManager notificationManager)
    {

        //Get the intent
        String conversationAlias = intent.getStringExtra("kon_c");      
        
        // The target defaults to the feedback activity; as in handleMarketingMessage, the nanoTime
        // action keeps each PendingIntent distinct.
        Intent messageActivity = new Intent(context, KonotorFeedbackActivity.class);
        messageActivity.setAction(String.valueOf(System.nanoTime()));
    
        String contentTitle = intent.getStringExtra("kon_m_he");
        CharSequence contentText = intent.getStringExtra("kon_m_bo");
        String userAlias = intent.getStringExtra("kon_message_userid");
        String sMessageType =  intent.getStringExtra("kon_message_type");
        sMessageType = (sMessageType == null ? "-1" : sMessageType);
        Integer messageType = Integer.valueOf(sMessageType);
        String kon_m_text = intent.getStringExtra("kon_m_text");
        String messageAlias = intent.getStringExtra("kon_m");           
        boolean bNoMessageSave = false;
        String sKonotor_no_save = intent.getStringExtra("konotor_no_save");
        bNoMessageSave = Boolean.valueOf(sKonotor_no_save);
        String sCreateMillis = intent.getStringExtra("kon_created_mill");
        // Throws NumberFormatException when this extra is missing, which aborts handleMessage
        // before its broadcast.
        Long createMillis   = Long.valueOf(sCreateMillis);
        String sMarketingId = intent.getStringExtra("kon_message_marketingid");
        long marketingId = -1;
        if(sMarketingId!= null)
          marketingId = Long.valueOf(sMarketingId);
        
        //A marketing ID that is already stored marks a duplicate message
        if(marketingId > 0 ){
          MessageDao msgDao = new MessageDao(context);
          Message message = msgDao.findByMarketingId(marketingId);
          if(message != null)
          {
            // Returning here skips saving, posting and delivery marking, but handleMessage still
            // sends its broadcast.
            return; //Ignore duplicate marketing messages
          }else{
            messageActivity.putExtra("kon_clicked", "true");
            messageActivity.putExtra("konotor_marketing_id", marketingId);
          }
        }
        
        if(bNoMessageSave == false){
            //Save the message
            Message m = new Message.Builder()
                                    .alias(messageAlias)
                                    .hostConversationAlias(conversationAlias)
                                    .messageType(Integer.valueOf(messageType))
                                    .messageUserAlias(userAlias)
                                    .createdMillis(createMillis)
                                    .text(kon_m_text)
                                    .uploadState(1)
                                    .marketingId(marketingId)
                                    .build();
            MessageDao msgDao = new MessageDao(context);
            msgDao.save(m);
          }
        
        //Start the main application activity
        if(bNoMessageSave == true){
          // Same substitution as in handleMarketingMessage: the marketing extras set at the
          // duplicate check do not survive when a launch intent exists.
          String appPackageName = context.getPackageName();
          Intent launchIntent =  context.getPackageManager().getLaunchIntentForPackage(appPackageName);
          if(launchIntent != null){
            String className = launchIntent.getComponent().getClassName();
            messageActivity = launchIntent;
          }
          //Otherwise default to feedback activity
        }
        
        // Resources for icons

        int icon = K.drawable.chat;
        
        if (!KonotorPrefs.useDefaultChatIcon(context)) {
            try {
                
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(), 0);
                
                icon = ai.icon;
            } catch (Exception ignored) {

            }

        }

        long when = System.currentTimeMillis();
        Notification notification = new Notification(icon, null, when);
        messageActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if(bNoMessageSave == false){
            messageActivity.putExtra("kon_c",conversationAlias);
            // These empty literals match the getEmptyString values used by handleMarketingMessage.
            messageActivity.putExtra("kon_c_s","");
            messageActivity.putExtra("kon_r_n", "");
        }
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0 ,messageActivity, PendingIntent.FLAG_ONE_SHOT);
        
        if (contentText != null && messageType == 4) {

            Spanned spanContentText = Html.fromHtml(contentText.toString());
            contentText = spanContentText.subSequence(0, Math.max(0, spanContentText.length()-1));
        }

        notification = new Notification.Builder(context).setSmallIcon(icon).setWhen(when).setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        
        if(KonotorPrefs.isSoundDisabled(context) == false ){
          notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
        
        int notificationId = 0 ;
        if(marketingId > 0 ){
          notificationId = KonotorUtil.getNotificationId(conversationAlias+"_"+marketingId);
        }else{
          notificationId = KonotorUtil.getNotificationId(conversationAlias);
        }
        notificationManager.notify(notificationId, notification);      
        KonotorUtil.onNotificationShown(context); 
        
        //Mark the marketing message as delivered
        if(marketingId > 0){
        // Delivery status is written inline with the same builder as markAsDelivered; a failure is
        // logged so the already-posted notification stands.
        try {
            MarketingMessageStatus marketingMessageStatus = new MarketingMessageStatus.Builder().delivered(1)
                                                                                         .marketingId(marketingId)
                                                                                         .build();
                  
            KonotorPrefs.updateMarketingMessageStatus(context, marketingMessageStatus);
        } catch (Exception e) {
         KonotorUtil.logException(e);
        }
        }

      
    }
    
    /**
     * Records marketingId as delivered (delivered = 1) in KonotorPrefs, logging instead of
     * throwing on any failure so callers continue to their broadcast.
     */
    private static void markAsDelivered(Context context, long marketingId)
    {
        try {
            KonotorPrefs.updateMarketingMessageStatus(context,
                    new MarketingMessageStatus.Builder().delivered(1).marketingId(marketingId).build());
        } catch (Exception e) {
         KonotorUtil.logException(e);
        }
    }
    
}
