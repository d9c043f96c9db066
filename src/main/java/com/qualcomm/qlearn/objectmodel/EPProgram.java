/*
 * Models a program of study, built from server JSON and persisted through the database helper.
 * programWithJSONObject needs an integer programID. It reuses the stored program with that
 * identifier or makes a new one, and copies only the keys present in the JSON. It then updates or
 * inserts the program, reloading an inserted row to get its primary key. The section accessors
 * read the program's sections from the helper on each call.
 */
package com.qualcomm.qlearn.objectmodel;

import com.qualcomm.qlearn.EPApplication;
import com.qualcomm.qlearn.helper.EPDBHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class EPProgram {

	// pk
	public int primaryKey;
	
	public Integer identifier;

    public String resourceURL;
    
    public Integer catalogYear;

    public String baseDescription;
    
    public String name;
	
    public String institutionID;

    public String modality;

    public String revision;
    
	public Date expires;
    
	public Date updated;
	
	public int instructorPK;

    public Date expectedCompletionDate;

    // flag to show expected completion date
    public Integer showExpectedCompletionDate;
 
    public static EPProgram programWithJSONObject(JSONObject args) {

    	Integer identifier = null;
    	try {
			// A missing or non-integer programID returns null before the database is touched.
			identifier = args.getInt("programID");
		} catch (JSONException e1) {
			return null;
		}
        EPDBHelper dbHelper = EPApplication.dbHelper();
        EPProgram program = dbHelper.getProgramForIdentifier(identifier);
        if (program == null) {
    		program = new EPProgram();
			program.identifier = identifier;
        }
        
        // The has() guards mean an update keeps the old value for any absent key, and a key that
        // is present but unreadable is ignored as well.
        if (args.has("programTitle")) {
			try {
			program.name = args.getString("programTitle");
			} catch (JSONException e) {
			}
        }

        if (args.has("programDescription")) {
			try {
			program.baseDescription = args.getString("programDescription");
			} catch (JSONException e) {
			}
        }        
        
        if (args.has("institutionID")) {
			try {
			program.institutionID = args.getString("institutionID");
			} catch (JSONException e) {
			}
        }
        
        if (args.has("modality")) {
			try {
			program.modality = args.getString("modality");
			} catch (JSONException e) {
			}
        }        

        if (args.has("revision")) {
			try {
			program.revision = args.getString("revision");
			} catch (JSONException e) {
			}
        }

        if (args.has("resourceUrl")) {
			try {
			program.resourceURL = args.getString("resourceUrl");
			} catch (JSONException e) {
			}
        }

        // A new formatter is built on each call; any date that fails to match this pattern leaves
        // that field's previous value.
        final SimpleDateFormat dateFormat = new SimpleDateFormat(
        		"yyyy-MM-dd'T'HH:mm:ssZ",	
	            Locale.getDefault());

        if (args.has("expires")) {
			try {
            program.expires = dateFormat.parse(args.getString("expires"));
			} catch (ParseException | JSONException e) {
			}
        }        
        
        if (args.has("updated")) {
			try {
			program.updated = dateFormat.parse(args.getString("updated"));
			} catch (ParseException | JSONException e) {
			}
        }

        if (args.has("expectedCompletionDate")) {
    			try {
    				program.expectedCompletionDate = dateFormat.parse(args.getString("expectedCompletionDate"));
			} catch (ParseException | JSONException e) {
			}
        }
        
        if (args.has("catalogYear")) {
			try {
			program.catalogYear = args.getInt("catalogYear");
			} catch (JSONException e) {
			}
        }
 
        if (args.has("show_expectedCompletionDate")) {
			try {
			program.showExpectedCompletionDate = args.getInt("show_expectedCompletionDate");
			} catch (JSONException e) {
			}
        }
 
        // A positive primaryKey means the program was loaded from the database. A new program
        // starts at 0 and is inserted, then reloaded so the caller gets its new primaryKey.
        if (program.primaryKey > 0) {
            dbHelper.updateProgram(program);
        } else {
       		dbHelper.insertProgram(program);
       		
            // Re-load the program object (because it contains the new primaryKey)
       		program = dbHelper.getProgramForIdentifier(identifier);
       	}
	        
        return program;
	}    
    
    // accessors
    public List <EPSection> getSections() {
        EPDBHelper dbHelper = EPApplication.dbHelper();

        return dbHelper.getSectionsForProgram(this);
    }

    
    /*
     * Sections of this program sorted by name, ignoring case.
     */
    public List <EPSection> orderedSectionsByAlphabet() {
        // Sorts the helper's list in place; every section name must be non-null for
        // compareToIgnoreCase. Collections.sort is stable, so names equal apart from case keep the
        // helper's order.
        EPDBHelper dbHelper = EPApplication.dbHelper();

        List <EPSection> objects = dbHelper.getSectionsForProgram(this);
        if (objects == null) {
            return null;
        } else {

            Collections.sort(objects, new Comparator<EPSection>() {
                @Override
                public int compare(EPSection obj1, EPSection obj2) {

                    return obj1.name.compareToIgnoreCase(obj2.name);
                }
            });

            return objects;
        }
    }

}
