package com.qualcomm.qlearn.controller;

import android.os.Handler;
import android.os.HandlerThread;

import com.qualcomm.qlearn.controller.filter.EPNotesFilterBuilder;
import com.qualcomm.qlearn.controller.filter.EPNotesFilterSettings;
import com.qualcomm.qlearn.helper.EPDBHelper;
import com.qualcomm.qlearn.helper.EPHelper;
import com.qualcomm.qlearn.helper.EPLog;
import com.qualcomm.qlearn.objectmodel.EPAssignment;
import com.qualcomm.qlearn.objectmodel.EPModule;
import com.qualcomm.qlearn.objectmodel.EPNote;
import com.qualcomm.qlearn.objectmodel.EPPerson;
import com.qualcomm.qlearn.objectmodel.EPProgram;
import com.qualcomm.qlearn.objectmodel.EPSection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Controller to handle all assignment note actions.
 */
public class EPAssignmentNotesController extends EPController {
    private static final String TAG = EPAssignmentNotesController.class.getSimpleName();

    /**
     * Holds EPNote objects and, when addDates is on, date header Strings between them. Also serves
     * as the lock for worker-thread rewrites.
     */
    private final ArrayList<Object> epNotesListModel;
    private final EPNotesFilterSettings epNotesFilterSettingsModel;
    /**
     * Number of date header Strings currently in epNotesListModel, so that getNumNotes can leave
     * them out.
     */
    private int numDates;
    private ArrayList<EPNote> unfilteredNotes = new ArrayList<>();
    private int assignmentID;
    private EPDBHelper dbHelper;
    private EPPerson loginUser;

    // Messages for controller to handle
    public static final int MESSAGE_NOTES_BASE = 4096;
    public static final int MESSAGE_POPULATE_NOTES = MESSAGE_NOTES_BASE;

    public static final int MESSAGE_SET_ASSIGNMENT_ONLY = 4113;

    public static final int MESSAGE_SET_VISIBILITY_ALL = 4114;
    public static final int MESSAGE_SET_VISIBILITY_PRIVATE = 4115;
    public static final int MESSAGE_SET_VISIBILITY_PUBLIC = 4116;
    public static final int MESSAGE_SET_VISIBILITY_GROUP = 4117;
    public static final int MESSAGE_SET_SEARCH_FILTER = 4118;

    // Message sent out to host
    public static final int MESSAGE_NOTES_UPDATED = 4106;
    public static final int MESSAGE_NOTES_FILTER_UPDATED = 4107;

    // Defines all relevant callback methods a host must implement to use the controller.
    public interface EPAssignmentNotesControllerHost {
        EPAssignmentNotesController getAssignmentNotesController();
    }

    // Thread for background work off the UI thread
    private HandlerThread workerThread = new HandlerThread(TAG + " Thread");
    private Handler workerHandler;

    // Controls visibility of dates in get note methods. Set to false by default.
    private boolean addDates = false;

    /**
     * Set whether to intersperse dates in note list retrieval.
     *
     * @param val
     *            Whether date headers are added to the note list.
     */
    public void setAddDates(boolean val) {
        synchronized (epNotesListModel) {
            this.addDates = val;
        }
        // The count is rebuilt on the next populate or filter pass.
    }

    /**
     * Returns model of assignment notes
     *
     * @return list of notes model.
     */
    public ArrayList<Object> getNotesModel() {
        // The lock covers only the return. Callers get the live list that the worker thread clears
        // and refills, so they must synchronize on it while iterating.
        synchronized (epNotesListModel) {
            return epNotesListModel;
        }
    }

    /**
     * Returns the filter models of assignment notes
     *
     * @return filter model of assignment notes.
     */
    public EPNotesFilterSettings getFilterModel() {
        synchronized (epNotesFilterSettingsModel) {
            return epNotesFilterSettingsModel;
        }
    }

    /**
     * Constructor creates new Model for a controller to handle.
     *
     * @param dbHelper
     *            Access point to DB for back-end data source
     * @param assignmentID
     *            ID for current assignment note in focus
     * @param epNotesFilterSettings
     *            Initializes model to existing value.
     *
     **/
    public EPAssignmentNotesController(EPDBHelper dbHelper, int assignmentID, EPNotesFilterSettings epNotesFilterSettings) {
        // The thread must be started before getLooper, which returns null for a thread that is not
        // alive.
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        this.dbHelper = dbHelper;
        this.assignmentID = assignmentID;
        loginUser = dbHelper.getLoginUser();
        epNotesListModel = new ArrayList<>();
        epNotesFilterSettingsModel = epNotesFilterSettings;
    }

    /**
     * Constructor for notes to handle. Defaults to all visibility and no search.
     *
     * @param epNotesListModel
     *              list of notes for a host to initialize controller with
     * @param dbHelper
     *            Access point to DB for back-end data source
     * @param assignmentID
     *            ID for current assignment note in focus
     *
     **/
    public EPAssignmentNotesController(ArrayList<Object> epNotesListModel, EPDBHelper dbHelper, int assignmentID) {
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        this.epNotesListModel = epNotesListModel;
        this.dbHelper = dbHelper;
        loginUser = dbHelper.getLoginUser();
        this.assignmentID = assignmentID;
        // Visibility 0 is the value MESSAGE_SET_VISIBILITY_ALL sets.
        this.epNotesFilterSettingsModel =
                new EPNotesFilterSettings()
                        .withVisibility(0)
                        .withAssignmentOnly(false)
                        .withSearchString("");
    }

    /**
     * Constructor for notes to handle.
     *
     * @param epNotesListModel
     *            list of notes for a host to initialize controller with
     * @param dbHelper
     *            Access point to DB for back-end data source
     * @param assignmentID
     *            ID for current assignment note in focus
     * @param epNotesFilterSettings
     *             Filter settings to apply
     *
     **/
    public EPAssignmentNotesController(ArrayList<Object> epNotesListModel, EPDBHelper dbHelper, int assignmentID,
                                       EPNotesFilterSettings epNotesFilterSettings) {
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        this.epNotesListModel = epNotesListModel;
        this.dbHelper = dbHelper;
        loginUser = dbHelper.getLoginUser();
        this.assignmentID = assignmentID;
        this.epNotesFilterSettingsModel = epNotesFilterSettings;
    }

    /**
     * Destroys the controller and kills the worker thread
     */
    @Override
    public void destroy() {
        super.destroy();
        // Quitting drops queued work, so a pending populate or filter never runs or notifies.
        workerThread.getLooper().quit();
    }

    /**
     * Handles the message received with its data.
     *
     * @param messageId
     *            The message ID.
     * @param data
     *            The data for the message.
     */
    @Override
    public boolean handleMessage(int messageId, Object data) {
        // Filter settings change on the calling thread. The list work is posted to the worker
        // thread and reported through MESSAGE_NOTES_UPDATED.
        boolean messageHandled = true;
        switch (messageId) {
            case MESSAGE_POPULATE_NOTES:
                populateNotes();
                break;

            case MESSAGE_SET_ASSIGNMENT_ONLY:
                // data must be a non-null Boolean; unboxing null throws.
                boolean isAssignmentOnly = (boolean) data;
                epNotesFilterSettingsModel.setForAssignmentOnly(isAssignmentOnly);
                filterNotes();
                break;
            case MESSAGE_SET_VISIBILITY_ALL:
                // Visibility codes run from 0 to 3: all, private, public, group.
                epNotesFilterSettingsModel.setVisibility(0);
                filterNotes();
                break;
            case MESSAGE_SET_VISIBILITY_PRIVATE:
                epNotesFilterSettingsModel.setVisibility(1);
                filterNotes();
                break;
            case MESSAGE_SET_VISIBILITY_PUBLIC:
                epNotesFilterSettingsModel.setVisibility(2);
                filterNotes();
                break;
            case MESSAGE_SET_VISIBILITY_GROUP:
                epNotesFilterSettingsModel.setVisibility(3);
                filterNotes();
                break;
            case MESSAGE_SET_SEARCH_FILTER:
                epNotesFilterSettingsModel.setSearchString((String) data);
                filterNotes();
                break;
            default:
                EPLog.w(TAG, "UNKNOWN MESSAGE " + messageId + ". Ignoring.");
                messageHandled = false;
                break;
        }
        return messageHandled;
    }

    // Populate a list with notes that are visible to logged in user
    private void populateNotes() {
        // The order matters. applyFilters clears the list and refills it with EPNote objects only,
        // and addDatesToList casts every element to EPNote, so dates must be added after
        // filtering.
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (epNotesListModel) {
                    // Get all notes for the assignment's section
                    fetchUnfilteredNotes();

                    // Apply the filter
                    applyFilters();
                    addDatesToList();
                    // Send out notification to notify new data available
                    notifyOutHandlers(MESSAGE_NOTES_UPDATED, 0, 0, epNotesListModel);
                }
            }
        });
    }

    // Set filter on notes list with filter selected by user
    private void filterNotes() {
        // Filters the notes cached by the last populate. Before any populate the cache is empty,
        // so the result is empty.
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (epNotesListModel) {
                    // Apply the filter
                    applyFilters();
                    addDatesToList();
                    // Send out notification to notify new data available
                    notifyOutHandlers(MESSAGE_NOTES_UPDATED, 0, 0, epNotesListModel);
                    //Filter settings have updated, send out message about it
                    notifyOutHandlers(MESSAGE_NOTES_FILTER_UPDATED, 0, 0, epNotesFilterSettingsModel);
                }
            }
        });
    }

    // Get all notes from the section of the given assignment
    protected void fetchUnfilteredNotes() {
        ArrayList<EPNote> allSectionNotes = fetchAllNotesFromAssignmentSection();
        removePrivateNotesFromOthers(allSectionNotes);
        unfilteredNotes.clear();
        unfilteredNotes.addAll(allSectionNotes);
    }

    // Get all valid notes from the assignment's section by iterating through its modules and assignments
    private ArrayList<EPNote> fetchAllNotesFromAssignmentSection() {
        ArrayList<EPNote> allSectionNotes = new ArrayList<>();
        // Each lookup in this chain is dereferenced without a check, so a missing assignment,
        // module, section or program throws on the worker thread.
        EPAssignment assignment = dbHelper.getAssignmentForIdentifier(Integer.toString(assignmentID));
        EPModule assignmentModule = dbHelper.getModuleForPK(assignment.modulePK);
        EPSection assignmentModuleSection = dbHelper.getSectionForPK(assignmentModule.sectionPK);
        int assignmentModuleSectionIdentifier = assignmentModuleSection.identifier;

        EPProgram userProgram = dbHelper.getProgramForPK(loginUser.programOfStudyPK);
        // Only sections in the login user's program are searched. If the assignment's section is
        // not among them, the result is empty.
        for (EPSection section : userProgram.getSections()) {
            // Sections are matched by identifier, not by primary key.
            if (section.identifier == assignmentModuleSectionIdentifier) {
                for (EPModule module : section.orderedModules()) {
                    EPLog.v(TAG, "Module is " + module.title);
                    for (EPAssignment epAssignment: module.getOrderedAssignmentsForModule()) {
                        // grab all notes for the assignment and add them to the list
                        ArrayList<EPNote> notes = dbHelper.getAllValidNotesForAssignment(epAssignment.identifier);
                        allSectionNotes.addAll(notes);
                    }
                }
            }
        }
        return allSectionNotes;
    }

    // Remove any notes that are private and not authored by logged in user
    protected void removePrivateNotesFromOthers(ArrayList<EPNote> notes) {
        Iterator<EPNote> iter = notes.iterator();
        while (iter.hasNext()) {
            EPNote note = iter.next();
            // Privacy is compared case-insensitively. Notes with any other privacy value are kept
            // whoever wrote them.
            if ("private".equalsIgnoreCase(note.privacy) && note.personcreatedby != loginUser.primaryKey)
                iter.remove();
        }
    }

    // Apply all filters from the model to current notes list
    protected void applyFilters() {
        // Apply the filter
        ArrayList<EPNote> results = new EPNotesFilterBuilder(unfilteredNotes)
                .filterOnVisibility(epNotesFilterSettingsModel.getVisibility())
                .filterOnAssignmentOnly(epNotesFilterSettingsModel.isForAssignmentOnly(), assignmentID)
                .filterOnSearchString(epNotesFilterSettingsModel.getSearchString())
                .applyFilter();

        // Clearing here also drops date headers left from the previous pass.
        epNotesListModel.clear();
        numDates = 0;
        epNotesListModel.addAll(results);
    }

    // Add date headers into the note list
    private void addDatesToList() {
        if (addDates) {
            numDates = 0; // reset count of dates added to list
            // Sorts newest first. Headers are added only when the formatted day changes, so a
            // day's notes share one header only because they are adjacent after sorting.
            Collections.sort(epNotesListModel, new NoteComparator());
            String dateFmt = "MMM dd, yyyy";

            ArrayList<Object> modifiedList = new ArrayList<>();
            // Seeded with the day of time 0 so that the first note normally starts a new header.
            String lastUpdated = EPHelper.convertLongToFormattedDate(dateFmt, 0L);
            for (Object obj: epNotesListModel) {
                EPNote note = (EPNote) obj;
                // Example: two notes on day A and one on day B give [A, n1, n2, B, n3]. numDates
                // is then 2, and getNumNotes returns 5 - 2 = 3.
                String noteDate = EPHelper.convertLongToFormattedDate(dateFmt, note.updated.getTime());
                if (!noteDate.contentEquals(lastUpdated)) {
                    lastUpdated = noteDate;
                    modifiedList.add(noteDate);
                    numDates++; // record number of dates added
                }
                modifiedList.add(obj);
            }
            epNotesListModel.clear();
            epNotesListModel.addAll(modifiedList);
        }
    }

    // Get the actual number of notes contained in the list (not the number of dates added to the list)
    public int getNumNotes() {
        // Synchronized so that the size and the count come from the same state.
        synchronized (epNotesListModel) {
            return epNotesListModel.size() - numDates;
        }
    }

    // comparator to sort notes list by updated date
    class NoteComparator implements Comparator<Object> {
        @Override
        public int compare(Object lhsObj, Object rhsObj) {
            EPNote lhs = (EPNote) lhsObj;
            EPNote rhs = (EPNote) rhsObj;
            // Operands are reversed for descending order, newest first. Every element must be an
            // EPNote with a non-null updated.
            return rhs.updated.compareTo(lhs.updated);
        }
    }
}
