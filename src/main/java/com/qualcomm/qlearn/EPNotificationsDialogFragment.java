package com.qualcomm.qlearn;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualcomm.qlearn.adapter.NotificationListCursorAdapter;
import com.qualcomm.qlearn.adapter.NotificationsFilterListAdapter;
import com.qualcomm.qlearn.helper.AppConstants;
import com.qualcomm.qlearn.helper.EPNetworkUtility;
import com.qualcomm.qlearn.helper.EPNotificationManager;
import com.qualcomm.qlearn.helper.EPProfileManager;
import com.qualcomm.qlearn.objectmodel.EPNotification;
import com.qualcomm.qlearn.objectmodel.EPPerson;
import com.qualcomm.qlearn.objectmodel.EPSettingsNotificationFilter;

import de.timroes.android.listview.EnhancedListView;

/**
 * Implements the main Notifications dialog screen, showing the discrete notifications for the current filter settings,
 * this is the main access point for viewing/filtering notifications, when user clicks on a notification in the list it opens
 * to the proper context.
 */
public class EPNotificationsDialogFragment extends EPBaseDialogFragment
  implements EPNotificationManager.EPNotificationManagerListener
{
  private static final String TAG = EPNotificationsDialogFragment.class.getSimpleName();

  public static final String INTENT_AUTHER = "com.qualcomm.qlearn.extra_notification_auther";
  private String author;
  //
  private static final double PERCENTAGE_WIDTH = 0.90;
  private static final double PERCENTAGE_HEIGHT = 0.90;
  private static final int BUTTON_STROKE_WIDTH = 2;
  //
  private int backgroundColor, selectedTextColor, transparentColor;
  //
  private static final int READ_ID = 0, FLAG_ID = 1, ARCHIVE_ID = 2;
  private static final int ALL_BUTTON = 0, UNREAD_BUTTON = 1, FLAGGED_BUTTON = 2;
  private TextView moreFilteringTextView, markAsReadTextView;
  private Button allButton, unreadButton, flaggedButton;
  private GradientDrawable allButtonGradient, unreadButtonGradient, flaggedButtonGradient;
  private EnhancedListView.SwipeStateChangedListener swipeStateListener;
  private NotificationListCursorAdapter notificationsAdapter;
  private EnhancedListView notificationsListView;
  private LinearLayout emptyListView;
  private AlertDialog notificationsFilterDialog;
  private NotificationsFilterListAdapter filterAdapter;
  private ProgressBar notificationsLoadingProgressBar;
  private SwipeRefreshLayout refreshLayout;
  private View footerView;
  //
  private BroadcastReceiver markAllReadReceiver;
  private IntentFilter markAllReadIntentFilter;
  
  /**
   * Fragment calls this when it is created.
   * 
   * @param savedInstanceState
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    // The fragment must be created with arguments, since getArguments() is used without a null
    // check here and in onCreateView.
    this.author = getArguments().getString(INTENT_AUTHER);

    initDialogFragmentSize();
    
    markAllReadReceiver = new BroadcastReceiver()
    {
      public void onReceive(Context context, Intent intent)
      {
        final String ACTION = intent.getAction();
        // The receiver is registered with a filter holding only these two actions.
        if (ACTION.equals("mark_all_notifications_read_started"))
        {
          // Start the mark all read animations...
          notificationsLoadingProgressBar.setVisibility(View.VISIBLE);
        }
        else if (ACTION.equals("mark_all_notifications_read_completed"))
        {
          // Stop the mark all read animations...
          reloadCursor(true);
        }
      }
    };
    
    markAllReadIntentFilter = new IntentFilter();
    markAllReadIntentFilter.addAction("mark_all_notifications_read_started");
    markAllReadIntentFilter.addAction("mark_all_notifications_read_completed");
    
    // Report only when dialog is presented...
    EPNetworkUtility netUtility = new EPNetworkUtility();
    netUtility.reportEvent("notifications", "viewed", null);
    
    // Loading status is reported back through the listener registered in onResume; states reached
    // before that are picked up there.
    EPNotificationManager.getInstance().loadOlderNotifications();
  }

  /**
   * Fragment calls this to initialize its GUI and must return the view for
   * display.
   * 
   * @param inflater
   * @param container
   * @param savedInstanceState
   * @return
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState)
  {
    final View v = inflater.inflate(R.layout.notifications_layout, container, false);
    initListView(v);
    initFilterButtons(v);
    // Colors must be read before initFilterSubtitleStyle, which uses backgroundColor, and after
    // initFilterButtons, which sets up the gradients.
    initColors(this.getArguments());
    initFilterSubtitleStyle();
    initProgressBar(v);

    // Create the list footer in order to show the 'loading...' indication
    footerView = inflater.inflate(R.layout.notifications_list_footer_view, container, false);
    
    return v;
  }

  /**
   * Fragment calls this when it is resumed.
   */
  @Override
  public void onResume()
  {
    super.onResume();
    
    // Make the proper filtering state live...
    updateFilterButtonsToMatchFilterState();
    // Make sure we make a transition if we missed a loading state...
    updateLoadingIndicatorsToMatchLoadingNewerState();
    updateLoadingIndicatorsToMatchLoadingOlderState();
    // Replace the cursor closed in onPause...
    if(notificationsAdapter != null)
      reloadCursor(false);
    // This dialog fragment is responsible for synchronization of the loading state to the UI...
    EPNotificationManager.getInstance().registerNotificationListener(this);
    // Hook up the context menu for read/flag/archive controls in the notification list
    registerForContextMenu(notificationsListView);
    // Receive intents related to the 'mark all read' operation...
    getActivity().registerReceiver(this.markAllReadReceiver, this.markAllReadIntentFilter);
  }

  /**
   * Fragment calls this when it is paused. Its important to remember to cancel
   * any requests and receivers.
   */
  @Override
  public void onPause()
  {
    // These unregistrations mirror the registrations in onResume, so status callbacks and
    // broadcasts stop while the fragment is paused.
    EPNotificationManager.getInstance().unregisterNotificationListener(this);
    unregisterForContextMenu(notificationsListView);
    
    if(notificationsAdapter != null)
    {
      // Closing the cursor here means the list must get a new one from reloadCursor before it
      // reads rows again; onResume calls reloadCursor.
      Cursor adapter = notificationsAdapter.getCursor();
      if(adapter != null)
        adapter.close();
    }
    
    getActivity().unregisterReceiver(this.markAllReadReceiver);
    
    super.onPause();
  }

  /**
   * Fragment calls this when it is destroyed.
   */
  @Override
  public void onDestroy()
  {
    EPNotificationManager notificationManager = EPNotificationManager.getInstance();
    // The badge count is recomputed on close because read, flag and archive changes made here can
    // alter it.
    notificationManager.updateBadgeCount();
    super.onDestroy();
  }

  /**
   * Method to initialize size and position of the dialog.
   */
  private void initDialogFragmentSize()
  {
    Configuration config = getActivity().getResources().getConfiguration();

    int width = config.screenWidthDp;
    int height = config.screenHeightDp;

    // The cast truncates; for example a 411 by 731 dp screen gives 369 by 657 dp. Note the
    // superclass takes height first.
    int widthCorrect = (int) (width * PERCENTAGE_WIDTH);
    int heightCorrect = (int) (height * PERCENTAGE_HEIGHT);

    super.configureDimensionsAbsolute(heightCorrect, widthCorrect);
    super.configureGravity(Gravity.CENTER);
  }

  /**
   * Utility method initializing and storing color scheme for the Notifications filter area.
   * @param bundle
   */
  private void initColors(Bundle bundle)
  {
	// Get the background color as listed in the art 
	final int colorResource = bundle.getInt(
		AppConstants.INTENT_EXTRA_BACKGROUND_COLOR, R.drawable.whats_next_bg_color);
    // The resource must be a plain color drawable for this cast; the default is used when the
    // argument has no background color.
    final ColorDrawable cd = (ColorDrawable) getActivity().getResources().getDrawable(colorResource);
    backgroundColor = cd.getColor();
    // The selected color for gradient buttons is part of the same color scheme...
    final ColorDrawable selectedCD = (ColorDrawable) getActivity().getResources().getDrawable(R.drawable.notifications_subtitle_color);
    selectedTextColor = selectedCD.getColor();
    // Solid transparent color
    transparentColor = getActivity().getResources().getColor(android.R.color.transparent);
  }
  
  /**
   * Method to initialize the buttons for filtering.
   * 
   * @param v
   * 		-The parent view of the filter area.
   */
  private void initFilterButtons(View v)
  {
	moreFilteringTextView = (TextView)v.findViewById(R.id.notifications_layout_more_filtering_text_view);
	moreFilteringTextView.setOnClickListener(new View.OnClickListener()
	{
      
      @Override
      public void onClick(View v)
      {
      	// The filter dialog is built on the first tap and reused afterwards.
      	if(notificationsFilterDialog == null)
      	{
      		notificationsLoadingProgressBar.setVisibility(View.VISIBLE);
	        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	        View view = getActivity().getLayoutInflater().inflate(R.layout.notifications_filter_layout, null);
	        
	        ListView filterListView = (ListView) view.findViewById(R.id.notifications_filter_list_view);
	        
	        filterAdapter = new NotificationsFilterListAdapter(EPNotificationsDialogFragment.this);
	        filterListView.setAdapter(filterAdapter);
	        //add content to the dialog
	        builder.setView(view);
	        // The OK button has no listener of its own; it only closes the dialog.
	        builder.setPositiveButton("OK", null);
	        notificationsFilterDialog = builder.create();
	        notificationsLoadingProgressBar.setVisibility(View.INVISIBLE);
      	}
        // The dialog is built once and shown again on later taps.
        notificationsFilterDialog.show();
      }
	});
	
	allButton = (Button)v.findViewById(R.id.notifications_button_all);
	allButtonGradient = (GradientDrawable)allButton.getBackground();
	allButton.setOnClickListener(new View.OnClickListener()
	{
      @Override
      public void onClick(View v)
      {
        filterButtonTapped(ALL_BUTTON);
      }
    });
	
	unreadButton = (Button)v.findViewById(R.id.notifications_button_unread);
	unreadButtonGradient = (GradientDrawable) unreadButton.getBackground();
	unreadButton.setOnClickListener(new View.OnClickListener()
	{
      @Override
      public void onClick(View v)
      {
        filterButtonTapped(UNREAD_BUTTON);
      }
    });
	
	flaggedButton = (Button)v.findViewById(R.id.notifications_button_flagged);
	flaggedButtonGradient = (GradientDrawable) flaggedButton.getBackground();
	flaggedButton.setOnClickListener(new View.OnClickListener()
	{
      @Override
      public void onClick(View v)
      {
        filterButtonTapped(FLAGGED_BUTTON);
      }
    });
	
	markAsReadTextView = (TextView)v.findViewById(R.id.notifications_button_mark_as_read);
	markAsReadTextView.setOnClickListener(new View.OnClickListener()
	{
      @Override
      public void onClick(View v)
      {
        markAsReadButtonTapped();        
      }
    });
  }

  /** Method to initialize the list view and empty list view.
   * @param view
   * 		- The parent view which holds the list view (and empty view).
   */
  private void initListView(View view)
  {
	emptyListView = (LinearLayout) view.findViewById(R.id.notifications_layout_emptylist_view);
	notificationsListView = (EnhancedListView) view.findViewById(R.id.example_swipe_lv_list);
	refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.notifications_layout_swipe_refresh_layout);
	refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
	{
      @Override
      public void onRefresh()
      {
      	EPNotificationManager notificationManager = EPNotificationManager.getInstance();
      	// The refresh spinner stops in updateLoadingIndicatorsToMatchLoadingNewerState once the
      	// status leaves STARTED.
      	notificationManager.syncNotifications(false);
      }
	});
	refreshLayout.setColorScheme(android.R.color.holo_green_dark, android.R.color.holo_blue_bright, 
		R.color.red, R.color.groups_yellow);
	initSwipeOptions();
  }
  
  /**
   * Method to initialize the swipe features of the notifications list.
   */
  private void initSwipeOptions()
  {
  	notificationsListView.setUndoStyle(EnhancedListView.UndoStyle.SINGLE_POPUP);
  	notificationsListView.setUndoHideDelay(100);
  	notificationsListView.setSwipingLayout(R.id.front);
  	notificationsListView.setSwipeDirection(EnhancedListView.SwipeDirection.START);
  	notificationsListView.setDismissCallback(new de.timroes.android.listview.EnhancedListView.OnDismissCallback()
  	{
      @Override
      public EnhancedListView.Undoable onDismiss(EnhancedListView listView, int position)
      {
      	// The position is used directly as the cursor position of the dismissed row.
      	final EPNotification archivedNotification = EPNotification.notificationFromCursorAtPosition(
      		notificationsAdapter.getCursor(), position);
      	// Simply update the state
      	archivedNotification.toggleArchived(false);
      	reloadCursor(false);
      	
      	EnhancedListView.Undoable unarchiveAction = new EnhancedListView.Undoable()
  		  {
          @Override
          public void undo()
          {
          	// Undo calls the same toggle a second time and reloads without the progress bar.
          	archivedNotification.toggleArchived(false);
          	         	
          	reloadCursor(false);
          }
  		  	
          @Override
          public String getTitle()
          {
          	try
            {
	          	//If there is no filter setting for the user, don't show the message.
	            if(EPNotificationManager.getInstance().getNotificationFilterForLoginUser() == null)
	            	return "";
            }
            catch (EPPerson.InvalidPersonException e)
            {
	            e.printStackTrace();
            }
          	
            return "Notification Archived";
          }
        };
        
      	return unarchiveAction;
      }
    });
  	
  	notificationsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
  	{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
				int position, long id)
			{
				final EPNotification selectedNotification = EPNotification
					.notificationFromCursorAtPosition(notificationsAdapter.getCursor(), position);
				
				// Mark the notification as read when it is clicked on
		    if(!selectedNotification.read)
		    	selectedNotification.toggleRead(false);
				
				// Ask the hosting activity to act on this selected
				// notification
		    // and jump to the destination
				((EPTitleBarActivity) getActivity()).jumpToDestinationForNotification(
					selectedNotification, true);
			}
  	});
  	
  	notificationsListView.setOnSwipeStateChangedListener(new EnhancedListView.SwipeStateChangedListener()
  	{
      @Override
      public void onSwipeStateChanged(boolean isSwiping)
      {
    	// Make the containing SwipeRefreshLayout active only when no swipe to dismiss is active like the contained ListView
      	refreshLayout.setEnabled(!isSwiping);
      }
  	});
  }

  /**
   * Utility that prepares the progress bar for view once the various GUI components are loaded
   * @param view
   */
	public void initProgressBar(View view)
	{
		 // Assign the progress animator
	  notificationsLoadingProgressBar = (ProgressBar)view.findViewById(R.id.loadingProgressBar);
	}
  
  
  /**
   * Method fired to initialize the styles of the filter area.
   */
  private void initFilterSubtitleStyle()
  {
	  // Each filter button gets a 2 pixel outline in the background color.
	  allButtonGradient.setStroke(BUTTON_STROKE_WIDTH, backgroundColor);
	  allButton.setTextColor(backgroundColor);
	  unreadButtonGradient.setStroke(BUTTON_STROKE_WIDTH, backgroundColor);
	  unreadButton.setTextColor(backgroundColor);
	  flaggedButtonGradient.setStroke(BUTTON_STROKE_WIDTH, backgroundColor);
	  flaggedButton.setTextColor(backgroundColor);
	  
	  moreFilteringTextView.setTextColor(backgroundColor);
	  markAsReadTextView.setTextColor(backgroundColor);
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v,
    ContextMenu.ContextMenuInfo menuInfo)
  {
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    int position = info.position;
    
    EPNotification notification = EPNotification.notificationFromCursorAtPosition(
      notificationsAdapter.getCursor(), position);
    
    // Prepare the set of options
    String readString = (notification.read ? "Mark as Unread" : "Mark as Read");
    String flagString = (notification.flagged ? "Unflag" : "Flag");
    String archiveString = (notification.archived ? "Unarchive" : "Archive");
    
    // The item ids are what onContextItemSelected switches on, and the labels follow the current
    // state, so each item toggles that state.
    menu.add(0, READ_ID, 0, readString);
    menu.add(0, FLAG_ID, 0, flagString);
    menu.add(0, ARCHIVE_ID, 0, archiveString);
    
    int size = menu.size();
    for(int i = 0; i < size; i++)
    {
      final MenuItem item = menu.getItem(i);
      // Returning true marks the click as handled, so the item is processed once here rather than
      // again through the default context-menu dispatch.
      item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
      {
        @Override
        public boolean onMenuItemClick(MenuItem clickedItem)
        {
          onContextItemSelected(clickedItem);
          return true;
        }
      });
    }
    
    super.onCreateContextMenu(menu, v, menuInfo);
  }
  
  // Implement an options menu that gets shown with 'hold'/long press
  // gestures on the individual notifications
  @Override
  public boolean onContextItemSelected(MenuItem item)
  {
    final int ITEM_ID = item.getItemId();

    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    int position = info.position;
    // The position comes from the menu info of the long-pressed row.
    EPNotification notification = EPNotification.notificationFromCursorAtPosition(
      notificationsAdapter.getCursor(), position);
    
    switch(ITEM_ID)
    {
      case READ_ID:
        notification.toggleRead(false);
      break;
      
      case FLAG_ID:
        notification.toggleFlagged(false);
      break;
      
      case ARCHIVE_ID:
        notification.toggleArchived(false);
      break;
    }

    // Update the cursor to reflect the change...
    reloadCursor(true);
    
    return super.onContextItemSelected(item);
  }
  
  /**
   * Method which handles filter selection actions from the filter buttons,
   * performs database fetch when applicable.
   * 
   * @param whichButton
   * 		- The filter type which has been hit.
   */
  private void filterButtonTapped(int whichButton)
  {
  	EPSettingsNotificationFilter filter = null;
  	try
    {
	    filter = EPNotificationManager.getInstance().getNotificationFilterForLoginUser();
	    if(filter == null)
	    	return;
    }
    catch (EPPerson.InvalidPersonException e)
    {
	    e.printStackTrace();
	    return;
    }
  	
    switch (whichButton) {
      case ALL_BUTTON:
      {
      	// Tapping the filter that is already active returns early, with no database write, badge
      	// refresh or reload.
      	if(filter.isFilterAll())
      		return;
      	filter.isUnreadOnly = false;
      	filter.isFlaggedOnly = false;
      }
        break;
      case UNREAD_BUTTON:
      {
      	if(filter.isFilterUnread())
      		return;
      	filter.isUnreadOnly = true;
      	filter.isFlaggedOnly = false;
      }
        break;
      case FLAGGED_BUTTON:
    	{
    		if(filter.isFilterFlagged())
    			return;
    		filter.isUnreadOnly = false;
  		  filter.isFlaggedOnly = true;
    	}
    	break;
      default:
        break;
    }
    //Set the other category to false
    filter.isArchivedOnly = false;
    //Reset the other filter settings to default
    filter.theseCoursesOnlyList = null;
    filter.theseTypesOnlyList = null;
    //Save all these filter settings
    filter.updateSettingsNotificationFilterInDB();
    // Mark the user's notification settings for saving
    EPProfileManager.markLoginUserSettingsForSaving();
    
    updateFilterButtonsToMatchFilterState();
    EPNotificationManager notificationManager = EPNotificationManager.getInstance();
    // Ensure that we refresh the number of unread notifications in the Notifications menu button
    notificationManager.updateBadgeCount();
    //Update the filter settings in the 'more filters' list view
    if(filterAdapter != null)
    	filterAdapter.createAllFilterSections();
    // Load the cursor so it gets the appropriate view
    reloadCursor(true);
  }
  
  /**
   * Utility method for displaying the prompt for marking all notification as
   * read.
   */
  private void markAsReadButtonTapped()
  {
  	final EPNotificationManager notificationManager = EPNotificationManager.getInstance();
  	AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
  		getActivity());
  	dialogBuilder.setMessage("Do you want to mark all notifications as read?");
  	dialogBuilder.setNeutralButton("Cancel", null);
  	dialogBuilder.setPositiveButton("Mark", new DialogInterface.OnClickListener()
	  {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
      	notificationManager.markAllNotificationsAsRead();
      }
	  });
  	
  	//And show the dialog
  	dialogBuilder.create().show();
  }

  /**
   * Method to update the button UI states and the corresponding filtered
   * notifications
   */
  private void updateFilterButtonsToMatchFilterState()
  {
  	// An analytics event is reported on every call, including each onResume and each filter
  	// change.
  	EPNetworkUtility utility = new EPNetworkUtility();
  	utility.reportEvent("notifications_filter", "updated", null);
  	
  	EPSettingsNotificationFilter filter = null;
  	try
    {
	    filter = EPNotificationManager.getInstance().getNotificationFilterForLoginUser();
	    if(filter == null)
	    	return;
    }
    catch (EPPerson.InvalidPersonException e)
    {
	    e.printStackTrace();
	    return;
    }
  	
  	//Update the text color and the fill of the buttons
    if(filter.isFilterAll())
    {
    	allButtonGradient.setColor(backgroundColor);
  	  allButton.setTextColor(selectedTextColor);
  	  unreadButtonGradient.setColor(transparentColor);
  	  unreadButton.setTextColor(backgroundColor);
  	  flaggedButtonGradient.setColor(transparentColor);
  	  flaggedButton.setTextColor(backgroundColor);
    }
    else if(filter.isFilterUnread())
    {
    	allButtonGradient.setColor(transparentColor);
  	  allButton.setTextColor(backgroundColor);
  	  unreadButtonGradient.setColor(backgroundColor);
  	  unreadButton.setTextColor(selectedTextColor);
  	  flaggedButtonGradient.setColor(transparentColor);
  	  flaggedButton.setTextColor(backgroundColor);
    }
    else if(filter.isFilterFlagged())
    {
    	allButtonGradient.setColor(transparentColor);
  	  allButton.setTextColor(backgroundColor);
  	  unreadButtonGradient.setColor(transparentColor);
  	  unreadButton.setTextColor(backgroundColor);
  	  flaggedButtonGradient.setColor(backgroundColor);
  	  flaggedButton.setTextColor(selectedTextColor);
    }
    else //None of the buttons' filters applies
    {
    	allButtonGradient.setColor(transparentColor);
  	  allButton.setTextColor(backgroundColor);
  	  unreadButtonGradient.setColor(transparentColor);
  	  unreadButton.setTextColor(backgroundColor);
  	  flaggedButtonGradient.setColor(transparentColor);
  	  flaggedButton.setTextColor(backgroundColor);
    }
    
    //Show "Mark all as read" only for the unread filter
    if(filter.isUnreadOnly)
    	markAsReadTextView.setVisibility(View.VISIBLE);
    else
    	markAsReadTextView.setVisibility(View.INVISIBLE);
    
    //Update the swipe function to disable the dismiss when the filter is on "Archived" category
    if(filter.isArchivedOnly)
    	notificationsListView.disableSwipeToDismiss();
    else
    	notificationsListView.enableSwipeToDismiss();
  }
  
  /**
   * Method to ensure notifications list has proper progress indications for loading notifications.
   */
  private void updateLoadingIndicatorsToMatchLoadingNewerState()
  {
  	EPNotificationManager.NotificationLoadingStatus loadingNewStatus = 
	  	EPNotificationManager.getInstance().getDownloadingChangesStatus();
  	switch(loadingNewStatus) 
  	{
			case LOADING_NOTIFICATIONS_STARTED:
			{
				// STARTED shows both indicators; failed, updated and completed stop the spinner
				// and reload, while EXCEEDED_DOWNLOAD_LIMIT leaves the indicators as they are.
				refreshLayout.setRefreshing(true);
				notificationsLoadingProgressBar.setVisibility(View.VISIBLE);
			}
			break;
			
			case LOADING_NOTIFICATIONS_FAILED:
			case LOADING_NOTIFICATIONS_UPDATED:
			case LOADED_NOTIFICATIONS_COMPLETED:
			{
				refreshLayout.setRefreshing(false);
				//Invalidate the cursor and reload the proper notifications to keep list up to date
				reloadCursor(true);
			}
			break;
			case EXCEEDED_DOWNLOAD_LIMIT:
			break;
		}
  }
  
  /**
   * Method to ensure notifications list has proper progress indications for loading older notifications.
   */
  private void updateLoadingIndicatorsToMatchLoadingOlderState()
  {
  	EPNotificationManager.NotificationLoadingStatus loadingOlderStatus = 
	  		EPNotificationManager.getInstance().getLoadingOlderStatus();
  	switch(loadingOlderStatus) 
  	{
			case LOADING_NOTIFICATIONS_STARTED:
			{
				// Removing before adding keeps the footer from being attached twice when STARTED
				// or UPDATED is reported more than once.
				this.notificationsListView.removeFooterView(footerView);
				this.notificationsListView.addFooterView(footerView);
			}
			break;
			case LOADING_NOTIFICATIONS_UPDATED: //Show the footer again for the unfinished part
			{
				this.notificationsListView.removeFooterView(footerView);
				this.notificationsListView.addFooterView(footerView);
				reloadCursor(false);
			}
			break;
			// Every end state removes the footer and reloads without the progress bar.
			case LOADING_NOTIFICATIONS_FAILED:
			case LOADED_NOTIFICATIONS_COMPLETED:
			case EXCEEDED_DOWNLOAD_LIMIT:
			{
				this.notificationsListView.removeFooterView(footerView);
				reloadCursor(false);
			}
			break;
		}
  }

  /**
   * Implementation action for async download, runs the UI update on the
   * UI thread
   */
  @Override
  public void onDownloadingNotificationChangesStatusChanged()
  {
    // The manager may report from a background thread, so views are updated only through
    // runOnUiThread.
    getActivity().runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        updateLoadingIndicatorsToMatchLoadingNewerState();
      }
    });
  }

  @Override
  public void onLoadingOlderNotificationsStatusChanged()
  {
    getActivity().runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        updateLoadingIndicatorsToMatchLoadingOlderState();
      }
    });
  }

  /**
   * Method to process changing the notifications feeds filtering.
   */
  public void filterSettingsChangedFromDialog()
  {
    updateFilterButtonsToMatchFilterState();
    // Ensure that we refresh the number of unread notifications in the Notifications menu button
    EPNotificationManager notificationManager = EPNotificationManager.getInstance();
    notificationManager.updateBadgeCount();
    // Reload the notification feed with the appropriate filtering set
    reloadCursor(false);
  }
  
  /**
   * Method to load and reload the cursor adapter which feeds the notification list view.
   * @param showProgressBar
   * 		- Whether or not to show progress bar. 
   */
  public void reloadCursor(final boolean showProgressBar)
  {
  	//Reload the adapter with a complete new cursor, which results in data being reloaded from db
    AsyncTask<Void, Void, Cursor> task = new AsyncTask<Void, Void, Cursor>()
	 {

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// This flag only controls showing the bar; it is hidden after every load.
			if(showProgressBar)
				notificationsLoadingProgressBar.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected Cursor doInBackground(Void... params)
		{
			//Load the filtered notifications in background thread.
			Cursor cursor = EPNotificationManager.getInstance().cursorAfterApplyingFilterForUser(
				EPApplication.dbHelper().getLoginUser(), author);
			return cursor;
		}
		
		 @Override
		 protected void onPostExecute(Cursor cursor)
		 {
		 	 super.onPostExecute(cursor);
		 	 
		 	//populate with the fetched notifications
		   if(notificationsAdapter == null)
		   {
		   	// The adapter is created on the first result; later results replace its cursor.
		   	notificationsAdapter = new NotificationListCursorAdapter(getActivity(), cursor, true, EPNotificationsDialogFragment.this);
		     notificationsListView.setAdapter(notificationsAdapter);
		   }
		   else
		   {
		   	notificationsAdapter.changeCursor(cursor);
		   }
		   
		   final EPNotificationManager notificationManager = EPNotificationManager.getInstance();
		   final EPNotificationManager.NotificationLoadingStatus loadingOlderStatus = notificationManager.getLoadingOlderStatus();
		   // While older notifications are still loading or only partly loaded, the empty view
		   // stays hidden even for a zero-row cursor, so an empty message does not appear before
		   // the download has finished.
		   if((loadingOlderStatus == EPNotificationManager.NotificationLoadingStatus.LOADING_NOTIFICATIONS_STARTED) || 
		   			(loadingOlderStatus == EPNotificationManager.NotificationLoadingStatus.LOADING_NOTIFICATIONS_UPDATED))
		   	emptyListView.setVisibility(View.INVISIBLE);
		   else
		   	emptyListView.setVisibility(((cursor.getCount() == 0) ? View.VISIBLE : View.GONE));
		   //Always hide the progress bar as the loading is completed
		   notificationsLoadingProgressBar.setVisibility(View.GONE);
		 }
	 };
	 task.execute();
  }
}
