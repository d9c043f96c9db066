/*
 * Builds or updates a stored rubric criterion from JSON for an assignment, then, once the
 * criterion is saved, stores each of its ratings through the rating factory.
 */
package com.qualcomm.qlearn.objectmodel;

import com.qualcomm.qlearn.EPApplication;
import com.qualcomm.qlearn.helper.EPDBHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EPRubric {
	public int primaryKey;
	public int assignmentPK;
	public String identifier;
	public String rubricDescription;
	public String rubricLongDescription;
	public int order;
	public float points;
	
	public static EPRubric rubricWithJSONObject(JSONObject jsonObj, EPAssignment assignment){
		String identifier = null;
		try {
			String id =jsonObj.getString("id");
			// Joins the assignment's identifier and the criterion id, so assignment 15 with id c2
			// becomes 15-c2, letting ids repeat across assignments.
			identifier = Integer.toString(assignment.identifier) + "-" + id;
		} catch (JSONException e) {
			return null;
		}
		
		EPDBHelper dbHelper = EPApplication.dbHelper();
		EPRubric rubric = dbHelper.getRubricForIdentifier(identifier);

		if (rubric == null){
			rubric = new EPRubric();
			rubric.identifier = identifier;
		}
		
		
		// Each field is read in its own try, so a missing one keeps its earlier value without
		// stopping the rest.
		try {
			rubric.rubricDescription = jsonObj.getString("description");
		} catch (JSONException e) {
		}
		
		try {
			// Only a string is copied; a JSON null or another type leaves the earlier value.
			if ( jsonObj.get("long_description") instanceof String ){
				rubric.rubricLongDescription = jsonObj.getString("long_description");
			}
		} catch (JSONException e) {
		}
		
		
		try {
			rubric.points = (float) jsonObj.getDouble("points");
		} catch (JSONException e) {
		}
		
		
		try {
			rubric.order = jsonObj.getInt("order");
		} catch (JSONException e) {
		}
		
		if (assignment != null){
			rubric.assignmentPK = assignment.primaryKey;
		}
		
		if (rubric.primaryKey > 0){
			dbHelper.updateRubric(rubric);
		} else {
			dbHelper.insertRubric(rubric);
			rubric = dbHelper.getRubricForIdentifier(identifier);
		}
		
		// A missing ratings array or a bad entry silently ends the loop, and the rubric is still
		// returned.
		try {
			JSONArray questionArray = jsonObj.getJSONArray("ratings");
			for (int i = 0; i<questionArray.length();i++){
				JSONObject questionObj = questionArray.getJSONObject(i);
				
				EPRubricRatings.rubricRatingWithJSONObject(questionObj, rubric);
			}
		} catch (JSONException e) {
		}
		
		return rubric;
	}
}
