/*
 * Binds notification rows from a database cursor: newView inflates a row once and caches its child
 * views in a holder, and bindView turns the cursor's current row into a notification and fills
 * those views. Tapping the flag icon toggles the notification's flag and then asks the owning
 * dialog fragment to reload its cursor, which is how the row comes to show the new state.
 */
package com.qualcomm.qlearn.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualcomm.qlearn.EPNotificationsDialogFragment;
import com.qualcomm.qlearn.R;
import com.qualcomm.qlearn.helper.EPHelper;
import com.qualcomm.qlearn.objectmodel.EPNotification;

public class NotificationListCursorAdapter extends CursorAdapter {

    EPNotificationsDialogFragment fragment;

    /**
     * The three-argument CursorAdapter constructor is deprecated; autoRequery is passed straight
     * through, and the fragment is kept so that flag taps can trigger a reload.
     */
    @SuppressWarnings("deprecation")
    public NotificationListCursorAdapter(Context context, Cursor c, boolean autoRequery,
                                         EPNotificationsDialogFragment fragment) {
        super(context, c, autoRequery);
        this.fragment = fragment;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View listRow = inflater.inflate(R.layout.notifications_list_row, viewGroup, false);
        ViewHolder holder = new ViewHolder();

        holder.notificationTypeIcon = (ImageView) listRow.findViewById(R.id.notification_row_type_icon);
        holder.notificationTypeLabel = (TextView) listRow.findViewById(R.id.notification_row_type_label);
        holder.notificationUnreadIndicator = (ImageView) listRow.findViewById(R.id.notification_row_unread_indicator);
        holder.notificationAvatar = (ImageView) listRow.findViewById(R.id.personAvatar);
        holder.notificationAvatarOnlineStatus = (ImageView) listRow.findViewById(R.id.onlineIndicator);
        holder.notificationNameLabel = (TextView) listRow.findViewById(R.id.notification_row_name_label);
        holder.notificationCourseLabel = (TextView) listRow.findViewById(R.id.notification_row_course_label);
        holder.notificationDateLabel = (TextView) listRow.findViewById(R.id.notification_row_date_label);
        holder.notificationTitleLabel = (TextView) listRow.findViewById(R.id.notification_row_title_label);
        holder.notificationMessageLabel = (TextView) listRow.findViewById(R.id.notification_row_message_label);
        holder.notificationFlagIndicator = (ImageView) listRow.findViewById(R.id.notification_row_flag_indicator);

        // Storing the holder as the row's tag lets bindView skip repeated view lookups when rows
        // are recycled.
        listRow.setTag(holder);

        return listRow;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // The cursor has already been moved to the row being bound, so its own position is passed
        // in to build the notification.
        final EPNotification notification =
                EPNotification.notificationFromCursorAtPosition(cursor, cursor.getPosition());

        ViewHolder holder = (ViewHolder) view.getTag();

        holder.notificationTypeIcon.setImageDrawable(notification.type.typeImage);

        holder.notificationTypeLabel.setText(notification.type.notificationDisplayName);

        int unreadVisibility;
        // INVISIBLE rather than GONE keeps the indicator's space, so read and unread rows line up.
        if (notification.read)
            unreadVisibility = View.INVISIBLE;
        else
            unreadVisibility = View.VISIBLE;
        holder.notificationUnreadIndicator.setVisibility(unreadVisibility);

        EPHelper.setupAvatar(notification.author, holder.notificationAvatar, holder.notificationAvatarOnlineStatus);

        String nameLabel;
        // A notification with no author shows an empty name instead of failing, and a present name
        // is shown in upper case.
        if (notification.author == null)
            nameLabel = "";
        else
            nameLabel = notification.author.getFullName().toUpperCase();
        holder.notificationNameLabel.setText(nameLabel);

        String s;
        // In the same way, a missing section leaves the course label empty.
        if (notification.section == null)
            s = "";
        else
            s = notification.section.name;
        holder.notificationCourseLabel.setText(s);

        holder.notificationDateLabel.setText(EPHelper.socialFormatFromDate(notification.created));

        holder.notificationTitleLabel.setText(notification.title);

        // The message is parsed as HTML, so any markup in it shows as styled text rather than as
        // tags.
        holder.notificationMessageLabel.setText(Html.fromHtml(notification.message));

        holder.notificationFlagIndicator.setImageDrawable(
                EPNotification.drawableForFlagged(notification.flagged));
        // A new listener is set on every bind so that it captures the notification of the row
        // shown now, not one from an earlier use of the recycled view.
        holder.notificationFlagIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Update value to the next state
                notification.toggleFlagged(false);
                // Reloading the cursor is what redraws the row with the new flag image, since the
                // listener does not rebind the row itself.
                fragment.reloadCursor(true);
            }
        });
    }

    static class ViewHolder {

        ImageView notificationTypeIcon;
        TextView notificationTypeLabel;
        ImageView notificationUnreadIndicator;
        ImageView notificationAvatar;
        ImageView notificationAvatarOnlineStatus;
        TextView notificationNameLabel;
        TextView notificationCourseLabel;
        TextView notificationDateLabel;
        TextView notificationTitleLabel;
        TextView notificationMessageLabel;
        ImageView notificationFlagIndicator;
    }
}
