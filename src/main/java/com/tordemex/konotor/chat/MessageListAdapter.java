/*
 * Binds chat messages to list rows that are inflated from one of two layouts, left or right,
 * chosen by who sent the message. getItemViewType picks the layout from the sender alias. getView
 * fills a ViewHolder's widgets by message type: text, audio, photo or HTML, with a text fallback
 * for other types. Photo rows post a ThumbnailLoader through loadThumbnail and get a
 * PhotoClickListener; every row gets an AudioPlayListener on its play button. The pendingAliases
 * map is shared with every listener, and currentAlias is shared between getView and
 * getItemViewType.
 */
package com.tordemex.konotor.chat;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordemex.konotor.access.K;
import com.tordemex.konotor.asynctask.image.ImageCacheSettings;
import com.tordemex.konotor.asynctask.image.ImageLoader;
import com.tordemex.konotor.asynctask.AudioFileResolver;
import com.tordemex.konotor.common.KonotorPrefs;
import com.tordemex.konotor.common.KonotorUtil;
import com.tordemex.konotor.db.MessageDao;
import com.tordemex.konotor.audio.AudioPlayListener;
import com.tordemex.konotor.layout.MediaProgressBar;
import com.tordemex.konotor.model.Message;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class MessageListAdapter extends ArrayAdapter<Message>{

	private static String TAG = MessageListAdapter.class.getName();
	ImageLoader pictureImageLoader;
	private ImageLoader profileImageLoader;
	/**
	 * A message whose alias is a key here is shown as read. The same map is handed to every
	 * AudioPlayListener created in getView.
	 */
	private Map<String, String> pendingAliases = new HashMap<String, String>();
	Context context;
	/**
	 * Read in the constructor and read again lazily whenever it is still null, so rows bound
	 * before an alias exists pick it up later.
	 */
	private String currentAlias = null;
	private Drawable uploadDrawable = null;
	private Drawable tickDrawable = null;
	/**
	 * The two view types must stay 0 and 1, because getViewTypeCount reports 2 and the list
	 * expects type ids below that count.
	 */
	private int leftViewType = 0;
	private int rightViewType = 1;
	Activity activity;
	private MessageListAdapter(Context context, int resource) {
		super(context, resource);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override 
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Holder fields are filled only when a row is first inflated; a recycled row reuses its
		// holder from the tag.
		getCount();
		try {
			final Message item = getItem(position);	
			final LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			final String alias = item.getAlias();
			final String binaryUrl = item.getBinaryUrl();
			final String messageUserAlias = item.getMessageUserAlias(); 
			int messageType = item.getMessageType();
			final int uploadState = item.getUploadState();
			String messageDuration = KonotorUtil.formatDuration(item.getDurationInSecs());
			final long createdMillis = item.getCreatedMillis();
			boolean messageRead = item.isRead();
			final String hostConversationAlias = item.getHostConversationAlias();

			/**
			 * A message whose alias is held in pendingAliases counts as read.
			 */
			if(pendingAliases.containsKey(alias)){
				messageRead = true;
			}

			ViewHolder holder;
			if (convertView == null) {
				/**
				 * Creating the view
				 */

				// Create a new view, and setup the ViewHolder pattern
				holder = new ViewHolder();

				final int viewType = getItemViewType(position);

				 // The layout follows getItemViewType, so a recycled row passed in for a position
				 // always has the matching side's layout.
				 if(viewType == leftViewType){
					 convertView = inflater.inflate(K.layout.conv_child_row, parent, false);
				 } else if(viewType == rightViewType){
					 convertView = inflater.inflate(K.layout.conv_child_row_right, parent, false);
				 } else {
					 convertView = inflater.inflate(K.layout.conv_child_row, parent, false);
				 }

				holder.playButton = (ImageView) convertView
						.findViewById(K.id.message_play_bt);

				holder.messageText = (TextView) convertView
						.findViewById(K.id.messageText);
				
				holder.progressBar = (MediaProgressBar) convertView
						.findViewById(K.id.message_play_progress);
				
				// The progress bar needs this row's play button and the activity. They are set
				// again on reuse, below, so a recycled bar never points at stale values.
				holder.progressBar.playButton = holder.playButton;
				holder.progressBar.parentActivity = activity;

				holder.contactImage = (ImageView) convertView
						.findViewById(K.id.contactimage);

				holder.downloadingText = (TextView) convertView
						.findViewById(K.id.downloading_your_message);

				holder.downloadProgress = (ProgressBar) convertView
						.findViewById(K.id.download_progress);

				holder.userName = (TextView) convertView
						.findViewById(K.id.user_m_name);

				holder.durationText = (TextView) convertView
						.findViewById(K.id.message_m_duration);

				holder.timeText = (TextView) convertView
						.findViewById(K.id.message_m_time);
				
				holder.photoContainer =  (RelativeLayout) convertView
						.findViewById(K.id.photo_rel_container);
				
				holder.stickerContainer =  (RelativeLayout) convertView
						.findViewById(K.id.sticker_rel_container);
				
				
				holder.uploadStatus =  (ImageView) convertView
						.findViewById(K.id.upload_status);
				
				holder.photoImage = (ImageView)   convertView.findViewById(K.id.photo_imageview);

				convertView.setTag(holder);


			} else {
				/**
				 * Use previous view, by getting references to widgets from tag of a view
				 */
				holder = (ViewHolder) convertView.getTag();

				holder.progressBar.playButton = holder.playButton;
				holder.progressBar.parentActivity = activity;
				
			}		
			
			// Only the row whose alias equals the globally playing alias animates. Every other row
			// is stopped explicitly, because a recycled row may still be animating for an earlier
			// message.
			if(alias.equals(KonotorPrefs.playingAlias)){
				holder.progressBar.setThumbOffset(1);
				holder.progressBar.animateProgressBar();
			} else {
				holder.progressBar.stopProgressBar();
				holder.progressBar.setThumbOffset(9999);
			}

			String userName = KonotorPrefs.getContactName(context);

			/**
			 * Determine if name of message should be contact person or "You"
			 */

			if(currentAlias == null){
				 currentAlias = KonotorPrefs.getUserAlias(context);
			}
			// A sender other than the current user and other than "temp" is shown as the contact,
			// with no upload status. A null sender falls into the else branch and is shown as
			// "You".
			if (messageUserAlias != null && !messageUserAlias.equals(currentAlias) && !messageUserAlias.equals("temp")) {				
				if(userName!=null)
					holder.userName.setText(userName);

				holder.uploadStatus.setVisibility(View.GONE);
				
				// Without a stored contact image, the app's own launcher icon stands in as the
				// contact picture. Otherwise the image view is left as it is.
				if (!KonotorPrefs.hasContactImage(getContext())) {
					holder.contactImage.setImageDrawable(getContext()
							.getPackageManager().getApplicationIcon(
									getContext().getPackageName()));
				}
			} else {
				holder.uploadStatus.setVisibility(View.VISIBLE);
				holder.userName.setText("You");
			}
			
			// Any state other than 0 or 1 clears the drawable, so a recycled row shows no status
			// of another message.
			if(uploadState == 1){
				holder.uploadStatus.setImageDrawable(tickDrawable);
			} else if (uploadState == 0){
				holder.uploadStatus.setImageDrawable(uploadDrawable);
			} else {
				holder.uploadStatus.setImageDrawable(null);
			}

			/**
			 * Finally, sort out what is to be displayed
			 */

			final AudioFileResolver audioResolver = new AudioFileResolver(context, hostConversationAlias);
		    // The audio file is resolved for every type, because the play listener built at the
		    // end of the method takes it whatever the message type.
		    final File audioFile = audioResolver.getAudioFile(alias);

			boolean setTextMessage = false;
			boolean setAudioMessage = false;
			boolean setPhotoMessage = false;
			boolean setHtmlMessage = false;

			// Type codes: 1 text, 2 audio, 3 photo, 4 HTML. Any other value takes the final
			// fallback branch.
			setTextMessage = (messageType == 1);
			setAudioMessage = (messageType == 2);
			setPhotoMessage = (messageType == 3);
			setHtmlMessage = (messageType == 4);

			String httpUrlString = item.getBinaryUrl();
			
			// Both containers are hidden before branching so that a recycled photo row does not
			// keep its picture; only the photo branch shows its container again.
			holder.photoContainer.setVisibility(View.GONE);
			holder.stickerContainer.setVisibility(View.GONE);

			if(setTextMessage){

				holder.messageText.setVisibility(View.VISIBLE);
				holder.playButton.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.GONE);
				holder.timeText.setVisibility(View.VISIBLE);
				holder.durationText.setVisibility(View.GONE);

				final String databaseMessage = item.getText();
				
				// Registered on every bind so that long-pressing the text opens the activity's
				// context menu.
				activity.registerForContextMenu(holder.messageText);

				holder.messageText.setText(databaseMessage);
				// Standard web, email, phone and map links are added first. Then, if both
				// preferences exist, text matching the stored regex is linked with the stored
				// scheme prefixed to the match.
				Linkify.addLinks(holder.messageText,Linkify.ALL);

				// Without LinkMovementMethod the link spans are drawn but taps on them do nothing.
				holder.messageText.setMovementMethod(LinkMovementMethod.getInstance());
				
				/**
				 * Custom links check
				 */
				String regex = KonotorPrefs.getLinkRegex(context);
				String scheme = KonotorPrefs.getLinkScheme(context);
				if(regex != null && scheme != null){
					Linkify.addLinks(holder.messageText, Pattern.compile(regex), scheme);
				}

				holder.messageText.setVisibility(View.VISIBLE);
				holder.playButton.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.GONE);

			} else if(setHtmlMessage){

				holder.messageText.setVisibility(View.VISIBLE);
				holder.playButton.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.GONE);
				holder.timeText.setVisibility(View.VISIBLE);
				holder.durationText.setVisibility(View.GONE);

				final String databaseMessage = item.getText();
				
				activity.registerForContextMenu(holder.messageText);

				// Null text is parsed as an empty string, so Html.fromHtml always receives a
				// value.
				Spanned sp = Html.fromHtml(databaseMessage == null ? "" : databaseMessage);
				CharSequence subSeq = sp.subSequence(0, Math.max(sp.length() - 1, 0));
				holder.messageText.setText(sp);

				holder.messageText.setMovementMethod(LinkMovementMethod.getInstance());
				holder.messageText.setVisibility(View.VISIBLE);
				holder.playButton.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.GONE);

			} else if (setAudioMessage) {
				holder.messageText.setVisibility(View.GONE);
				holder.playButton.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.timeText.setVisibility(View.VISIBLE);
				holder.durationText.setVisibility(View.VISIBLE);

				holder.durationText.setText(messageDuration);
			} else if(setPhotoMessage){


				int messageHeight = 0;
				int messageWidth = 0;
				
				holder.timeText.setVisibility(View.VISIBLE);
				holder.messageText.setVisibility(View.GONE);
				holder.playButton.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.GONE);
				holder.durationText.setVisibility(View.GONE);
				holder.photoContainer.setVisibility(View.VISIBLE);

				// Spaces are escaped so the loader gets a usable URL, e.g. "my pic.jpg" becomes
				// "my%20pic.jpg". A null thumbnail URL stays null, but a null full URL becomes "",
				// which PhotoClickListener can trim without a null check.
				String mediaUrlM = item.getPicThumbUrl() == null ? null : item.getPicThumbUrl().replace(" ", "%20");
				messageHeight = item.getPicHeight();
				messageWidth = item.getPicWidth();
				
				String mediaUrlL = item.getPicUrl() == null ? "" : item.getPicUrl().replace(" ", "%20");
				
				int l_height = item.getPicHeight();
				int l_width = item.getPicWidth();
				
				// Both checks read the same picture height and width. So the thumbnail is
				// preferred when it is non-blank, the full picture is the second choice, and a
				// zero dimension skips both and shows the message text instead.
				if(messageHeight != 0 && messageWidth !=0 && mediaUrlM != null && !mediaUrlM.trim().isEmpty()){
					loadThumbnail(mediaUrlM, holder.photoImage);
				} else if(l_height != 0 && l_width !=0 && mediaUrlL != null && !mediaUrlL.trim().isEmpty()){
					loadThumbnail(mediaUrlL, holder.photoImage);
				} else {
					
					holder.photoContainer.setVisibility(View.GONE);
					holder.messageText.setVisibility(View.VISIBLE);
					holder.messageText.setText(item.getText());
				}
				
				// Set even when the image falls back to text, with the escaped full and thumbnail
				// URLs.
				holder.photoImage.setOnClickListener(new PhotoClickListener(this, mediaUrlL, mediaUrlM));

			} else {

				// Unknown message type: show its text, or ask for an app upgrade
				holder.messageText.setVisibility(View.VISIBLE);
				holder.playButton.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.GONE);
				holder.timeText.setVisibility(View.VISIBLE);
				holder.durationText.setVisibility(View.GONE);

				String databaseMessage = item.getText();
				// Null or empty text of an unknown type is replaced with the upgrade notice, so
				// the row is never blank.
				if(databaseMessage == null || databaseMessage.isEmpty()){
					databaseMessage = "Message cannot be displayed. Please upgrade your app to view this message";
				}

				activity.registerForContextMenu(holder.messageText);

				holder.messageText.setText(databaseMessage);
				Linkify.addLinks(holder.messageText,Linkify.ALL);

				/**
				 * Custom links check
				 */
				String regex = KonotorPrefs.getLinkRegex(context);
				String scheme = KonotorPrefs.getLinkScheme(context);
				if(regex != null && scheme != null){
					Linkify.addLinks(holder.messageText, Pattern.compile(regex), scheme);
				}

				holder.messageText.setMovementMethod(LinkMovementMethod.getInstance());
				holder.messageText.setVisibility(View.VISIBLE);
				holder.playButton.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.GONE);
			}

			// Runs after the type branches and overrides their timeText visibility: a creation
			// time of 100 ms or less hides the time entirely.
			if (createdMillis > 100) {
				holder.timeText.setText(KonotorUtil.formatTime(createdMillis));
				holder.timeText.setVisibility(View.VISIBLE);
			} else {
				holder.timeText.setVisibility(View.GONE);
			}

			convertView.setBackgroundResource(K.color.message_read);

			// A fresh listener is built on every bind so that it carries this row's message, file
			// and views rather than those of a message the row showed before recycling.
			final AudioPlayListener playListener = new AudioPlayListener(audioFile,
					holder.progressBar, context,hostConversationAlias,
					alias, binaryUrl,activity,
					holder.downloadingText, holder.downloadProgress,MessageListAdapter.this,convertView,item,pendingAliases);

			// messageRead already includes the pendingAliases override computed at the start of
			// getView.
			playListener.setRead(messageRead);

			holder.playButton.setOnClickListener(playListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	
	/**
	 * The ThumbnailLoader is posted to the UI thread; when getView is already on that thread,
	 * runOnUiThread runs it at once.
	 */
	private void loadThumbnail(String uri,ImageView view){
		activity.runOnUiThread(new ThumbnailLoader(this, view, uri));
	}

	

	/**
	 * Both image loaders share one cache settings builder, named "k_cache" and sized at 10% of the
	 * memory cache. They differ in image size and placeholder drawable.
	 */
	public MessageListAdapter(Context context, int resource,
			List<Message> objects, Activity parentActivity) {
		super(context, resource, objects);
		this.context = context;
		this.activity = parentActivity;
		currentAlias = KonotorPrefs.getUserAlias(context);


		Context appContext = context.getApplicationContext();
		ImageCacheSettings.Builder builder = new ImageCacheSettings.Builder(appContext, "k_cache");
		builder.setMemCacheSizePercent(appContext, 0.1f);

		profileImageLoader = new ImageLoader(appContext, 256);
		profileImageLoader.setLoadingImage(K.drawable.placeholder_profile);
		profileImageLoader.addImageCache(builder);

		pictureImageLoader = new ImageLoader(appContext, 300);
		pictureImageLoader.addImageCache(builder);
		pictureImageLoader.setLoadingImage(K.drawable.content_picture);

		Resources resources = context.getResources();
		
		// The tick and upload drawables are loaded once here and reused by every row for upload
		// states 1 and 0.
		tickDrawable = resources.getDrawable(K.drawable.tick);
		uploadDrawable = resources.getDrawable(K.drawable.upload);

	}

	

	/**
	 * Holds the child views of a message row. It is stored on the row with
	 * setTag() and read back with getTag() when the row is recycled.
	 */
	final class ViewHolder {
		public ImageView playButton = null;
		public TextView messageText = null;
		public TextView userName = null;
		public TextView durationText = null;
		public TextView timeText = null;
		public MediaProgressBar progressBar = null;
		public ImageView contactImage = null;
		public ImageView photoImage = null;
		public RelativeLayout photoContainer = null;
		public RelativeLayout stickerContainer = null;
		public ImageView uploadStatus = null;

		private ImageButton buttonOne;
		private ImageButton buttonTwo;

		public TextView downloadingText;
		public ProgressBar downloadProgress;

		private MessageListAdapter adapter;
	}
	
	/**
	 * Replaces the list contents with every message from MessageDao. Each add notifies the list by
	 * default, so observers see the refresh as it happens.
	 */
	public final void reloadMessages(){
		MessageDao dao = new MessageDao(context);
		List<Message> messages = dao.getMessages();
		clear();
		for(Message message:messages){
			add(message);
		}
	}
	
	@Override
	public int getItemViewType(int position) {
		
		
		// A null sender counts as "". Example: with current alias "abc", a null sender becomes "",
		// which differs from "abc" and is not "temp", so the message goes right.
		Message msg = getItem(position);
		String sentByAlias = msg.getMessageUserAlias();
		if(sentByAlias==null)
			sentByAlias = "";
			

		if(currentAlias == null){
			 currentAlias = KonotorPrefs.getUserAlias(context);
		}
		
		// "support" messages always go right. Other senders go right when they differ from the
		// current user and are not "temp"; the current user and "temp" go left.
		if(sentByAlias!=null && sentByAlias.equals("support")){
			return rightViewType;
		} else if(currentAlias !=null && !currentAlias.equals(sentByAlias) && !sentByAlias.equals("temp")){
			return rightViewType;
		} else {
			return leftViewType;
		}
	}

}
