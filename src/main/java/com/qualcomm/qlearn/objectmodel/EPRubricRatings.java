package com.qualcomm.qlearn.objectmodel;

import com.qualcomm.qlearn.EPApplication;
import com.qualcomm.qlearn.helper.EPDBHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class EPRubricRatings {
	public int primaryKey;
	public int rubricPK;
	public String identifier;
	public String ratingsDescription;
	public float points;
	
	/**
	 * Upserts a rating keyed by its rubric and id. description and points are optional and keep
	 * earlier values when missing. Only a missing id returns null.
	 */
	public static EPRubricRatings rubricRatingWithJSONObject(JSONObject jsonObj, EPRubric rubric){
		String identifier = null;
		try {
			// Rating ids repeat across criteria, so the stored key joins the rubric's key and the
			// rating id: rubric "15-c2" with id "r1" gives "15-c2-r1".
			identifier = (rubric != null ? rubric.identifier + "-" : "") + jsonObj.getString("id");
		} catch (JSONException e) {
			return null;
		}
		
		EPDBHelper dbHelper = EPApplication.dbHelper();
		EPRubricRatings rubricRating = dbHelper.getRubricRatingsForIdentifier(identifier);

		if (rubricRating == null){
			rubricRating = new EPRubricRatings();
			rubricRating.identifier = identifier;
		}
		
		
		try {
			rubricRating.ratingsDescription = jsonObj.getString("description");
		} catch (JSONException e) {
		}
		
		
		
		try {
			rubricRating.points = (float) jsonObj.getDouble("points");
		} catch (JSONException e) {
		}
		
		
		// A null rubric leaves the existing rubric link.
		if (rubric != null){
			rubricRating.rubricPK = rubric.primaryKey;
		}
		
		if (rubricRating.primaryKey > 0){
			dbHelper.updateRubricRatings(rubricRating);
		} else {
			dbHelper.insertRubricRatings(rubricRating);
			rubricRating = dbHelper.getRubricRatingsForIdentifier(identifier);
		}
		
		return rubricRating;
	}
}
