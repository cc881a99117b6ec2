/*
 * Shows a contact's phone numbers in a small popup that grows out of the on-screen rectangle it
 * was launched from. Callers build the launch intent with getLaunchIntent, which puts the contact
 * Uri in the "data" extra and the origin rectangle in the source bounds. onCreate reads both, runs
 * the grow animation, then loads the contact through onCacheChanged. onCacheChanged is also the
 * contact cache listener callback: it reloads the person and rebinds the views, or closes the
 * popup when the Uri no longer yields a person. Tapping a number row calls it, its secondary
 * action sends a message, and the header opens the full contact; each of these ends the activity.
 */
package com.sytedor.dialer.ui.subfeature;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sytedor.adapter.DexBaseAdapter;
import com.sytedor.contactInfoCache.BaseContactInfoCache;
import com.sytedor.contactphotomanager.ContactPhotoManager;
import com.sytedor.dialer.R;
import com.sytedor.dialer.assist.ContactInfoCache;
import com.sytedor.dialer.assist.IntentHelper;
import com.sytedor.dialer.ui.viewholders.NumberViews;
import com.sytedor.dialer.utils.Person;
import com.sytedor.dialer.utils.StringUtil;
import com.sytedor.fridaybase.ui.BaseActivityIcsAbove;

import java.util.ArrayList;

public class QCBDialogActivity extends BaseActivityIcsAbove implements View.OnClickListener,
		BaseContactInfoCache.ContactCacheListener {
	
	/**
	 * Origin rectangle from the intent's source bounds; its centre becomes the animation pivot, so
	 * the launch intent must carry source bounds.
	 */
	Rect mRect;
	/**
	 * Contact loaded from mUri; null until onCacheChanged succeeds, and read by bindData and by
	 * the header click.
	 */
	Person mPerson;
	Uri mUri;
	ContactInfoCache mContactInfoCache;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qcbdialog);
		mUri = getIntent().getParcelableExtra("data");
		mRect =  getIntent().getSourceBounds();
		animate();
		mContactInfoCache = ContactInfoCache.getInstance(mContext);
		// Called directly once so the views are bound on first show, through the same path later
		// cache changes take.
		onCacheChanged();
	}
	
	
	private void animate() {
		View anim = findViewById(R.id.main) ;
		// Collapse instantly (duration 0) to zero size and full transparency before the pivot
		// moves, so the next animation starts from nothing.
		anim.animate()
		.scaleX(0)
		.scaleY(0)
		.alpha(0)
		.setDuration(0)
		.start();
		// Pivot at the centre of the source rectangle: bounds (100,200)-(300,260) give pivot
		// (200,230), so the popup seems to grow out of the tapped view.
		anim.setPivotX(mRect.exactCenterX());
		anim.setPivotY(mRect.exactCenterY());
		anim.animate()
		.scaleX(1)
		.scaleY(1)
		.alpha(1)
		.setDuration(300)
		.setInterpolator(new DecelerateInterpolator())
		.start();

	}
	
	private void bindData() {
		// Without a person only the header click listener below is set.
		if(mPerson != null) {
			ImageView image = (ImageView) findViewById(R.id.contact_background);
			ListView list = (ListView)findViewById(R.id.list);
			list.setVerticalScrollBarEnabled(false);
			list.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			list.setFastScrollEnabled(false);

			TextView text = (TextView) findViewById(R.id.header_text);
			text.setText(mPerson.name);
			Uri uri = mPerson.getDisplayPhotoUri();
			if (uri != null) {
				ContactPhotoManager.getInstance(mContext).loadPhoto(image, uri, true, false);
			}
			list.setAdapter(new NumberAdapter(mContext, mPerson.numbers));
		}
		findViewById(R.id.main_action_push_layer).setOnClickListener(this);
	}

	public static Intent getLaunchIntent(Context context, View view, Uri uri) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		Rect rect = new Rect();
		rect.left = (int) (location[0] * 1f + 0.5f);
		rect.top = (int) (location[1] * 1f + 0.5f);
		rect.right = (int) ((location[0] + view.getWidth()) * 1f + 0.5f);
		rect.bottom = (int) ((location[1] + view.getHeight()) * 1f + 0.5f);
		// getGlobalVisibleRect fills rect with the part of the view visible on screen, and that
		// rectangle is what the intent carries.
		view.getGlobalVisibleRect(rect);
		return getLaunchIntent(context, rect, uri);
	}

	public static Intent getLaunchIntent(final Context context, Rect rect, Uri uri) {
		Intent intent = new Intent(context, QCBDialogActivity.class);
		// With CLEAR_TOP, an instance already in the task has the activities above it cleared
		// instead of a second one being stacked.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setSourceBounds(rect);
		intent.putExtra("data", uri);
		return intent;
	}
	
	@Override
	protected void onStart() {
		mContactInfoCache.start();
		super.onStart();
	}

	@Override
	protected void onStop() {
		mContactInfoCache.stop();
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_action_push_layer:
			// Any failure to start the contact screen is ignored; the popup still closes below.
			try { startActivity(IntentHelper.viewContact(mPerson.contact_id,null));
			} catch (Exception e) { }
			break;
		}
		finish();
	}

	@Override
	public void onCacheChanged() {
		// Null means the Uri no longer resolves to a person, so the popup closes instead of
		// binding.
		mPerson = Person.getFromUri(getContentResolver(), mUri);
		if(mPerson == null)
			finish();
		else
		bindData();
	}
	
	class NumberAdapter extends DexBaseAdapter {
		
		public NumberAdapter(Context context, ArrayList<Person.PhoneNumber> numbers) {
			super(context);
			mNumbers = numbers;
		}

		private ArrayList<Person.PhoneNumber> mNumbers;
		
		/**
		 * Returns early when the new list equals the current one; otherwise the old list is
		 * cleared and replaced, and the list view is told the data changed, or is invalidated when
		 * the new list is null.
		 */
		public void changeData(ArrayList<Person.PhoneNumber> numbers) {
			if (numbers != null && numbers.equals(mNumbers)) {
				return;
			}

			if (mNumbers != null) {
				mNumbers.clear();
			}
			mNumbers = numbers;

			if (numbers != null) {
			notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}

		@Override
		public int getCount() {
			return mNumbers == null ? 0 : mNumbers.size();
		}

		@Override
		public Person.PhoneNumber getItem(int position) {
			return mNumbers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}
		
		@Override
		public boolean showScroller(int position) {
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Listeners are attached only when a row is inflated; the row position lives in the
			// secondary view's tag, refreshed on every bind below, so recycled rows act on their
			// current number.
			if (convertView == null) {
				view = LayoutInflater.from(mContext).inflate(R.layout.listitem_qcbnumber, parent, false);
				NumberViews views = NumberViews.fromView(view);
				views.primaryActionView.setOnClickListener(mClick);
				views.secondaryActionView.setOnClickListener(mSecondClick);
				view.setTag(views);
			}
			
			NumberViews holder = (NumberViews) view.getTag();

			final Person.PhoneNumber data = mNumbers.get(position);
			holder.secondaryActionView.setTag(position);
			
			holder.name.setText(StringUtil.getDisplayNumber(data.number));
			// The number view shows the type label, such as a standard phone type or the custom
			// label, while the name view shows the formatted number.
			holder.number.setText(getTypeLabel(mContext, data.label_type, data.customLabel));
			return view;
		}
		
		public String getTypeLabel(Context context, int type, String label) {
			CharSequence ret = ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(), type, label);
			return (String)ret;
		}
		
		View.OnClickListener mClick = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The row position comes from the tag of the descendant with id secondaryaction,
				// set in getView.
				Person.PhoneNumber num = getItem((Integer) v.findViewById(R.id.secondaryaction).getTag()); 
				startActivity(IntentHelper.call(mContext, num.number));
				finish();
				
			}
		};
		
		View.OnClickListener mSecondClick = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Person.PhoneNumber num = getItem((Integer) v.getTag()); 
				
				startActivity(IntentHelper.message(mContext, num.number));
				finish();
				
			}
		};
	}
}
