/*
 * Builds and runs a dialog for writing a note tied to a phone number, either adding a new note or
 * editing an existing DappNote. The number comes from the constructor, from a picked autocomplete
 * suggestion, or from a contact returned by the pick activity, which the host must route back
 * through handleActivtyResult. getDialog inflates the layout once and registers this object as the
 * click, editor-action and text listener, so every callback works on the same cached dialog and
 * fields. save and restore carry the note, number, flag and dialog state across recreation, and
 * destroy releases the suggestion adapter and text listener.
 */
package com.sytedor.dialer.ui.assist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytedor.dialer.R;
import com.sytedor.dialer.assist.DappNote;
import com.sytedor.dialer.assist.NotesHelper;
import com.sytedor.dialer.interfaces.INoteInterface;
import com.sytedor.dialer.ui.SearchActivity;
import com.sytedor.dialer.ui.favorites.PhoneBookItem;
import com.sytedor.dialer.utils.LoadFonts;
import com.sytedor.dialer.constants.DialerConstants;

public class AddNoteDialogBuilder implements View.OnClickListener, TextView.OnEditorActionListener, TextWatcher {

	private Context mContext;
	/**
	 * True only when the builder was given neither a number nor a note; it decides whether the
	 * contact-choosing row is shown.
	 */
	private boolean mIsNameChangeable;
	private DappNote mNote;
	private String mNumber;
	private Dialog mDialog;
	private PhoneListAdaptor mAdapter;
	
	/**
	 * A non-null note always turns the flag off, so (ctx, null, null) gives true while (ctx, null,
	 * note) and (ctx, "5551234", null) give false.
	 */
	public AddNoteDialogBuilder(Context context,String numberIn,DappNote note) {
		mContext = context;
		mIsNameChangeable = (numberIn == null);
		mNote = note;
		if(mNote != null) mIsNameChangeable = false;
		mNumber = numberIn;
	}
	
	
	/**
	 * Keys here must match those read in restore; when no dialog exists yet a null bundle is
	 * stored, which makes restore skip rebuilding it.
	 */
	public void save(Bundle b){
		b.putSerializable("andnote", mNote);
		b.putString("andnumber", mNumber);
		b.putBoolean("andboolr", mIsNameChangeable);
		b.putBundle("anddlog", mDialog != null ? mDialog.onSaveInstanceState() : null);
	}
	
	/**
	 * Fields are restored before getDialog runs because getDialog reads the note and flag to
	 * choose the layout; without saved dialog state the dialog stays unbuilt until getDialog is
	 * called.
	 */
	public void restore(Bundle b){
		mNote = (DappNote) b.getSerializable("andnote");
		mNumber =b.getString("andnumber",null);
		mIsNameChangeable =b.getBoolean("andboolr",false);
		Bundle dlog = b.getBundle("anddlog");
		if(dlog != null){
			mDialog = getDialog();
			mDialog.onRestoreInstanceState(dlog);
		}
	}
	
	private boolean isEditMode(){
		return (mNote != null);
	}
	
	/**
	 * Built lazily and cached, so field changes after the first call do not alter an already built
	 * layout.
	 */
	public Dialog getDialog(){
		if(mDialog == null){
			mDialog = new Dialog(mContext);
			mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View v = LayoutInflater.from(mContext).inflate(R.layout.layout_add_note, null, false);
			v.findViewById(R.id.name_container).setVisibility(mIsNameChangeable && !isEditMode() ? View.VISIBLE : View.GONE);
			if(isEditMode()){
				EditText tv = ((EditText)v.findViewById(R.id.note));
				tv.setText(mNote.note);
				// Puts the cursor after the existing text; skipped for a null note text, whose
				// length would throw.
				if(mNote.note != null) tv.setSelection(mNote.note.length());
			}
			((TextView)v.findViewById(R.id.note)).setOnEditorActionListener(this);
			((TextView)v.findViewById(R.id.note)).addTextChangedListener(this);
			v.findViewById(R.id.action_pick).setOnClickListener(this);
			v.findViewById(R.id.action_done).setOnClickListener(this);
			// Starts disabled unless an edited note already has non-blank text. onTextChanged
			// enables it once the note has non-blank text.
			v.findViewById(R.id.action_done).setEnabled(isEditMode() && mNote.note != null && mNote.note.trim().length() > 0);
			// Replaces any previous suggestion adapter on the name field.
			initAutoCompelete((AutoCompleteTextView)v.findViewById(R.id.name));
			int color = mContext.getResources().getColor(TRes.getInstance(mContext).COLOR_ICON_DEF);
			((ImageView) v.findViewById(R.id.image)).setColorFilter(color, PorterDuff.Mode.SRC_IN);
			ColorDrawable f = new ColorDrawable(color);
			// ColorDrawable alpha ranges 0 to 255, so 60 gives a faint tint of the icon color
			// behind both input areas.
			f.setAlpha(60);
			// setBackground exists only from API 16; older devices use the deprecated setter with
			// the same drawable.
			if(Build.VERSION.SDK_INT >= 16){
				v.findViewById(R.id.name_container).setBackground(f);
				v.findViewById(R.id.note).setBackground(f);
			}else{
				v.findViewById(R.id.name_container).setBackgroundDrawable(f);
				v.findViewById(R.id.note).setBackgroundDrawable(f);
			}
			// Fonts are applied only when a LoadFonts instance exists; otherwise the layout's
			// default typefaces stay.
			LoadFonts f2 = LoadFonts.getInstance();
			if(f2 != null){
				((TextView)v.findViewById(R.id.action_done)).setTypeface(f2.getPrimary());
				((TextView)v.findViewById(R.id.title)).setTypeface(f2.getPrimary());
				((TextView)v.findViewById(R.id.name)).setTypeface(f2.getPrimary());
				((TextView)v.findViewById(R.id.note)).setTypeface(f2.getSecondary());
				
			}
			mDialog.setContentView(v, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		return mDialog;
	}
	/**
	 * The previous adapter is destroyed first so repeated calls leave at most one live adapter
	 * held by this builder.
	 */
	private void initAutoCompelete(AutoCompleteTextView atv){
		if(mAdapter != null) mAdapter.destroy();
		mAdapter = new PhoneListAdaptor(mContext, R.layout.listitem_contact_suggestion, true);
		atv.setAdapter(mAdapter);
		
		atv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view,
		                            int position, long id) {
		       
		    	// Suggestion rows are cursors; the number and display name are read from the Phone
		    	// columns of the clicked row.
		    	Cursor cursor = (Cursor)parent.getAdapter().getItem(position);
		    	if(cursor != null){
		    		
		    		mNumber = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
		    		setName(mNumber, cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME)));
		    	}
		    }
		});
		
	}

	@Override
	public void onClick(View v) {
		// The done button saves; action_pick starts the contact chooser; any other view is
		// ignored.
		if(v.getId() == R.id.action_done){
			String note = null;
			if(mDialog != null) note = ((TextView)mDialog.findViewById(R.id.note)).getText().toString();
			// Saves only when the note is non-blank and the number is non-empty. Otherwise the
			// dialog stays open.
			if(note != null && mNumber !=null && !TextUtils.isEmpty(note.trim()) && !TextUtils.isEmpty(mNumber)){
				INoteInterface helper = new NotesHelper(mContext, mNumber, null);
				// Edit mode updates the existing note by its row id, while add mode attaches the
				// text to the current number through the helper.
				if(isEditMode())  NotesHelper.editNote(mContext, mNote.row_id, note);
				else helper.addNote(note);
				// Dismisses only after a save, so invalid input leaves the dialog open for
				// correction.
				if(mDialog != null) mDialog.dismiss();
			}
		}else if(v.getId() == R.id.action_pick){
			startContactPick();
		}
		
	}

	/**
	 * Consumes only the keyboard's done action by returning true; other actions return false for
	 * default handling.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if(actionId == EditorInfo.IME_ACTION_DONE){
			 // the keyboard's done key acts like the done button
			 View done = mDialog != null ? mDialog.findViewById(R.id.action_done) : null;
			 // If the done view cannot be found, the note view is passed instead, which matches
			 // neither id in onClick and so does nothing.
			 onClick(done != null ? done : v);
			 return true;
		}
		return false;
	}
	/**
	 * The context must be an Activity for the cast; the picked contact arrives in the host's
	 * onActivityResult.
	 */
	public void startContactPick(){
		Intent launcher  = SearchActivity.getlaunchIntent(mContext, 2);
		((Activity)mContext).startActivityForResult(launcher, DialerConstants.ActivityRequestConstants.ACTION_CONTACT_PICK);
	}
	/**
	 * Returns true for the pick request even when cancelled, so the host treats it as handled; a
	 * cancelled pick leaves the number unchanged.
	 */
	public boolean handleActivtyResult(int requestCode,int resultCode,Intent data){
		if(requestCode == DialerConstants.ActivityRequestConstants.ACTION_CONTACT_PICK){
			if(resultCode == Activity.RESULT_OK){
				PhoneBookItem item= data.getParcelableExtra("data");
				mNumber = item.number;
				setName(mNumber, item.name);
			}
			return true;
		}
		return false;
	}
	/**
	 * Shows the contact as name followed by number in parentheses, e.g. "Home" and "5551234" give
	 * "Home(5551234)"; needs the dialog built.
	 */
	private void setName(String number,String name){
		((TextView)mDialog.findViewById(R.id.name)).setText(name+"("+number+")");
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
		
	}

	/**
	 * Trims before checking, so text of only spaces such as "   " keeps the done button disabled.
	 */
	@Override
	public void onTextChanged(CharSequence text, int start, int before,
			int count) {
		if(mDialog == null) return;
		View tv = mDialog.findViewById(R.id.action_done);
		if(tv == null) return;
		if(text != null && text.toString().trim().length() > 0) tv.setEnabled(true);
		else tv.setEnabled(false);
	}

	@Override
	public void afterTextChanged(Editable s) {
		
		
	}
	/**
	 * Detaches the text listener so later text changes no longer reach this builder.
	 */
	public void destroy(){
		
		if(mAdapter != null) mAdapter.destroy();
		if(mDialog!=null) ((TextView)mDialog.findViewById(R.id.note)).removeTextChangedListener(this);
	}
}
