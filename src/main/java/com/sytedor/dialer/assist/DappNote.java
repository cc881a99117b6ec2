/*
 * Serializable holder for one note row; extractFromCursor copies the id, text and both timestamps
 * from the cursor's current row, storing modified_tsp in lastEditedTsp.
 */
package com.sytedor.dialer.assist;

import android.database.Cursor;
import android.provider.BaseColumns;

import java.io.Serializable;

public class DappNote implements Serializable{
	static final long serialVersionUID = -1110635523890762693L;
	public long row_id;	
	public String note;	
	public long created_tsp;
	public long lastEditedTsp;
	public void extractFromCursor(Cursor c){
		row_id = c.getLong(c.getColumnIndex(BaseColumns._ID));
		note 	 = c.getString(c.getColumnIndex("note"));
		created_tsp 	 = c.getLong(c.getColumnIndex("created_tsp"));
		lastEditedTsp 	 = c.getLong(c.getColumnIndex("modified_tsp"));
	}
}
