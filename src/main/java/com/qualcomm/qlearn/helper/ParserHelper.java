/*
 * Opens the course database through EPDBHelper on construction and keeps the helper and database
 * in fields.
 */
package com.qualcomm.qlearn.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.qualcomm.qlearn.EPApplication;

import java.io.IOException;

public class ParserHelper {

	Context context = null;
	EPDBHelper courseDbHelper = null;
	
	SQLiteDatabase database; 
	
	public ParserHelper(Context context){
		// The field holds the application context, while the helper is built with the context
		// passed in.
		this.context = EPApplication.getAppContext();
		try{
			this.courseDbHelper = new EPDBHelper(context, AppConstants.DB_NAME);
			this.database = courseDbHelper.openDataBase();
		}
		catch(IOException ioException){
			// On failure, database stays null.
			ioException.printStackTrace();
		}
	}
	
}
