/*
 * Stores media attachments parsed from server JSON and works out where each is cached on disk.
 * mediaSetWithJSONArray walks an array and calls mediaFileWithJSONObject on each element, which
 * upserts a row keyed by mediaID and records the owner in the owner-key field picked by an owner
 * string. Only files with a download URL go into the returned list and use up an order number. The
 * cache helpers build file names from the owner record's identifier, the media type and the order,
 * so they read the database and need type and order to be set.
 */
package com.qualcomm.qlearn.objectmodel;

import com.qualcomm.qlearn.EPApplication;
import com.qualcomm.qlearn.helper.EPDBHelper;
import com.qualcomm.qlearn.helper.EPHelper;
import com.qualcomm.qlearn.helper.Utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EPMediaFile {
    /**
     * Media type values; extensionForType matches them ignoring case.
     */
    public static final String     EP_MEDIA_FILE_TYPE_IMAGE = "image";
    public static final String     EP_MEDIA_FILE_TYPE_VIDEO = "video";
    public static final String     EP_MEDIA_FILE_TYPE_AUDIO = "audio";

    
    public int         primaryKey;
    public String        identifier;
    /**
     * Owner keys: each factory call sets at most one of these, and zero means no owner of that
     * kind.
     */
    public int         blogPostPK;
    public int         discussionPK;
    public int         submissionPK;
    public int         blogCommentPK;
    public int         discussionAnswerPK;
    public int         discussionCommentPK;
    public int         peerReviewSubmissionPK;
    
    /**
     * One-based position among the kept files of one array; it is part of both cache file names.
     */
    public Integer     order;
    public String      type;
    public String      streamURL;
    public String      downloadURL;
    public String        thumbnail;
    
    public static EPMediaFile mediaFileWithJSONObject(JSONObject jsonObj, int order, String owner, int ownerPK)
    {      
        String             identifier = null;
        EPMediaFile        mediaFile  = null;
        
        try
        {
            // mediaID is the only required key; without it nothing is stored and null is returned.
            identifier = jsonObj.getString("mediaID");
        }
        catch (JSONException e)
        {
            return mediaFile;
        }
        
        EPDBHelper        _dbHelper = EPApplication.dbHelper();
        
        mediaFile = _dbHelper.getMediaFileForIdentifier(identifier);
        
        if (mediaFile == null)
        {
            mediaFile = new EPMediaFile();
            mediaFile.identifier = identifier;
        }

        try
        {
            // A missing mediaType falls back to video unless the stored row already had a type, so
            // the cache names get a type.
            mediaFile.type = jsonObj.getString("mediaType");
            if(mediaFile.type == null){
            	mediaFile.type = EP_MEDIA_FILE_TYPE_VIDEO;
            }
        }
        catch (JSONException e)
        {
            if(mediaFile.type == null){
            	mediaFile.type = EP_MEDIA_FILE_TYPE_VIDEO;
            }
        }
        
        try
        {
            mediaFile.streamURL = jsonObj.getString("streamUrl");
        }
        catch (JSONException e)
        {
        }

        try
        {
            mediaFile.downloadURL = jsonObj.getString("downloadUrl");
        }
        catch (JSONException e)
        {
        }

        try
        {
            mediaFile.thumbnail = jsonObj.getString("thumbnail");
        }
        catch (JSONException e)
        {
        }
       
        // Order is overwritten on every parse, so a file parsed again at a new position gets a new
        // cache file name.
        mediaFile.order = order;
        
        // An unknown owner string sets no owner key, and a null owner throws NullPointerException
        // from equals.
        if (owner.equals("blogComment"))
            mediaFile.blogCommentPK = ownerPK;
        else if (owner.equals("blogPost"))
            mediaFile.blogPostPK = ownerPK;
        else if (owner.equals("discussion"))
            mediaFile.discussionPK = ownerPK;
        else if (owner.equals("discussionAnswer"))
            mediaFile.discussionAnswerPK = ownerPK;
        else if (owner.equals("discussionComment"))
            mediaFile.discussionCommentPK = ownerPK;
        else if (owner.equals("peerReviewSubmission"))
            mediaFile.peerReviewSubmissionPK = ownerPK;
        else if (owner.equals("submission"))
            mediaFile.submissionPK = ownerPK;
        
        if (mediaFile.primaryKey > 0)
        {
            _dbHelper.updateMediaFile(mediaFile);
        }
        else
        {
            _dbHelper.insertMediaFile(mediaFile);
            
            // Reading back by mediaID returns the stored row with the primary key the insert
            // created.
            mediaFile = _dbHelper.getMediaFileForIdentifier(identifier);
        }
        
        return mediaFile;
    }
    
    public static List<EPMediaFile> mediaSetWithJSONArray(JSONArray jsonArray, String owner, int ownerPK)
    {
        // Order goes up only for kept files: for three elements where only the second lacks a
        // download URL, the stored orders are 1, 2 and 2, and the list holds the first and third
        // with orders 1 and 2.
        int                      order = 1;
        EPMediaFile             mediaFile = null;
        List<EPMediaFile>      mediaSet = new ArrayList<EPMediaFile>();
        
        for (int i = 0; i < jsonArray.length(); i++)
        {
            try
            {
                // This call writes to the database even for files the check below leaves out of
                // the returned list.
                mediaFile = mediaFileWithJSONObject(jsonArray.getJSONObject(i), order, owner, ownerPK);
              
            // Only add media item for the valid download url
                if (mediaFile != null && !Utilities.isEmptyString(mediaFile.downloadURL) ) {
                	mediaSet.add(mediaFile);
                	order++;
                }
            }
            catch (JSONException e)
            {
                // An element that is not an object is skipped and uses no order number.
                continue;
            }            
        }
        
        return mediaSet;
    }
    
    /**
     * Unknown types map to "dat"; type must not be null, since equalsIgnoreCase is called on it.
     */
    public static String extensionForType (String type)
    {
        if (type.equalsIgnoreCase(EP_MEDIA_FILE_TYPE_IMAGE))
            return "jpg";
        else if (type.equalsIgnoreCase(EP_MEDIA_FILE_TYPE_VIDEO))
            return "mp4";
        else if (type.equalsIgnoreCase(EP_MEDIA_FILE_TYPE_AUDIO))
            return "m4a";
        else
            return "dat";
    }
    
    /**
     * The owner is chosen in this precedence order: discussion, answer, discussion comment, blog
     * post, blog comment. When none of these PKs is set, for example for a submission or a peer
     * review submission, the media file's own identifier is used.
     */
    private String fileNameIdentifier()
    {
        String   identifier = null;
        
        EPDBHelper    _dbHelper = EPApplication.dbHelper();
        
        // Each branch loads the owner by its key and uses its identifier directly, so the owner
        // row must exist in the database.
        if (this.discussionPK  > 0)
        {
            EPDiscussion discussion = _dbHelper.getDiscussionForPK(this.discussionPK);
            
            identifier = "discussion-" + discussion.identifier;
        }
        else if (this.discussionAnswerPK > 0)
        {
            EPDiscussionAnswer answer = _dbHelper.getDiscussionAnswerForPK(this.discussionAnswerPK);
            
            identifier = "discussion-answer-" + answer.identifier;
        }
        else if (this.discussionCommentPK > 0)
        {
            EPDiscussionComment comment = _dbHelper.getDiscussionCommentForPK(this.discussionCommentPK);
            
            identifier = "discussion-comment-" + comment.identifier;
        }
        else if (this.blogPostPK > 0)
        {
            EPBlogPost post = _dbHelper.getBlogPostForPK(this.blogPostPK);
            
            identifier = "blog-" + post.identifier;
        }
        else if (this.blogCommentPK > 0)
        {
            EPBlogComment comment = _dbHelper.getBlogCommentForPK(this.blogCommentPK);
            
            identifier = "blog-comment-" + comment.identifier;
        }
        else
        {
            // With no owner key set, e.g. mediaID m1 gives "media-m1".
            identifier = "media-" + this.identifier;
        }
        
        return identifier;
    }
    
    public String cacheFileName()
    {
        String        identifier = fileNameIdentifier();
        String        extension = extensionForType(this.type);
        
        // E.g. discussion identifier d7, type video and order 2 give "discussion-d7-video-2.mp4".
        return identifier + "-" + this.type + "-" + Integer.toString(this.order) + "." + extension;
    }
    
    public File cacheFileDir()
    {
        // The same directory name is used by cacheFile and the thumbnail helpers, so media and
        // thumbnails share one folder.
        return EPHelper.directoryForCacheDirectoryName("media_cache_storage");
    }

    public File cacheFile()
    {
        File     cacheFiledir = EPHelper.directoryForCacheDirectoryName("media_cache_storage");
        File     cacheFile = new File(cacheFiledir, cacheFileName());
        
        return cacheFile;
    }
    
    public boolean cacheExists()
    {
        File     cacheFile = cacheFile();
        
        // Only tests that the file exists; its contents and size are not checked.
        return cacheFile.exists();
    }
    
    //Helper methods for working with the thumbnail
    
    
    //Returns the filename for the thumbnail cache file
    public String cacheFileNameForThumbnail()
    {
        String identifier = fileNameIdentifier();
        // Thumbnails are always .jpg, and "Thumbnail" before the order keeps the name apart from
        // the media file, e.g. "discussion-d7-video-Thumbnail-2.jpg".
        return identifier + "-" + this.type + "-" + "Thumbnail" + "-" + Integer.toString(this.order) + ".jpg";
        
    }
    
    //Returns the file object that represents the thumbnail file
    public File cacheFileForThumbnail()
    {
        File cacheFiledir = EPHelper.directoryForCacheDirectoryName("media_cache_storage");
        File cachefile=new File(cacheFiledir,cacheFileNameForThumbnail());
        return cachefile;
    }
    
    //Check to see if the thumbnail image cache file exists
    public boolean cacheExistsForThumbnail()
    {
        File     cacheFile = cacheFileForThumbnail();
        return cacheFile.exists();
    }


    
    
}
