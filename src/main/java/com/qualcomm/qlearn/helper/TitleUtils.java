/*
 * Builds the popup menus behind the activities' help, settings and share buttons, and carries out
 * the chosen item, mostly by reporting a usage event and starting another activity. Each public
 * method gets an anchored PopupMenu from getPopupMenu, adds items whose ids are the class
 * constants, and installs a listener that dispatches on the tapped id. The gradebook share path
 * renders sections, modules and assignments into one HTML string, cached in _htmlString. That
 * string is either written to a private file and attached to an email, or loaded into an
 * off-screen WebView and sent to the print service. State lives in instance fields, so menus
 * opened from one instance share the instructor list, the database helper and the cached HTML.
 */
package com.qualcomm.qlearn.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.qualcomm.qlearn.EPApplication;
import com.qualcomm.qlearn.EPDataActivity;
import com.qualcomm.qlearn.EPHelpLayerActivity;
import com.qualcomm.qlearn.EPProfileActivity;
import com.qualcomm.qlearn.EPSchoolModeScheduleActivity;
import com.qualcomm.qlearn.EPSettingsActivity;
import com.qualcomm.qlearn.EPUserProfileActivity;
import com.qualcomm.qlearn.EPWifiListActivity;
import com.qualcomm.qlearn.FaqActivity;
import com.qualcomm.qlearn.R;
import com.qualcomm.qlearn.objectmodel.EPAssignment;
import com.qualcomm.qlearn.objectmodel.EPModule;
import com.qualcomm.qlearn.objectmodel.EPPerson;
import com.qualcomm.qlearn.objectmodel.EPProgram;
import com.qualcomm.qlearn.objectmodel.EPSection;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * @ingroup Helper
 * @brief Utility class for help button on all activities
 * 
 */
public class TitleUtils {
	
	/**
	 * Log tag, the simple class name, used when the print WebView reports that its page finished
	 * loading.
	 */
	final static private String TAG = TitleUtils.class.getSimpleName();
	
	/**
	 * Item ids for the settings popup; handleSettingsButton passes matching order values, so
	 * Profile, Settings, Tools and Data appear in that sequence.
	 */
	public static final int PROFILE_BUTTON = 0;
	public static final int SETTINGS_BUTTON = 1;
	public static final int TOOLS_BUTTON = 2;
	public static final int DATA_BUTTON = 3;
	
	/**
	 * Item ids for the share popups, kept at 10 and above so they stay apart from the settings
	 * ids; each share method adds only the items it offers.
	 */
	public static final int SHARE_EMAIL_BUTTON = 10;
	public static final int SHARE_PRINT_BUTTON = 11;
	public static final int SHARE_COPY_BUTTON = 12;
	public static final int SHARE_OPENINBROWSE_BUTTON = 13;
	
	/**
	 * Negative ids for the two fixed help items, so they can never collide with instructor
	 * entries, whose ids are list positions starting at 0.
	 */
	public static final int FAQ_ITEM = -2;
	public static final int HELP_ITEM = -1;
	
	public static int actionBarWidth = 0;

	/**
	 * Instructors listed in the help popup, in the order assembleInstructors found them; the click
	 * listener reads this field when an item is tapped and uses the item id as an index into it.
	 */
	List<EPPerson> supportMenuInstructors;
	
	Context context;
	
	/**
	 * Shows the help popup with FAQ, Help Layers and one entry per instructor of the login user's
	 * program, and routes a tap to the matching screen. The listener is installed before any item
	 * is added and reads supportMenuInstructors only at tap time, so it sees the list assigned
	 * after show(). An instructor entry starts EPUserProfileActivity with the person's identifier
	 * as an extra.
	 */
	@SuppressLint("InflateParams")
	public void handleHelpButton(final Activity context, View btn_help){
		
		// The help event is reported when the popup opens, and reported again if Help Layers is
		// then chosen.
		EPNetworkUtility helper = new EPNetworkUtility();
		helper.reportEvent("help", "viewed", null);
		
		PopupMenu popupMenu = getPopupMenu(context, btn_help);
		
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			
			public boolean onMenuItemClick(MenuItem item) {
				
				if (item.getItemId() == HELP_ITEM){
					
					new EPNetworkUtility().reportEvent("help", "viewed", null);
					
					Intent helpIntent = new Intent(context, EPHelpLayerActivity.class);
					context.startActivity(helpIntent);
					return true;
					
				}else if(item.getItemId() == FAQ_ITEM){
					
					new EPNetworkUtility().reportEvent("faq", "viewed", null);
					
					Intent faqIntent = new Intent(context, FaqActivity.class);
					context.startActivity(faqIntent);
					return true;
				}
				else{
					
					// Any id other than FAQ or Help belongs to an instructor entry: its id was set
					// to the instructor's position in supportMenuInstructors, so id 0 maps to the
					// first instructor, id 1 to the second, and so on.
					if (supportMenuInstructors != null){
						
						if (supportMenuInstructors.size() >= item.getItemId()){
							
							EPPerson instructorSupportPerson = supportMenuInstructors.get(item.getItemId());
							if (instructorSupportPerson != null){
								
								EPNetworkUtility helper = new EPNetworkUtility();
								// The same identifier goes into the analytics event and into the
								// com.qualcomm.qlearn.PERSON extra of the profile intent.
								helper.reportEventNonJSON("instructor_profile", "viewed", "teacherID", instructorSupportPerson.identifier);
								
								Intent profileIntent = new Intent(context, EPUserProfileActivity.class);
								profileIntent.putExtra("com.qualcomm.qlearn.PERSON", instructorSupportPerson.identifier);
								context.startActivity(profileIntent);
								return true;
							}
						}
					}
				}
				
				// Reached when no branch above matched, such as an id with no non-null instructor;
				// returning false leaves the tap unhandled.
				return false;
			}
		});
		
		Menu menu = popupMenu.getMenu(); 
		// Both fixed items use order 0, so they keep the order in which they are added, FAQ first.
		menu.add(0, FAQ_ITEM, 0, "FAQ");
		menu.add(0, HELP_ITEM, 0, "Help Layers");
		popupMenu.show();
		
		// Instructor Support
		supportMenuInstructors = assembleInstructors();
		// The list is rebuilt on every open. Each entry's id comes from indexOf, which equals its
		// loop position because assembleInstructors never stores an equal instructor twice.
		if (supportMenuInstructors != null && supportMenuInstructors.size() > 0){
			
			for(EPPerson instructor : supportMenuInstructors){
				String instructorLabel = "Instructor " + instructor.firstName + " " + instructor.lastName;
				menu.add(0, supportMenuInstructors.indexOf(instructor), 0, instructorLabel);
			}
		}
	}
	
	/**
	 * Collects the instructors of every section in the login user's program of study, in order of
	 * first appearance. Duplicates are dropped with List.contains, which compares by equals.
	 * Returns an empty list, not null, when the program, its sections or a section's instructors
	 * are missing.
	 */
	private List<EPPerson> assembleInstructors(){
		
		EPDBHelper dbHelper = EPApplication.dbHelper();
		EPPerson user = dbHelper.getLoginUser();
		
		List<EPPerson> instructors = new ArrayList<EPPerson>();
		EPProgram pgm = user.getProgramOfStudy();
		if (pgm != null){
			List<EPSection> sections = pgm.getSections();
			if (sections != null){
				
				for (EPSection section : sections){
					
					List<EPPerson> sectionInstructors = section.getInstructors();
					if (sectionInstructors != null){
						
						for (EPPerson sectionInstructor : sectionInstructors){
							
							if (!instructors.contains(sectionInstructor)){
								
								instructors.add(sectionInstructor);
							}
						}
					}
				}
			}
		}
		
		return instructors;
	}
	
	/**
	 * Shows the settings popup. Profile, Settings and Data report a viewed event and start their
	 * activities; Tools opens a dialog instead of an activity.
	 */
	public void handleSettingsButton(final Activity context, View btn_settings){
		
		PopupMenu popupMenu = getPopupMenu(context, btn_settings);
				
		Menu menu = popupMenu.getMenu(); 
		menu.add(0, PROFILE_BUTTON, 0, context.getString(R.string.profile_button));
		menu.add(0, SETTINGS_BUTTON, 1, context.getString(R.string.settings_button));
		
		if(EPApplication.permissionsHelper().canManageSchoolZone()) {
			// The Tools and Data items appear only for users who can manage the school zone. Their
			// order values 2 and 3 keep them after Profile and Settings.
			menu.add(0, TOOLS_BUTTON, 2, "Tools");
			menu.add(0, DATA_BUTTON, 3, context.getString(R.string.data_button));
		}
		
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			
			public boolean onMenuItemClick(MenuItem item) {
				
				if (item.getItemId() == PROFILE_BUTTON){
					
					new EPNetworkUtility().reportEvent("profile", "viewed", null);
					
					Intent profileIntent = new Intent(context, EPProfileActivity.class);
					context.startActivity(profileIntent);
					return true;
					
				}else if(item.getItemId() == SETTINGS_BUTTON){
					
					new EPNetworkUtility().reportEvent("settings", "viewed", null);
					
					Intent settingsIntent = new Intent(context, EPSettingsActivity.class);
					context.startActivity(settingsIntent);
					return true;
				}
				else if(item.getItemId() == TOOLS_BUTTON){
					toolsButtonTapped(context);
					return true;
					
				}
				else if(item.getItemId() == DATA_BUTTON){
					
					new EPNetworkUtility().reportEvent("data", "viewed", null);
					
					Intent dataIntent = new Intent(context, EPDataActivity.class);
					context.startActivity(dataIntent);
					return true;
					
				}else{

					// Unknown ids are left unhandled.
					return false;
				}
			}
		});
		
		popupMenu.show();
	}
	
	/**
	 * Tools button on more drop down
	 * 
	 * @param context
	 */
	private void toolsButtonTapped(final Activity context) {
		// Builds a dialog from the tools_menu layout with two buttons; each button first dismisses
		// the dialog and then starts its screen, the school-zone schedule or the Wi-Fi list.
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.tools_menu);
		dialog.setTitle("Tools menu");

		Button scheduleButton = (Button) dialog.findViewById(R.id.schoolzone_schedule_button);
		scheduleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent i = new Intent(context, EPSchoolModeScheduleActivity.class);
				context.startActivity(i);
			}
		});

		Button wifiButton = (Button) dialog.findViewById(R.id.wifi_button);
		wifiButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent i = new Intent(context, EPWifiListActivity.class);
				context.startActivity(i);
			}
		});
		
		dialog.show();
	}
	
	/**
	 * _dbHelper is created in shareButtonClicked and read by formatInstrutorNameForSection while
	 * the gradebook HTML is built, so that HTML can only be built after shareButtonClicked has
	 * run. _htmlString holds the first non-empty gradebook HTML built by this instance.
	 */
	EPDBHelper _dbHelper;
	String _htmlString;
	
	// for grade book only, share button includes email and print
	public void shareButtonClicked(final Activity context, ImageView btn_share, final EPPerson loginUser, final ArrayList<EPSection> sections, final HashMap<String, ArrayList<EPModule>> modulesData, final HashMap<String, ArrayList<EPAssignment> > assignmentsData, final HashMap<String, String> gradeCommentsData){
		
		// Opens the database helper that gradebook rendering needs. If opening fails, only the
		// stack trace is printed and _dbHelper keeps its previous value, which is null on first
		// use.
		try {
			_dbHelper = new EPDBHelper(context, AppConstants.DB_NAME);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		PopupMenu popupMenu = getPopupMenu(context, btn_share);
		
		Menu menu = popupMenu.getMenu(); 
		// Email uses order 0 and Print order 1, so Email is listed first.
		menu.add(0, SHARE_EMAIL_BUTTON, 0, context.getString(R.string.share_email_button));
		menu.add(0, SHARE_PRINT_BUTTON, 1, context.getString(R.string.share_print_button));
		
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				
				boolean processed = false;
				if (item.getItemId() == SHARE_EMAIL_BUTTON){
					
					// Email writes the gradebook to gradebook.html in the app's private files
					// directory, then shares it as a FileProvider content URI, since other apps
					// cannot read that directory through a plain file path.
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Class Gradebook");
					emailIntent.putExtra(Intent.EXTRA_TEXT, "Your Gradebook is Attached!");
					
					// Write attachment file
					String gradeBookFile = "gradebook.html";
					
					File todoFile = new File(context.getFilesDir(), gradeBookFile);

					FileOutputStream fos = null;
					try {
						// MODE_PRIVATE replaces any earlier gradebook.html, so each share sends a
						// freshly written file.
						fos = context.openFileOutput(gradeBookFile, Context.MODE_PRIVATE);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					
					try {
						// The text comes from getHtmlForGradeBook, so a second share in the same
						// instance reuses the cached HTML rather than the arguments passed this
						// time.
						fos.write(getHtmlForGradeBook(loginUser, sections, modulesData, assignmentsData, gradeCommentsData).getBytes());
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					// The authority string must match a FileProvider declared in the app manifest,
					// or getUriForFile throws.
					Uri contentUri = FileProvider.getUriForFile(context, "com.qualcomm.qlearn.fileprovider", todoFile);
					
					// Lets the app that receives the intent read the content URI without holding
					// any storage permission.
					emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					
					emailIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
					emailIntent.setType("text/html");
					
					// The chooser lets the user pick the sending app each time, titled "Email:".
					context.startActivity(Intent.createChooser(emailIntent, "Email:"));
					processed = true;
					
				}else if(item.getItemId() == SHARE_PRINT_BUTTON){
					
					// Print builds the same cached HTML into a WebView and prints it once the page
					// has loaded.
					doWebViewPrint(context, loginUser, sections, modulesData, assignmentsData, gradeCommentsData);
					processed = true;
				}
				
				return processed;
		}
		});
		
		popupMenu.show();
	}
	
	/**
	 * Renders the gradebook as one HTML page: a heading with the user's escaped name, then for
	 * each section a grey block with start date, name, code, first instructor and final grade,
	 * followed by each module's title row and its assignments table. modulesData is keyed by the
	 * section id as a decimal string, assignmentsData by section id and module id joined with "-".
	 * Every section and module looked up must have an entry in these maps.
	 */
	private String getHtmlForGradeBook(EPPerson loginUser, ArrayList<EPSection> sections, HashMap<String, ArrayList<EPModule>> modulesData, HashMap<String, ArrayList<EPAssignment> > assignmentsData, HashMap<String, String> gradeCommentsData){
		
		// A non-empty cached result is returned at once, whatever the arguments; the cache lasts
		// as long as this TitleUtils instance.
		if (_htmlString != null && _htmlString.length() > 0){
			
			return _htmlString;
		}
		
		String html = "<html><body>";

		html += "<h2 style =\"font-size:24px; text-align:center\">Empowered</h2>";
		html += "<h2 style =\"font-size:18px\"><b>" + escapeHtml(loginUser.firstName) + " " + escapeHtml(loginUser.lastName) + "</b></h2>";
		
		if (sections.size() > 0){
			
			for (int i = 0; i < sections.size(); i++){
				
				EPSection eachSection = sections.get(i);
				
				html += "<tr>";
				html += "<table style=\"width:100%; border:0;background-color:#FFFFFF\">";
				html += "<tr>";
				html += "<td style =\"background-color:#E0E0E0; width:15%;text-align:center\">";
				// Shows the start date as a month abbreviation and a two-digit day, in the
				// device's locale.
				String dateString = DateFormat.format("MMM dd", eachSection.startDate).toString();
				html += "<br>STARTS<br> " + dateString;
				html += "</td>";
				html += "<td style =\"background-color:#E0E0E0; width:85%\">";
				html += "<table style=\"width:100%; border:0;background-color:#E0E0E0\">";
				html += "<tr>";
				html += "<td style =\"background-color:#E0E0E0; width:70%;text-align:left\">";
				html += "Course<br>" + escapeHtml(eachSection.name);
				html += "</td>";
				html += "<td style =\"background-color:#E0E0E0; width:30%;text-align:left\">";
				html += "Course Code<br>" + escapeHtml(eachSection.code);
				html += "</td>";
				html += "</tr>";
				html += "<tr>";
				html += "<td style =\"background-color:#E0E0E0; width:70%;text-align:left\">";
				html += "<br>Instrutor<br>" + escapeHtml(formatInstrutorNameForSection(eachSection)) + "<br>";
				html += "</td>";
				html += "<td style =\"background-color:#E0E0E0; width:30%;text-align:left\">";
				html += "<br>Final Grade<br>" + escapeHtml(formatFinalGradeForSection(eachSection)) + "<br>";
				html += "</td>";
				html += "</tr>";
				html += "</table>";
				html += "</td>";
				html += "</tr>";
				html += "</table>";
				html += "</tr>";
				
				// Get modules for this section
				String key = Integer.toString(eachSection.identifier.intValue());
				ArrayList<EPModule> modules = modulesData.get(key);
				
				if (modules.size() > 0){
					
					for (int j = 0; j < modules.size(); j++){
						
						EPModule eachModule = modules.get(j);
						
						html += "<tr>";
						html += "<table style=\"width:100%; border:0;background-color:#FFFFFF\">";
						html += "<tr>";
						html += "<td style =\"background-color:#E0E0E0; width:85%;text-align:left\">";
						html += escapeHtml(eachModule.title);
						html += "</td>";
						html += "<td style =\"background-color:#E0E0E0; width:15%;text-align:center\">";
						html += "</td>";
						html += "</tr>";
						html += "</table>";
						html += "</tr>";
						
						// Get the assignments for this section and module
						key = Integer.toString(eachSection.identifier.intValue()) + "-" + Integer.toString(eachModule.identifier.intValue());
						ArrayList<EPAssignment> assignments = assignmentsData.get(key);
						if (assignments.size() > 0){
							
							// Assignment
							html += "<tr>";
							html += "<table style=\"width:100%; border:0;background-color:#FFFFFF\">";
							html += "<tr>";
							html += "<td style =\"background-color:#F0F0F0; width:65%;text-align:left\">";
							html += "Assignment";
							html += "</td>";
							html += "<td style =\"background-color:#F0F0F0; width:10%;text-align:center\">";
							html += "Due";
							html += "</td>";
							html += "<td style =\"background-color:#F0F0F0; width:10%;text-align:center\">";
							html += "Submitted";
							html += "</td>";
							html += "<td style =\"background-color:#F0F0F0; width:5%;text-align:center\">";
							html += "Comments";
							html += "</td>";
							html += "<td style =\"background-color:#F0F0F0; width:10%;text-align:center\">";
							html += "Points";
							html += "</td>";
							html += "</tr>";
							
							for (int k = 0; k < assignments.size(); k++){
								
								EPAssignment eachAssignment = assignments.get(k);
								html += "<tr>";
								html += "<td style =\"background-color:#FFFFFF; width:60%;text-align:left\">";
								html += escapeHtml(eachAssignment.title);
								html += "</td>";
								html += "<td style =\"background-color:#FFFFFF; width:10%;text-align:center\">";
								// Due and submitted dates go through formatAssignmentDate, so a
								// null date leaves the cell empty.
								html += formatAssignmentDate(eachAssignment.dueDate);
								html += "</td>";
								html += "<td style =\"background-color:#FFFFFF; width:10%;text-align:center\">";
								html += formatAssignmentDate(eachAssignment.submittedDate);
								html += "</td>";
								html += "<td style =\"background-color:#FFFFFF; width:10%;text-align:center\">";
								
								// The comment key adds "-" and the assignment id to the section-module
								// key. For example, "12-3" followed by assignment 45 gives "12-3-45".
								String gradeCommentKey = key + "-" + Integer.toString(eachAssignment.identifier.intValue());
								// A missing comment is not skipped: escapeHtml turns the null
								// value into the text "null".
								html += escapeHtml(gradeCommentsData.get(gradeCommentKey));
								
								html += "</td>";
								html += "<td style =\"background-color:#FFFFFF; width:10%;text-align:center\">";
								// Points are inserted unescaped; getPointsFromAssignment produces
								// only digits, a dot, "--" and "/".
								html += getPointsFromAssignment(eachAssignment);
								html += "</td>";
								html += "</tr>";
							}
							
							html += "</table>";
							html += "</tr>";
						}
						else{
							
							// A module with an empty assignment list gets this one-line message in
							// place of the table.
							html += "<tr>";
							html += "No assignments available for this module.";
							html += "</tr>";
						}
					}
				}
			}
		}
		
		html += "</body></html>";
		
		// Stored so that later email or print requests reuse this page without rebuilding it.
		_htmlString = html;
		
		return html;
	}
	
	/**
	 * Converts any value with String.valueOf, so null becomes the text "null", then
	 * TextUtils.htmlEncode replaces characters such as <, >, & and quotes with entities, so names
	 * and titles cannot alter the markup.
	 */
	private String escapeHtml(Object value){
		return TextUtils.htmlEncode(String.valueOf(value));
	}
	
	/**
	 * Builds the instructor label from the instructors that _dbHelper returns for the section, or
	 * an empty string when there are none. toUpperCase uses the device's default locale, which is
	 * what the lint suppression covers.
	 */
	@SuppressLint("DefaultLocale")
	private String formatInstrutorNameForSection(EPSection section){
		
		String formatedName = "";
		
		ArrayList<EPPerson> sectionPersons = _dbHelper.getInstructorsForSection(section);
		if (sectionPersons != null && sectionPersons.size() > 0){
			
			EPPerson person = sectionPersons.get(0);
			// Only the first instructor of the section is shown. The first name is upper-cased in
			// full and the last name is cut to its upper-cased initial: "Sam" "Ortiz" becomes "SAM
			// O.". An empty lastName leaves the initial out.
			String shortFirstName = person.firstName.toUpperCase();
			String shortLastName = person.lastName.isEmpty() ? "" : " " + person.lastName.substring(0, 1).toUpperCase() + ".";
			formatedName = shortFirstName + shortLastName;
		}
		
		return formatedName;
	}
	
	/**
	 * A null or empty finalGrade shows as "In Progress"; any other value is shown as stored.
	 */
	private String formatFinalGradeForSection(EPSection section){
		
		String grade = "In Progress";
		if (section.finalGrade != null && section.finalGrade.length() > 0){
			
			grade = section.finalGrade;
		}
		
		return grade;
	}
	
	/**
	 * Formats a module's start date as a month abbreviation and a two-digit day, or an empty
	 * string when it is null.
	 */
	private String formatModuleStartDateForModule(EPModule module){
		
		String formattedDate = "";
		if (module.startDate != null){
			formattedDate = DateFormat.format("MMM dd", module.startDate).toString();
		}
		
		return formattedDate;
	}
	
	/**
	 * Formats a date as two-digit month, day and year separated by slashes; a null date, such as
	 * an assignment not yet submitted, gives an empty string.
	 */
	private String formatAssignmentDate(Date date){
		
		String formattedDate = "";
		if (date != null){
			formattedDate = DateFormat.format("MM/dd/yy", date).toString();
		}
		
		return formattedDate;
	}
	
	/**
	 * Formats earned over possible points, dropping a trailing ".0" from each. Float.toString
	 * gives "8.0" for a score of 8, which becomes "8", and with 10 possible the result is "8/10".
	 * A score of 7.5 stays "7.5/10". A score of exactly zero shows as "--", so 0 of 10 reads
	 * "--/10".
	 */
	private String getPointsFromAssignment(EPAssignment assignment){
		
		String assignmentPoints = "--";
		
		if (!Float.toString(assignment.score).equals("0.0")){
			
			assignmentPoints = Float.toString(assignment.score);
		}
		
		// Splitting "--" yields a single part, so the trim is skipped for the dash.
		String[] score = assignmentPoints.split("\\.");
		if (score.length > 1){
			
			if (score[1].equals("0") || score[1].equals("00")){
				
				assignmentPoints = score[0];
			}
		}
		
		// The possible points go through the same trim, so 10.0 becomes "10" while 12.5 stays
		// "12.5".
		String totalPointsStr = Float.toString(assignment.pointsPossible);
		String[] totalPoints = totalPointsStr.split("\\.");
		if (totalPoints.length > 1){
			
			if (totalPoints[1].equals("0") || totalPoints[1].equals("00")){
				
				totalPointsStr = totalPoints[0];
			}
		}
		
		assignmentPoints += "/" + totalPointsStr;
		
		return assignmentPoints;
	}
	
	/**
	 * Set by doWebViewPrint and cleared in onPageFinished once the print job has been created from
	 * the page.
	 */
	private WebView _webView;
	// start print after webview loading
	private void doWebViewPrint(final Activity context, EPPerson loginUser, ArrayList<EPSection> sections, HashMap<String, ArrayList<EPModule>> modulesData, HashMap<String, ArrayList<EPAssignment> > assignmentsData, HashMap<String, String> gradeCommentsData) {
		
	    // Create a WebView object specifically for printing
	    WebView webView = new WebView(context);
	    // The two steps are chained through this client: the generated HTML is loaded first, and
	    // the print job is created only in onPageFinished, so the print adapter is made from a
	    // page that has finished loading.
	    webView.setWebViewClient(new WebViewClient() {

	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            // Returning false lets the WebView load any navigation itself instead of handing
	            // it to another app.
	            return false;
	        }

	        public void onPageFinished(WebView view, String url) {
	            EPLog.i(TAG, "page finished loading " + url);
	            createWebPrintJob(context, view);
	            _webView = null;
	        }
	    });

	    // Generate an HTML document on the fly:
	    String htmlDocument = getHtmlForGradeBook(loginUser, sections, modulesData, assignmentsData, gradeCommentsData);
	    // The HTML is the same cached page used for the email attachment; it is loaded with no
	    // base URL and UTF-8 encoding.
	    webView.loadDataWithBaseURL(null, htmlDocument, "text/HTML", "UTF-8", null);

	    // Keep a reference to WebView object until you pass the PrintDocumentAdapter
	    // to the PrintManager
	    _webView = webView;
	}

	/**
	 * Sends the content of a loaded WebView to the system print service under a fixed job name
	 * with default attributes, leaving printer and options to the system print dialog.
	 * PrintManager and createPrintDocumentAdapter need API 19, which the NewApi suppression
	 * covers.
	 */
	@SuppressLint("NewApi")
	private void createWebPrintJob(Activity context, WebView webView) {

	    // Get a PrintManager instance
	    PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);

	    // Get a print adapter instance
	    PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();

	    // Create a print job with name and adapter instance
	    String jobName = "EmpoweredU GradeBook Printjob";
	    
	    printManager.print(jobName, printAdapter,
	            new PrintAttributes.Builder().build());

	}
	
	/**
	 * Share popup with a single Print item that prints the WebView supplied by the caller, whose
	 * page is expected to be loaded already.
	 */
	public void shareWithPrint(final Activity context, ImageView btn_share, final WebView webView){
		
		PopupMenu popupMenu = getPopupMenu(context, btn_share);
		
		Menu menu = popupMenu.getMenu(); 
		menu.add(0, SHARE_PRINT_BUTTON, 0, context.getString(R.string.share_print_button));
		
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				
				boolean processed = false;
				
				if(item.getItemId() == SHARE_PRINT_BUTTON){
					
					createWebPrintJob(context, webView);
					processed = true;
				}
				
				return processed;
			}
		});
		
		popupMenu.show();
	}
	
	/**
	 * Share popup with Email and Print for content the caller has already rendered. Email uses
	 * ACTION_SENDTO with a bare mailto: URI, which limits the chooser to email apps, and puts the
	 * HTML into the body after Html.fromHtml turns it into styled text; with null html the body is
	 * left out.
	 */
	public void shareWithEmailAndPrint(final Activity context, ImageView btn_share, final String html, final WebView webView){
		
		PopupMenu popupMenu = getPopupMenu(context, btn_share);
		
		Menu menu = popupMenu.getMenu(); 
		menu.add(0, SHARE_EMAIL_BUTTON, 0, context.getString(R.string.share_email_button));
		menu.add(0, SHARE_PRINT_BUTTON, 1, context.getString(R.string.share_print_button));
		
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				
				boolean processed = false;
				if (item.getItemId() == SHARE_EMAIL_BUTTON){
					
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("mailto:"));
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
					
					if (html != null){
						emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(html));
					}
					
					context.startActivity(Intent.createChooser(emailIntent, "Email:"));
					processed = true;
					
				}else if(item.getItemId() == SHARE_PRINT_BUTTON){
					
					createWebPrintJob(context, webView);
					processed = true;
				}
				
				return processed;
			}
		});
		
		popupMenu.show();
	}
	
	/**
	 * Offers the same Email and Print items as shareWithEmailAndPrint, plus Copy, which places url
	 * on the clipboard, and Open in Browser, which launches url in Chrome by explicit component.
	 */
	public void shareWithEmailAndPrintAndCopyAndOpenInBrowser(final Activity context, ImageView btn_share, final String  html, final WebView webView, final String url){
		
		PopupMenu popupMenu = getPopupMenu(context, btn_share);
		
		Menu menu = popupMenu.getMenu(); 
		menu.add(0, SHARE_EMAIL_BUTTON, 0, context.getString(R.string.share_email_button));
		menu.add(0, SHARE_PRINT_BUTTON, 1, context.getString(R.string.share_print_button));
		menu.add(0, SHARE_COPY_BUTTON, 2, context.getString(R.string.share_copy_button));
		menu.add(0, SHARE_OPENINBROWSE_BUTTON, 3, context.getString(R.string.share_openinbrowse_button));
		
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				
				boolean processed = false;
				
				if (item.getItemId() == SHARE_EMAIL_BUTTON){
					
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("mailto:"));
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
					emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(html));
					context.startActivity(Intent.createChooser(emailIntent, "Email:"));
					processed = true;
					
				}else if(item.getItemId() == SHARE_PRINT_BUTTON){
					
					createWebPrintJob(context, webView);
					processed = true;
					
				}else if(item.getItemId() == SHARE_COPY_BUTTON){
					
					ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
					// The clip is plain text with the label "url"; it replaces whatever was on the
					// primary clipboard.
					ClipData clip = ClipData.newPlainText("url", url);
					clipboard.setPrimaryClip(clip);
					processed = true;
					
				}else if(item.getItemId() == SHARE_OPENINBROWSE_BUTTON){
					
					try
					{
						// Open in Chrome; ignored if it is not installed.
						String strPackageName = "com.android.chrome";

						Intent intent = new Intent(Intent.ACTION_MAIN);
						// unflattenFromString splits the "package/class" string at the slash,
						// giving package com.android.chrome and class com.android.chrome.Main.
						intent.setComponent(ComponentName.unflattenFromString(strPackageName + "/"+strPackageName + ".Main"));
						intent.addCategory(Intent.CATEGORY_LAUNCHER);
						intent.setData(Uri.parse(url));

						context.startActivity(intent);
					}catch (ActivityNotFoundException e)
					{
					}
					
					// The item counts as handled even when the launch failed and nothing opened.
					processed = true;
				}
				
				return processed;
			}
		});
		
		popupMenu.show();
	}
	
	/**
	 * Creates the popup anchored to the tapped view. On API 19 and later the gravity constructor
	 * aligns the popup with the right edge of the anchor; earlier devices get the default
	 * placement.
	 */
	@SuppressLint("NewApi")
	private PopupMenu getPopupMenu(Context context, View v){
		
		PopupMenu menu = null;
		
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT){	
			menu = new PopupMenu(context, v, Gravity.RIGHT);
		}else{
			menu = new PopupMenu(context, v);
		}
		
		return menu;
	}
}
