/*
 * Builds one row that shows a person's avatar and name, relative created and updated times, a
 * rich-text message and at most one media thumbnail. The constructor only inflates the layout, and
 * initView must run before the other setup methods, because it finds the child views they use. The
 * message is kept at a standard height with a "more" label, and a tap on the label or the message
 * toggles the full height. Sizing needs the message's laid-out width, which is measured once per
 * row tag and kept in a map shared by every row.
 */
package com.qualcomm.qlearn.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.Layout;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualcomm.qlearn.EPAssignmentBaseActivity;
import com.qualcomm.qlearn.R;
import com.qualcomm.qlearn.helper.EPHelper;
import com.qualcomm.qlearn.helper.EPImageCache;
import com.qualcomm.qlearn.helper.EPLog;
import com.qualcomm.qlearn.helper.EPNetworkUtility;
import com.qualcomm.qlearn.helper.EPRichTextEditor;
import com.qualcomm.qlearn.helper.Utilities;
import com.qualcomm.qlearn.objectmodel.EPGenericAssignmentRowModel;
import com.qualcomm.qlearn.objectmodel.EPMediaFile;
import com.qualcomm.qlearn.objectmodel.EPPerson;

import java.util.ArrayList;
import java.util.HashMap;

public class genericAssignmentRow extends RelativeLayout
{
  /**
   * Static, so the static media helpers can log with it too.
   */
  private static String TAG = "AssignmentRow";

  private ImageView mAvatar;
  private ImageView mOnlinestatus;
  private TextView mName;
  private TextView mCreateTime;
  private TextView mUpdateTime;
  private TextView mMessage;
  private TextView mMore;
  private TextView mNumComments;
  private TextView mRowLbl;
  private ImageView mArrow;
  private Button mReply;

  private LinearLayout mMediaContainer;
  private EPGenericAssignmentRowModel mModel;

  private String rowTag;
  // Message text width per row tag, measured once after the first layout
  private static HashMap<String, Integer> sTvWidthMap;
  /**
   * Flipped by taps on the message or the "more" label, and read by toggleTvHeight.
   */
  private boolean isExpanded;

  public genericAssignmentRow(Context context)
  {
    super(context);
    ctor(context);
  }

  public genericAssignmentRow(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    ctor(context);
  }

  public genericAssignmentRow(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    ctor(context);
  }

  private void ctor(Context context)
  {
    LayoutInflater.from(context).inflate(R.layout.generic_assignment_row, this, true);
    // The width map is created by the first row built and then shared by all later instances.
    if (sTvWidthMap == null) {
      sTvWidthMap = new HashMap<String, Integer>();
    }
  }

  public void initView(EPGenericAssignmentRowModel model, EPPerson person, int fontSize, String rTag)
  {
    mAvatar = (ImageView) findViewById(R.id.personAvatar);
    mOnlinestatus = (ImageView) findViewById(R.id.onlineIndicator);
    mName = (TextView) findViewById(R.id.lbl_name);
    mCreateTime = (TextView) findViewById(R.id.lbl_createtime);
    mUpdateTime = (TextView) findViewById(R.id.lbl_updatetime);
    mMessage = (TextView) findViewById(R.id.lbl_message);
    mMore = (TextView) findViewById(R.id.lbl_more);
    mNumComments = (TextView) findViewById(R.id.lbl_numberofcomments);
    mRowLbl = (TextView) findViewById(R.id.row_lbl);
    mArrow = (ImageView) findViewById(R.id.comments_arrow);
    mReply = (Button) findViewById(R.id.button_comment_reply);

    mMediaContainer = (LinearLayout) findViewById(R.id.media_container);

    this.rowTag = rTag;

    this.mModel = model;

    EPHelper.setupAvatar(person, mAvatar, mOnlinestatus);

    mName.setText(person.getNameLastNameInitializedFmt());

    long currentTime = System.currentTimeMillis();

    // Timestamp
    String created = "";
    if (mModel.created != null) {
      // With a minimum resolution of 0 the text can go down to seconds, for example "3 minutes
      // ago", measured from a single currentTime read.
      created = (String) DateUtils.getRelativeTimeSpanString(mModel.created.getTime(), currentTime, 0L);
    }
    mCreateTime.setText(created);

    String updated = "";
    if (mModel.updated != null) {
      updated = (String)DateUtils.getRelativeTimeSpanString(mModel.updated.getTime(), currentTime, 0L);
      // The localized "updated" prefix is added only when an update time exists; otherwise the
      // label is left empty.
      updated = EPHelper.getResources().getString(R.string.updated) + updated;
    }
    mUpdateTime.setText(updated);

    setupMediaContainer(mModel, mMediaContainer);


    // One listener serves both the "more" label and the message, so a tap on either toggles the
    // same state and sizes the row again.
    View.OnClickListener expandListener = new View.OnClickListener() {
      public void onClick(View v) {
        isExpanded = !isExpanded;
        toggleTvHeight();
      }
    };
    mMore.setOnClickListener(expandListener);
    // The message markup is converted first and then rendered as HTML, and LinkMovementMethod
    // makes the links in it tappable.
    String message = EPRichTextEditor.textFromiOSToAndroid(mModel.message);
    mMessage.setMovementMethod(LinkMovementMethod.getInstance());
    mMessage.setText(Html.fromHtml(message));
    mMessage.setOnClickListener(expandListener);

    // A value of -1 keeps the size from the layout; any other value is a pixel size.
    if (fontSize != -1) {
      mMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
    }

    // Each initView call starts the row collapsed.
    isExpanded = false;

    sizeMessageView();
  }

  /**
   * The button is made non-focusable so it does not take focus from the row that contains it, and
   * it is returned so the caller can attach a handler.
   */
  public Button initReplyButton(int btnTextId) {
    mReply.setVisibility(View.VISIBLE);
    mReply.setFocusable(false);
    mReply.setText(btnTextId);

    return mReply;
  }

  public TextView initComments(String text) {
    mNumComments.setVisibility(View.VISIBLE);
    mNumComments.setText(text);

    return mNumComments;
  }

  public ImageView getCommentsArrow() {
    return mArrow;
  }

  /**
   * Both arguments are resource ids, for a string and for a colour.
   */
  public void initRowLabel(int rowLblId, int lblColorId) {
    mRowLbl.setText(rowLblId);
    mRowLbl.setTextColor(EPHelper.getResources().getColor(lblColorId));
  }

  /**
   * This changes the container's existing layout params in place: the left margin comes from
   * marginId, the top margin from margin_top, and the right and bottom margins are zero.
   */
  public void setLeftIndent(int marginId) {
    RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_container);
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
    Resources res = EPHelper.getResources();
    int marginLeftPx = res.getDimensionPixelSize(marginId);
    int marginTopPx = res.getDimensionPixelSize(R.dimen.margin_top);
    params.setMargins(marginLeftPx, marginTopPx, 0, 0);
  }

  /**
   * Existing views are removed first, so calling this again does not pile up thumbnails; only the
   * first of the ordered media files is shown.
   */
  private static void setupMediaContainer(EPGenericAssignmentRowModel mModel, LinearLayout mediaContainer) {
    final Context context = mediaContainer.getContext();

    mediaContainer.removeAllViews();

    ArrayList<EPMediaFile> mediaFilesList = mModel.getOrderedMediaFiles();
    if (mediaFilesList != null && mediaFilesList.size() > 0) {
      EPLog.v(TAG, "MediaFiles found!");
      final EPMediaFile firstMediaFile = mediaFilesList.get(0);

      ImageView mediaFileThumbnail = new ImageView(context);
      processMediaFileThumbnail(firstMediaFile, mediaFileThumbnail);

      mediaFileThumbnail.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
          EPLog.v(TAG, "mediaFileThumbnail CLICKED!");
          // The row's context must be an EPAssignmentBaseActivity, or this cast throws
          // ClassCastException.
          if (firstMediaFile != null) {
            ((EPAssignmentBaseActivity) context).mediaThumbnailTapped(firstMediaFile);
          }
        }
      });
      mediaContainer.addView(mediaFileThumbnail);
    }
  }

  private static void processMediaFileThumbnail(EPMediaFile mediaFile, ImageView thumbImageView)
  {
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    // The 240×160 dp box is converted with the system display metrics; at a density of 2.0 that is
    // 480×320 px.
    params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, Resources.getSystem().getDisplayMetrics());
    params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240, Resources.getSystem().getDisplayMetrics());

    // When the network is available the thumbnail URL is loaded, and an image with an empty
    // thumbnail falls back to its download URL. When offline, a cached thumbnail file is decoded
    // if one exists; otherwise the view stays empty.
    if (EPNetworkUtility.networkAvailable())
    {
      String thumbUrl = mediaFile.thumbnail;
      if (Utilities.isEmptyString(thumbUrl) && mediaFile.type.equals("image"))
        thumbUrl = mediaFile.downloadURL;

      EPImageCache.getInstance().loadImage(thumbUrl, thumbImageView);
    } else if (mediaFile.cacheExistsForThumbnail()) {
      Bitmap myBitmap = BitmapFactory.decodeFile(mediaFile.cacheFileForThumbnail().getAbsolutePath());
      thumbImageView.setImageBitmap(myBitmap);
    }


    thumbImageView.setLayoutParams(params);
    // The media file is stored as the view's tag.
    thumbImageView.setTag(mediaFile);
  }

  private static int getTextViewHeight(Context context, String text, int fontSize, int deviceWidth)
  {

    // A throwaway TextView is measured as plain text, one pixel larger than the message's own
    // size, up to the given width and with no height limit, so the result can be no narrower than
    // the real wrapped text.
    TextView textView = new TextView(context);
    textView.setText(text);
    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize + 1);
    int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(deviceWidth, View.MeasureSpec.AT_MOST);
    int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    textView.measure(widthMeasureSpec, heightMeasureSpec);

    return textView.getMeasuredHeight();
  }

  private void sizeMessageView() {
    // The width is known only after a first layout. The listener removes itself once the message
    // has a text layout, so it sizes the row once.
    if (sTvWidthMap.get(rowTag) != null) {
      // A row tag whose width is already known can be sized at once, without waiting for a layout
      // pass.
      toggleTvHeight();
    } else {
      ViewTreeObserver vto = mMessage.getViewTreeObserver();
      vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
          EPLog.v(TAG, "Discuss Question OnGlobalLayoutListener called!");
          ViewTreeObserver obs = mMessage.getViewTreeObserver();
          Layout lblMessageLayout = mMessage.getLayout();
          // getLayout returns null until the text has been laid out, so the listener stays
          // registered until that happens.
          if (lblMessageLayout != null) {
            obs.removeOnGlobalLayoutListener(this);
            sTvWidthMap.put(rowTag, lblMessageLayout.getWidth());
            toggleTvHeight();
          }
        }
      });
    }
  }

  /**
   * Requires a width already stored for rowTag. The standard height is media_container_height when
   * the row has media and blog_row_min_height otherwise. For example, with a standard height of
   * 200 px and text measured at 350 px, the collapsed row is 200 px with "more" visible and the
   * expanded row is 350 px.
   */
  private void toggleTvHeight() {
    Context context = mMessage.getContext();
    String message = mMessage.getText().toString();
    int fontSize = (int) mMessage.getTextSize();
    int standardheightpx;
    ArrayList<EPMediaFile> mediaFilesList = mModel.getOrderedMediaFiles();

    int measuredTextViewHeight = getTextViewHeight(context, message, fontSize, sTvWidthMap.get(rowTag));
    if (mediaFilesList != null && mediaFilesList.size() > 0) {
      standardheightpx = EPHelper.getResources().getDimensionPixelSize(R.dimen.media_container_height);
    } else {
      standardheightpx = EPHelper.getResources().getDimensionPixelSize(R.dimen.blog_row_min_height);
    }
    if (measuredTextViewHeight <= standardheightpx)
    {
      // Text that fits keeps the standard height and never needs "more"; INVISIBLE still reserves
      // the label's space.
      mMore.setVisibility(View.INVISIBLE);
      mMessage.setHeight(standardheightpx);
    }
    else
    {
      if (isExpanded)
      {
        mMore.setVisibility(View.INVISIBLE);
        mMessage.setHeight(measuredTextViewHeight);
      }
      else
      {
        mMore.setVisibility(View.VISIBLE);
        mMessage.setHeight(standardheightpx);
      }
    }
  }
}
