/*
 * Scans the signed-in person's program for assignment archives, videos and discussion or blog
 * media that need offline copies, and queues them with the system DownloadManager; a static
 * receiver then copies or unpacks each finished download into the app's cache directories.
 * onHandleIntent holds a static lock while searchAssignmentsToDownload walks sections, modules and
 * assignments in order. Each queued download ID is added to a persisted string set, which
 * completion, notification clicks and stopOngoingProcessing remove entries from. A static state
 * field gates each enqueue and each cache-version update, so setting STATE_SHOULD_STOP halts
 * further downloads and bookkeeping.
 */
package com.qualcomm.qlearn.helper;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import com.qualcomm.qlearn.EPApplication;
import com.qualcomm.qlearn.objectmodel.EPAssignment;
import com.qualcomm.qlearn.objectmodel.EPBlogComment;
import com.qualcomm.qlearn.objectmodel.EPBlogPost;
import com.qualcomm.qlearn.objectmodel.EPDiscussion;
import com.qualcomm.qlearn.objectmodel.EPDiscussionAnswer;
import com.qualcomm.qlearn.objectmodel.EPDiscussionComment;
import com.qualcomm.qlearn.objectmodel.EPMediaFile;
import com.qualcomm.qlearn.objectmodel.EPModule;
import com.qualcomm.qlearn.objectmodel.EPPerson;
import com.qualcomm.qlearn.objectmodel.EPProgram;
import com.qualcomm.qlearn.objectmodel.EPSection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.compress.archivers.ArchiveException;

public class EPOfflineCacheManager extends IntentService {
	private static final String TAG = EPOfflineCacheManager.class.getSimpleName();
	/**
	 * Lock shared by the search pass in onHandleIntent and the stopper thread, so cancelling
	 * downloads waits until a running search has finished queuing.
	 */
	private static Object syncObject = new Object();
	/**
	 * Static so the static receiver can query finished downloads; it is only assigned when
	 * something is queued, and the receiver ignores broadcasts while it is still null.
	 */
	private static DownloadManager _mgr;
	/**
	 * Rebuilt at the start of every search pass; the receiver uses the application's helper
	 * instead, since it has no service instance.
	 */
	EPDBHelper _dbHelper;
	/**
	 * ID returned by the most recent enqueue, copied straight into the persisted set of in-flight
	 * downloads.
	 */
	long _lastDownload;
	EPPerson _loginUser;
	/**
	 * Assigned in onHandleIntent and read by the static receiver to build extraction paths, so it
	 * must be set before any completion is handled.
	 */
	private static String APP_DATA_DOWNLOADS_DIR;
	/**
	 * Used both as the public download folder for media and as the cache directory name; the
	 * receiver treats a download as media when this name appears in its parent path.
	 */
	public static final String EP_MEDIAFILE_DIRECTORY = "media_cache_storage";
    /**
     * Shared by the service worker thread, the stopper thread and the receiver's background
     * threads; every enqueue and cache update checks it first.
     */
    public static EPOfflineCacheManagerState offlineCacheManagerState;

	public static final String PREFS_NAME = "DownloadManagerPrefName";

    /**
     * IDLE is set when a service instance is constructed, DOWNLOADING after each enqueue,
     * SHOULD_STOP when a stop is requested, and STOPPED once the stopper thread has removed the
     * recorded downloads.
     */
    public enum EPOfflineCacheManagerState {
		STATE_IDLE,
		STATE_DOWNLOADING,
		STATE_SHOULD_STOP,
		STATE_STOPPED
	}

    /**
     * Sets SHOULD_STOP first so a running search stops queuing and the receiver ignores
     * completions, then unregisters the receiver. A background thread waits for the search lock,
     * removes every recorded download whose ID parses, saves the remaining set, marks STOPPED and
     * posts completionHandler to the main thread.
     */
    public static void stopOngoingProcessing(Runnable completionHandler) {
        offlineCacheManagerState = EPOfflineCacheManagerState.STATE_SHOULD_STOP;
        try {
            EPApplication.getAppContext().unregisterReceiver(onDownloadComplete);
        }
        catch (IllegalArgumentException e) {
            // It is possible the on Download Complete listener has already been unregistered
            EPLog.i(TAG, "On Download Complete listener not registered.");
        }

        // Runs off the caller's thread because it may block on syncObject until the current search
        // pass ends.
        Thread stopperThread = new Thread() {
            public void run() {
                synchronized (syncObject) {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                    DownloadManager dm = (DownloadManager) EPApplication.getAppContext().getSystemService(Context.DOWNLOAD_SERVICE);
                    Set<String> downloadingIDs = EPUserDefaults.getStringSet(AppConstants.DownloadManagerDownloadingIDs);
                    // Entries that fail to parse keep -1 and are left in the set instead of being
                    // removed from DownloadManager.
                    Iterator<String> iterId = downloadingIDs.iterator();
                    while (iterId.hasNext()) {
                        String strId = iterId.next();
                        long iId = -1;
                        try {
                            iId = Integer.parseInt(strId);
                        } catch (NumberFormatException nfe) {
                            System.out.println("Could not parse " + nfe);
                        }
                        if (iId != -1) {
                            dm.remove(iId);
                            // Removing through the iterator keeps the loop valid while the set
                            // shrinks.
                            iterId.remove();
                        }
                    }
                    // Writes the reduced set back so later stop requests don't retry downloads
                    // that are already removed.
                    EPUserDefaults.setStringSet(AppConstants.DownloadManagerDownloadingIDs, downloadingIDs);

                    // The handler is bound to the main looper, so completionHandler runs on the UI
                    // thread only after the state is STOPPED.
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    EPOfflineCacheManager.offlineCacheManagerState = EPOfflineCacheManagerState.STATE_STOPPED;
                    mainHandler.post(completionHandler);
                }
            }
        };
        stopperThread.start();
	}

	/**
	 * The name labels the IntentService worker thread; resetting to IDLE here means a newly
	 * created service instance can queue again after an earlier stop.
	 */
	public EPOfflineCacheManager() {
		super("Offline Cache Service");
        EPOfflineCacheManager.offlineCacheManagerState = EPOfflineCacheManagerState.STATE_IDLE;
	}

	@Override
	protected void onHandleIntent(Intent workIntent) {
        // Set on each intent before searching, since both the search and the receiver build paths
        // under this directory.
        APP_DATA_DOWNLOADS_DIR = EPHelper.directoryForCacheDirectoryName("Downloads").getAbsolutePath();

        Log.v(TAG, "onHandleIntent: " + ((Looper.myLooper() == Looper.getMainLooper()) ? "on main UI thread" : "NOT on main UI thread"));
        // sync the following call so dbHelper is only used by one caller at a time.
        synchronized (syncObject) {
            searchAssignmentsToDownload();
        }
	}


	/**
	 * Loads the person whose ID is stored under "personID", their program and its sections,
	 * ensures the download directories exist, and unless a stop is pending registers the
	 * completion receiver and walks every module and assignment. Sections not yet past their end
	 * date get new archives, in-range videos and discussion or blog media queued; past sections
	 * have cached assignment directories deleted.
	 */
	public void searchAssignmentsToDownload() {
		try {
			_dbHelper = new EPDBHelper(this,AppConstants.DB_NAME);
		} catch (IOException e) {
			e.printStackTrace();
		}

        // Never set to true here, so the first branch below runs exactly when the section is not
        // completed and completed sections always take the removal branch.
        boolean bSavedCachingPolicyCompleted = false;

        String loginUserId = Utilities.getObjFrmShared("personID");
		_loginUser = _dbHelper.getPersonForIdentifier(loginUserId);
		EPProgram loginUserProgram = _dbHelper.getProgramForPerson(_loginUser);

        ArrayList<EPSection> sections = _dbHelper.getAllSectionsForProgram(loginUserProgram); // get all sections

        // The public Downloads folder holds the DownloadManager output; the app directory receives
        // copied and unpacked content.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
		new File(APP_DATA_DOWNLOADS_DIR).mkdir();

        // A pending or finished stop skips the whole pass, including receiver registration.
        if ((EPOfflineCacheManager.offlineCacheManagerState != EPOfflineCacheManagerState.STATE_SHOULD_STOP)
                &&  (EPOfflineCacheManager.offlineCacheManagerState != EPOfflineCacheManagerState.STATE_STOPPED))
        {
            // Registered on the application context because the receiver is static and outlives
            // this service instance; stopOngoingProcessing unregisters it.
            getApplicationContext().registerReceiver(onDownloadComplete,
                    new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

            if (sections != null)
            {
                for (int i = 0; i < sections.size(); i++) {
                    EPSection section = sections.get(i);

                    EPLog.v(TAG, "1. section name= " + section.name);

                    Date today = new Date();
                    // check if section is completed
                    boolean bSectionCompleted = today.after(section.endDate);

                    // Only consulted for watch and listen assignments, limiting video downloads to
                    // the modules next to the current one.
                    ArrayList<EPModule> modulesInCacheRange = modulesWithinCacheRangeForSection(section);

                    // check offline caching policy
                    EPLog.v(TAG, "checking section '" + section.name + "'(" + Integer.toString(section.identifier) + ") for offline caching");

                    //2.3: loop modules
                    ArrayList<EPModule> modules = section.orderedModules();
                    if (modules != null) {
                        for (int j = 0; j < modules.size(); j++) {
                            EPModule module = modules.get(j);
                            Log.v(TAG, "2. module name=" + module.title);

                            // With bSavedCachingPolicyCompleted false, this is true only when
                            // bSectionCompleted is false.
                            if ((bSectionCompleted && bSavedCachingPolicyCompleted)
                                    || bSectionCompleted == false) {
                                //2.4: loop assignments
                                List<EPAssignment> assignments = module.getOrderedAssignmentsForModule();
                                for (int k = 0; k < assignments.size(); k++) {
                                    EPAssignment assignment = assignments.get(k);
                                    EPLog.v(TAG, "3. assignment : " + assignment.identifier + ", title=" + assignment.title + ", offline: " + (assignment.offline ? "True" : "False") + ", versionContentCached:" + assignment.versionContentCached.toString() + ", versionContent:" + assignment.versionContent.toString());

                                    // An assignment qualifies only when marked offline with a
                                    // non-empty archive URL.
                                    if ((assignment.offline)
                                            && (assignment.archiveURL != null)
                                            && (assignment.archiveURL.length() > 0)) {
                                        // Differing versions mean the cached copy is missing or
                                        // stale, e.g. versionContent 3 with versionContentCached 2
                                        // queues a download, while 3 and 3 skip it.
                                        if (!assignment.versionContentCached.equals(assignment.versionContent)) {
                                            // if it is video assignment, we don't download the assignment archive here, we download the video file below.
                                            if (!assignment.type.equalsIgnoreCase("discussion") && !assignment.type.equalsIgnoreCase("blog") && !assignment.type.equalsIgnoreCase("watch") && !assignment.type.equalsIgnoreCase("listen"))
                                                addAssignmentToDownloadManager(assignment);
                                        }
                                    }

                                    if (assignment.watchPDF != null) {
                                        EPLog.v(TAG, "need to cache assignment: " + Integer.toString(assignment.identifier) + ", watchPDF: " + assignment.watchPDF + ", section: " + Integer.toString(section.identifier));
                                    }

                                    // video
                                    if (((assignment.type.equalsIgnoreCase("watch"))  || (assignment.type.equalsIgnoreCase("listen"))) && (modulesInCacheRange.contains(module))) {
                                        if ((assignment.offline)
                                                && (assignment.archiveURL != null)
                                                && (assignment.archiveURL.length() > 0)) {
                                            if (!assignment.versionContentCached.equals(assignment.versionContent)) {
                                                addAssignmentToDownloadManager(assignment);
                                            }
                                        }
                                    }

                                    // nested media inside discussion
                                    if (assignment.type.equalsIgnoreCase("discussion")) {
                                        // Media attached to the discussion, its answers and their
                                        // comments are queued through
                                        // searchVideoToDownloadInDiscussion.
                                        EPDiscussion discussion = _dbHelper.getDiscussionForAssignment(assignment);
                                        searchVideoToDownloadInDiscussion(discussion);
                                    }

                                    if (assignment.type.equalsIgnoreCase("blog")) {
                                        searchVideoToDownloadInBlog(assignment);
                                    }
                                }

                            } else {
                                //2.4: loop assignments
                                List<EPAssignment> assignments = module.getOrderedAssignmentsForModule();
                                for (int k = 0; k < assignments.size(); k++) {
                                    EPAssignment assignment = assignments.get(k);
                                    // A cached version above zero means content was stored earlier
                                    // and should be discarded now that the section is over.
                                    if (assignment.versionContentCached.compareTo(0) > 0) {
                                        EPLog.v(TAG, "need to remove cached assignment: " + Integer.toString(assignment.identifier) + ", versionContent: " + Integer.toString(assignment.versionContent) + ", versionContentCached: " + Integer.toString(assignment.versionContentCached) + ", offline: " + (assignment.offline ? "True" : "False"));

                                        // File collapses the doubled slash, giving the
                                        // assignments<id>-dir folder the receiver extracts into;
                                        // the cached version is reset only when that folder
                                        // exists.
                                        File file = new File(APP_DATA_DOWNLOADS_DIR + "//assignments" + assignment.identifier + "-dir");
                                        if (file.exists()) {
                                            EPHelper.deleteRecursive(file);
                                            _dbHelper.resetAssignmentVersionContentCached(Integer.toString(assignment.identifier));
                                        }
                                    }

                                    if (assignment.watchPDF != null) {
                                        EPLog.v(TAG, "need to remove cached assignment: " + Integer.toString(assignment.identifier) + ", watchPDF: " + assignment.watchPDF + ", section: " + Integer.toString(section.identifier));
                                    }

                                    if (assignment.type.equalsIgnoreCase("discussion")) {
                                        _dbHelper.getDiscussionForAssignment(assignment);
                                    }

                                    if (assignment.type.equalsIgnoreCase("blog")) {
                                    }
                                }
                            }
                        }
                    }
                }
            }
		}
	}

	/**
	 * Queues one assignment download, but only while external storage is mounted. Watch
	 * assignments use the API download endpoint with the security token and are saved as
	 * video.mp4; every other type uses archiveURL and is saved as assignment.gz, so listen
	 * assignments are unpacked as archives by the receiver.
	 */
	private void addAssignmentToDownloadManager(EPAssignment assignment) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			EPLog.v(TAG, "need to cache assignment: "+Integer.toString(assignment.identifier)+", versionContent: "+Integer.toString(assignment.versionContent)+", versionContentCached: "+Integer.toString(assignment.versionContentCached) + ", offline: "+(assignment.offline?"True":"False"));
			Uri uri = null;
			if (assignment.type.equalsIgnoreCase("watch") ) {
				uri = Uri.parse(AppConstants.getApiBaseUrl() + "/assignments/"+assignment.identifier+"/download?token="+EPNetworkUtility.getSecurityToken());
			} else {
				uri = Uri.parse(assignment.archiveURL);
			}

			// query is left out so that the security token is not logged
			Log.v(TAG,"5. uri="+(uri != null ? uri.buildUpon().clearQuery().build() : null));

			if (uri != null) {
				// The folder name assignments<id>-dir is what the receiver later parses to recover
				// the assignment ID.
				File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS+"/assignments"+assignment.identifier+"-dir");
				File file = new File(path, "assignment.gz");
				// mkdirs ensures the folder exists and, when nothing is there yet, also makes an
				// empty directory with the file's name; the delete then clears it or an earlier
				// download so DownloadManager can write the target.
				file.mkdirs();
				if (file.exists()) {
					file.delete();
				}

				File video = new File(path, "video.mp4");
				video.mkdirs();
				if (video.exists()) {
					video.delete();
				}

				// Assigning the static manager here is what lets the receiver start processing
				// completions.
				_mgr = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
				Log.v(TAG,"_mgr="+_mgr);

                // Case-sensitive, unlike the type checks elsewhere, so only an exact "watch" type
                // is named video.mp4.
                String filename = assignment.type.equals("watch")?"video.mp4":"assignment.gz";
                // Allows Wi-Fi or mobile data but not roaming, and writes into the same public
                // folder prepared above.
                DownloadManager.Request request = new DownloadManager.Request(uri)
						.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI |
								DownloadManager.Request.NETWORK_MOBILE)
						.setAllowedOverRoaming(false)
						.setTitle("Downloading " + assignment.title)
						.setDescription("Assignment Archive")
						.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS+"/assignments"+assignment.identifier+"-dir", filename);

                // Checked after preparing the request, so a stop requested during the search still
                // prevents the enqueue.
                if ((offlineCacheManagerState != EPOfflineCacheManagerState.STATE_SHOULD_STOP)
                    && (offlineCacheManagerState!=EPOfflineCacheManagerState.STATE_STOPPED)) {
                    // Enqueue a new download. Be careful not to lose the download ID
                    DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    _lastDownload = dm.enqueue(request);
                    offlineCacheManagerState = EPOfflineCacheManagerState.STATE_DOWNLOADING;
                    Set<String> downloadingIDs = EPUserDefaults.getStringSet(AppConstants.DownloadManagerDownloadingIDs);
                    // The ID is stored as a string; the receiver and the stopper thread look it up
                    // in the same form.
                    downloadingIDs.add(String.valueOf(_lastDownload));
                    EPUserDefaults.setStringSet(AppConstants.DownloadManagerDownloadingIDs, downloadingIDs);
                }
			}
		}
	}

    /**
     * Collects every media file on the discussion, its answers and their comments whose file or
     * thumbnail is missing from the cache, then queues each through saveMediaFile. A null
     * discussion does nothing.
     */
    public void searchVideoToDownloadInDiscussion(EPDiscussion discussion) {
		if (discussion != null) {
			ArrayList<EPMediaFile> foundMediaFiles = new ArrayList<EPMediaFile>();

			// Discussion
			ArrayList<EPMediaFile> media = discussion.getOrderedMediaFiles();
			if (media != null && media.size()>0) {
				for (EPMediaFile mediaFile : media) {
					if (!mediaFile.cacheExists() || !mediaFile.cacheExistsForThumbnail()) {
						foundMediaFiles.add(mediaFile);
					}
				}
			}

			ArrayList<EPDiscussionAnswer> discussionAnswers = discussion.getOrderedDiscussionAnswersForDiscussion();
			if (discussionAnswers != null && discussionAnswers.size()>0) {
				for (EPDiscussionAnswer discussionAnswer : discussionAnswers) {

					// Discussion Answer
					media = discussionAnswer.getOrderedMediaFiles();
					if (media != null && media.size()>0) {
						for (EPMediaFile mediaFile : media) {
							if (!mediaFile.cacheExists() || !mediaFile.cacheExistsForThumbnail()) {
								foundMediaFiles.add(mediaFile);
							}
						}
					}

					// Discussion Comment
					ArrayList<EPDiscussionComment> discussionComments = discussionAnswer.getOrderedDiscussionCommentsForDiscussionAnswer();
					if (discussionComments != null && discussionComments.size()>0) {
						for (EPDiscussionComment discussionComment : discussionComments) {
							media = discussionComment.getOrderedMediaFiles();
							if (media != null && media.size()>0) {
								for (EPMediaFile mediaFile : media) {
									if (!mediaFile.cacheExists() || !mediaFile.cacheExistsForThumbnail()) {
										foundMediaFiles.add(mediaFile);
									}
								}
							}
						}
					}
				}
			}

			// Queuing happens after the full walk, so each collected file is handled once in
			// discussion, answer, comment order.
			for (EPMediaFile mediaFile : foundMediaFiles) {
				saveMediaFile(mediaFile);
			}
		}
	}

	/**
	 * Same collection as for discussions, over each blog post and its comments, queuing any media
	 * file whose file or thumbnail cache is missing.
	 */
	public void searchVideoToDownloadInBlog(EPAssignment assignment) {
		ArrayList<EPMediaFile> foundMediaFiles = new ArrayList<EPMediaFile>();

		ArrayList<EPBlogPost> blogPosts = assignment.getOrderedBlogPosts();
		if (blogPosts != null && blogPosts.size()>0) {
			for (EPBlogPost blogPost : blogPosts) {

				// blog post
				ArrayList<EPMediaFile> media = blogPost.getOrderedMediaFiles();
				if (media != null && media.size()>0) {
					for (EPMediaFile mediaFile : media) {
						if (!mediaFile.cacheExists() || !mediaFile.cacheExistsForThumbnail()) {
							foundMediaFiles.add(mediaFile);
						}
					}
				}

				// Blog Comment
				ArrayList<EPBlogComment> blogComments = blogPost.getBlogCommentsWithOrder(true);
				if (blogComments != null && blogComments.size()>0) {
					for (EPBlogComment blogComment : blogComments) {
						media = blogComment.getOrderedMediaFiles();
						if (media != null && media.size()>0) {
							for (EPMediaFile mediaFile : media) {
								if (!mediaFile.cacheExists() || !mediaFile.cacheExistsForThumbnail()) {
									foundMediaFiles.add(mediaFile);
								}
							}
						}
					}
				}
			}
		}

		for (EPMediaFile mediaFile : foundMediaFiles) {
			saveMediaFile(mediaFile);
		}
	}

	/**
	 * Deletes stale copies of a media file, queues it into the public media folder under its cache
	 * file name, then does the same for its thumbnail when the thumbnail is an http or https URL.
	 * Both are downloaded even if only one was missing, and nothing happens without mounted
	 * external storage or a download URL.
	 */
	private void saveMediaFile(EPMediaFile mediaFile) {

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			if (!Utilities.isEmptyString(mediaFile.downloadURL)) {
				Uri uri = Uri.parse(mediaFile.downloadURL);

				// check missing media files
				EPLog.v(TAG, "EPMediaFile: saveMediaFile media file uri= " + uri);

				EPLog.v(TAG, "EPMediaFile: saveMediaFile Destination= " + mediaFile.cacheFile().getParent() + "/" + mediaFile.cacheFileName());

				// Remove Existing File
				File externalTempFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + mediaFile.cacheFile().getParent() + "/" + mediaFile.cacheFileName());
				EPLog.v(TAG, "EPMediaFile: externalTempFile= " + externalTempFile);
				removeExistingFile(externalTempFile);
				File file = mediaFile.cacheFile();
				if (file.exists()) {
					EPLog.v(TAG, "EPMediaFile: saveMediaFile delete exist file, " + file);
					file.delete();
				}

				_mgr = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
				String title = mediaFile.cacheFileName();

                // A stop request suppresses both the media download and its thumbnail.
                if ((offlineCacheManagerState != EPOfflineCacheManagerState.STATE_SHOULD_STOP)
                        && (offlineCacheManagerState != EPOfflineCacheManagerState.STATE_STOPPED)) {
                    // Enqueue a new download. Be careful not to lose the download ID
                    DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    _lastDownload = dm.enqueue(new DownloadManager.Request(uri)
                                    .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                                    .setAllowedOverRoaming(false)
                                    .setTitle("Downloading " + title)
                                    .setDescription("Media File Archive.")
                                    .setDestinationInExternalPublicDir(EP_MEDIAFILE_DIRECTORY, mediaFile.cacheFileName())
                    );
                    offlineCacheManagerState = EPOfflineCacheManagerState.STATE_DOWNLOADING;
                    Set<String> downloadingIDs = EPUserDefaults.getStringSet(AppConstants.DownloadManagerDownloadingIDs);
                    downloadingIDs.add(String.valueOf(_lastDownload));
                    EPUserDefaults.setStringSet(AppConstants.DownloadManagerDownloadingIDs, downloadingIDs);

                    // download thumbnail
                    if ((mediaFile.thumbnail == null) || (!mediaFile.thumbnail.startsWith("http"))) {
                        // media file doesn't have valid thumbnail URL to download
                        EPLog.w(TAG, "EPMediaFile: bad thumbnail URL - " + mediaFile.thumbnail);
                        return;
                    }

                    Uri uriThumbnail = Uri.parse(mediaFile.thumbnail);
                    EPLog.v(TAG, "EPMediaFile: saveMediaFile media file thumbnail uri: " + uriThumbnail);

                    EPLog.v(TAG, "EPMediaFile: saveMediaFile thumbnail Destination= " + mediaFile.cacheFileForThumbnail().getParent() + "/" + mediaFile.cacheFileNameForThumbnail());

                    // Remove Existing File
                    externalTempFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + mediaFile.cacheFileForThumbnail().getParent() + "/" + mediaFile.cacheFileNameForThumbnail());
                    EPLog.v(TAG, "EPMediaFile: externalTempThumbnailFile= " + externalTempFile);
                    removeExistingFile(externalTempFile);
                    file = mediaFile.cacheFileForThumbnail();
                    if (file.exists()) {
                        EPLog.v(TAG, "EPMediaFile: saveMediaFile delete exist thunmbnail file, " + file);
                        file.delete();
                    }

                    String titleThumbnail = mediaFile.cacheFileNameForThumbnail();

                    // Checked again because a stop may have been requested while the main file was
                    // being queued.
                    if ((offlineCacheManagerState != EPOfflineCacheManagerState.STATE_SHOULD_STOP)
                            && (offlineCacheManagerState != EPOfflineCacheManagerState.STATE_STOPPED)) {
                        _lastDownload = dm.enqueue(new DownloadManager.Request(uriThumbnail)
                                        .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                                        .setAllowedOverRoaming(false)
                                        .setTitle("Downloading " + titleThumbnail)
                                        .setDescription("Media File Thumbnail Archive.")
                                        .setDestinationInExternalPublicDir(EP_MEDIAFILE_DIRECTORY, mediaFile.cacheFileNameForThumbnail())
                        );
                        offlineCacheManagerState = EPOfflineCacheManagerState.STATE_DOWNLOADING;
                        downloadingIDs = EPUserDefaults.getStringSet(AppConstants.DownloadManagerDownloadingIDs);
                        downloadingIDs.add(String.valueOf(_lastDownload));
                        EPUserDefaults.setStringSet(AppConstants.DownloadManagerDownloadingIDs, downloadingIDs);
                    }
                }
			}
		}
	}

	/**
	 * Accepts null or missing files without effect.
	 */
	private void removeExistingFile(File file) {
		if (file != null && file.exists()) {
			file.delete();
		}
	}

	/**
	 * Static so it survives service instances; onReceive runs on the main thread, so all querying,
	 * copying and unpacking is moved to a low-priority background thread.
	 */
	private static final BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context ctxt, final Intent i) {
			final String action = i.getAction();

			EPLog.v(TAG, "inside onReceive: " + ((Looper.myLooper() == Looper.getMainLooper()) ? "on main UI thread" : "NOT on main UI thread"));

            // Nothing has been queued by this process yet, so there is no manager to query.
            if (_mgr == null) return;

			Thread thread = new Thread(new Runnable() {
				public void run() {
					Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
					EPLog.v(TAG, "inside Runnable run: "+((Looper.myLooper()==Looper.getMainLooper())?"on main UI thread":"NOT on main UI thread"));

					if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                        // While stopping, completions are ignored, so nothing is copied and no
                        // cached version is updated.
                        if ((offlineCacheManagerState != EPOfflineCacheManagerState.STATE_SHOULD_STOP) &&
                                (offlineCacheManagerState != EPOfflineCacheManagerState.STATE_STOPPED)) {
                            EPLog.v(TAG, "ACTION_DOWNLOAD_COMPLETE");

                            // Falls back to ID 0 when the extra is missing.
                            long downloadId = i.getLongExtra(
                                    DownloadManager.EXTRA_DOWNLOAD_ID, 0);

                            // Remove ID from downloading list.
                            Set<String> downloadingIDs = EPUserDefaults.getStringSet(AppConstants.DownloadManagerDownloadingIDs);
                            String strId = String.valueOf(downloadId);
                            // Dropping the ID keeps stopOngoingProcessing from trying to remove a
                            // finished download.
                            if (downloadingIDs.contains(strId)) downloadingIDs.remove(strId);
                            EPUserDefaults.setStringSet(AppConstants.DownloadManagerDownloadingIDs, downloadingIDs);

                            // with the download ID, query which file was downloaded and copy it
                            DownloadManager.Query query = new DownloadManager.Query();
                            query.setFilterById(downloadId);
                            // The cursor is closed on both the empty and non-empty paths.
                            Cursor c = _mgr.query(query);
                            if (c == null) {
                                EPLog.v(TAG, "download not found");
                            } else {
                                if (c.getCount() <= 0) {
                                    c.close();
                                } else {
                                    c.moveToFirst();
                                    String fileUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                                    c.close();

                                    // Without a local URI there is nothing to copy, and the
                                    // download is only dropped from the set.
                                    if (fileUri != null) {
                                        File downloadedFilePath = new File(Uri.parse(fileUri).getPath());
                                        InputStream myInput = null;
                                        OutputStream myOutput = null;

                                        String parent = downloadedFilePath.getParent();

                                        if (parent.indexOf(EP_MEDIAFILE_DIRECTORY) != -1) {
                                            // download file is media resource file
                                            String[] tokens = downloadedFilePath.getPath().split(EP_MEDIAFILE_DIRECTORY);
                                            List<String> listParent1 = Arrays.asList(tokens);

                                            String lastToken = listParent1.get(1);
                                            String filename = lastToken.substring(1);
                                            EPLog.v(TAG, "EPMediaFile: downloadedFilePath: " + downloadedFilePath);

                                            // copy into the media cache directory
                                            (new File(EPHelper.directoryForCacheDirectoryName(EP_MEDIAFILE_DIRECTORY).getPath())).mkdir();
                                            try {
                                                myInput = new FileInputStream(downloadedFilePath);
                                                // Copies in 1 KB chunks into the app cache directory
                                                // under the same file name.
                                                myOutput = new FileOutputStream(EPHelper.directoryForCacheDirectoryName(EP_MEDIAFILE_DIRECTORY).getPath() + "/" + filename);
                                                EPLog.v(TAG, "EPMediaFile: copy from " + downloadedFilePath + " to " + EPHelper.directoryForCacheDirectoryName(EP_MEDIAFILE_DIRECTORY).getPath() + "/" + filename);
                                                byte[] buffer = new byte[1024];
                                                int length;
                                                while ((length = myInput.read(buffer)) > 0) {
                                                    myOutput.write(buffer, 0, length);
                                                }
                                                myInput.close();
                                                myOutput.close();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                                EPLog.v(TAG, "EPMediaFile: copy media file fail!");
                                            }
                                            // The public copy is deleted after the copy attempt
                                            // whether or not it succeeded.
                                            downloadedFilePath.delete();
                                        } else {
                                            // download file is assignment file
                                            List<String> listOfParent = Arrays.asList(parent.split("assignments"));
                                            String assignmentID = listOfParent.get(1).substring(0, listOfParent.get(1).length() - 4);
                                            // Target folder mirrors the public folder name,
                                            // matching the path searchAssignmentsToDownload
                                            // deletes for completed sections.
                                            new File(APP_DATA_DOWNLOADS_DIR + "/" + downloadedFilePath.getParentFile().getName()).mkdir();

                                            // only for video
                                            if (fileUri.indexOf("video.mp4") != -1) {// video
                                                try {
                                                    myInput = new FileInputStream(downloadedFilePath);
                                                    myOutput = new FileOutputStream(APP_DATA_DOWNLOADS_DIR + "/" + downloadedFilePath.getParentFile().getName() + "/video.mp4");
                                                    EPLog.v(TAG, "copy video from " + downloadedFilePath + " to " + APP_DATA_DOWNLOADS_DIR + "/" + downloadedFilePath.getParentFile().getName());
                                                    byte[] buffer = new byte[1024];
                                                    int length;
                                                    while ((length = myInput.read(buffer)) > 0) {
                                                        myOutput.write(buffer, 0, length);
                                                    }
                                                    myInput.close();
                                                    myOutput.close();
                                                    downloadedFilePath.delete();

                                                    if ((offlineCacheManagerState != EPOfflineCacheManagerState.STATE_SHOULD_STOP) &&
                                                            (offlineCacheManagerState != EPOfflineCacheManagerState.STATE_STOPPED)) {
                                                        // Uses the application's DB helper because this
                                                        // static receiver has no service instance.
                                                        EPApplication.dbHelper().updateAssignmentVersionContentCached(assignmentID);
                                                    }
                                                    return; // finish right here do not call updateAssignmentVersionContentCached again.
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                    EPLog.v(TAG, "copy video file fail!");
                                                }
                                            } else {
                                                try {
                                                    EPLog.v(TAG, "downloadedFilePath=" + downloadedFilePath + ",parent=" + downloadedFilePath.getParent());
                                                    // Unpacks the gzip, extracts the tar into the
                                                    // assignment folder, then deletes both archives; an
                                                    // IO or archive failure is only logged and leaves
                                                    // the cached version as it was.
                                                    File unZipped = Utilities.unGzip(downloadedFilePath, false);
                                                    EPLog.v(TAG, "untar to: " + APP_DATA_DOWNLOADS_DIR + "/" + downloadedFilePath.getParentFile().getName());
                                                    Utilities.unTar(unZipped, new File(APP_DATA_DOWNLOADS_DIR + "/" + downloadedFilePath.getParentFile().getName()));
                                                    EPLog.v(TAG, "downloadedFilePath=" + downloadedFilePath + ",unZipped=" + unZipped);
                                                    downloadedFilePath.delete();
                                                    unZipped.delete();

                                                    if ((offlineCacheManagerState != EPOfflineCacheManagerState.STATE_SHOULD_STOP) &&
                                                            (offlineCacheManagerState != EPOfflineCacheManagerState.STATE_STOPPED)) {
                                                        EPApplication.dbHelper().updateAssignmentVersionContentCached(assignmentID);
                                                    }
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                } catch (ArchiveException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
					} else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
                        long downloadId = i.getLongExtra(
                                DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                        _mgr.remove(downloadId);

                        // Remove ID from downloading list.
                        Set<String> downloadingIDs = EPUserDefaults.getStringSet(AppConstants.DownloadManagerDownloadingIDs);
                        String strId = String.valueOf(downloadId);
                        if (downloadingIDs.contains(strId)) downloadingIDs.remove(strId);
                        EPUserDefaults.setStringSet(AppConstants.DownloadManagerDownloadingIDs, downloadingIDs);
                    }
				}
			});
			// Lowest Java priority, on top of the background process priority set inside the
			// runnable.
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
		}
	};

	@Override
	public void onDestroy() {
		Log.v(TAG,"onDestroy");
		super.onDestroy();
	}

	/**
	 * Returns the current module plus at most one neighbour on each side, taken from the ordered
	 * list that includes locked modules. With modules M0 to M4 and M2 current the result is M1,
	 * M2, M3; with M0 current it is M0, M1. No current module, or one not in the list, yields an
	 * empty list.
	 */
	public static ArrayList<EPModule> modulesWithinCacheRangeForSection(EPSection section) {
        Integer rangePrev = 1, rangeNext = 1;
        Integer rangeIndex;

        EPModule currentModule = EPHelper.currentModuleOfSection(section);
        if (currentModule == null) {
            // Empty caching range if there is no current module.
            return new ArrayList<EPModule>();
        }

        ArrayList<EPModule> modules = section.orderedModulesIncludingLocked();
        // indexOf relies on EPModule equality to locate the current module in this list.
        rangeIndex = modules.indexOf(currentModule);
        if (rangeIndex < 0) {
            // Empty caching range if current module is not in the list of modules.
            return new ArrayList<EPModule>();
        }

		ArrayList<EPModule> newList = new ArrayList<EPModule>();

        // The list keeps section order, so callers can test membership with contains.
        for (int j = 0; j < modules.size(); j++) {
            if (j < rangeIndex) {
                if ((rangeIndex - j) <= rangePrev) {
                    newList.add(modules.get(j));
                }
            }
            else if (j > rangeIndex) {
                if ((j - rangeIndex) <= rangeNext) {
                    newList.add(modules.get(j));
                }
            }
            else {
                newList.add(modules.get(j));
            }
        }
        return newList;
    }
}
