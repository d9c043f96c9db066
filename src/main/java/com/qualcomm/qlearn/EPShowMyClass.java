package com.qualcomm.qlearn;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qualcomm.qlearn.helper.AppConstants;
import com.qualcomm.qlearn.helper.EPHelper;
import com.qualcomm.qlearn.helper.EPNotificationManager;
import com.qualcomm.qlearn.helper.EPProfileManager;
import com.qualcomm.qlearn.helper.PermissionsHelper;
import com.qualcomm.qlearn.objectmodel.EPNotification;
import com.qualcomm.qlearn.objectmodel.EPPerson;
import com.qualcomm.qlearn.objectmodel.EPSection;
import com.qualcomm.qlearn.objectmodel.EPTenant;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Show My Class: the people of one section (instructors, TAs, then classmates) with their
 * avatars, online status and the number of unread notifications each of them has sent to the
 * login user.
 *
 * On large screens EPAssignmentListActivity shows it in a popup: the people in rows of cells on
 * the left, and on the right the selected person's details (profile, interests and their
 * notifications by type). Phones open EPShowMyClassClassmatesPhone, which shows the same rows.
 */
public class EPShowMyClass {

    /**
     * Title of the phone screen, also sent as the profile screen's back-button text.
     */
    static final String TITLE = "My Class";

    /**
     * show_my_class_row_layout holds one person cell per id, so a row shows this many people.
     */
    private static final int[] PERSON_CELL_IDS = {
            R.id.avatar_view_1, R.id.avatar_view_2, R.id.avatar_view_3, R.id.avatar_view_4 };

    private final Activity _activity;
    private EPSection _section;

    public EPShowMyClass(Activity activity) {
        _activity = activity;
    }

    public void specifySection(EPSection section) {
        _section = section;
    }

    /**
     * True when anyone in the class has sent the login user a notification that is still unread.
     */
    public boolean classHasUnreadNotifications() {
        for (EPPerson person : classPeopleForSection(_section)) {
            if (unreadNotificationCountFromPerson(person) > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Fills the popup's root view with the people of the class and the details of one of them.
     * The first person with unread notifications is selected, otherwise the first person.
     */
    public void configureShowMyClassView(LinearLayout showMyClassView) {
        LayoutInflater inflater = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View classmatesDetailView = inflater.inflate(R.layout.show_my_class_classmates_detail, showMyClassView, false);
        showMyClassView.addView(classmatesDetailView);

        List<EPPerson> people = classPeopleForSection(_section);

        EPPerson selectedPerson = null;
        for (EPPerson person : people) {
            if (unreadNotificationCountFromPerson(person) > 0) {
                selectedPerson = person;
                break;
            }
        }

        if (selectedPerson == null && people.size() > 0) {
            selectedPerson = people.get(0);
        }

        final PersonDetailAdapter personDetailAdapter = new PersonDetailAdapter(_activity);
        personDetailAdapter.showPerson(selectedPerson);

        ListView personDetailListView = (ListView) classmatesDetailView.findViewById(R.id.person_detail_listview);
        personDetailListView.setAdapter(personDetailAdapter);
        personDetailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the notification rows are enabled; each opens the notifications this
                // person sent.
                showNotificationsFromPerson(personDetailAdapter.getPerson());
            }
        });

        ListView classmatesListView = (ListView) classmatesDetailView.findViewById(R.id.classmates_listview);
        classmatesListView.setAdapter(new ClassmatesAdapter(_activity, people, new OnPersonSelectedListener() {
            @Override
            public void onPersonSelected(EPPerson person) {
                personDetailAdapter.showPerson(person);
            }
        }));
    }

    private void showNotificationsFromPerson(EPPerson person) {
        FragmentManager fm = _activity.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        DialogFragment notificationsDialogFragment = new EPNotificationsDialogFragment();

        Bundle extras = new Bundle();
        // The popup sits on the course screens, so the dialog takes their background colour.
        extras.putInt(AppConstants.INTENT_EXTRA_BACKGROUND_COLOR, R.drawable.courses_bg_color);
        extras.putString(EPNotificationsDialogFragment.INTENT_AUTHER, person.identifier);
        notificationsDialogFragment.setArguments(extras);

        notificationsDialogFragment.show(ft, _activity.getString(R.string.createNotificationCenter));
    }

    //----------------------------------------------------------------------------------------------
    // Shared with EPShowMyClassClassmatesPhone
    //----------------------------------------------------------------------------------------------

    interface OnPersonSelectedListener {
        void onPersonSelected(EPPerson person);
    }

    /**
     * Instructors, TAs and students of the section, each person once, without the login user.
     */
    static List<EPPerson> classPeopleForSection(EPSection section) {
        EPPerson loginUser = EPProfileManager.personForLoginUser();

        ArrayList<EPPerson> people = new ArrayList<EPPerson>();
        addPeople(people, section.getInstructors(), loginUser);
        addPeople(people, section.getTas(), loginUser);
        addPeople(people, section.getStudents(), loginUser);

        return people;
    }

    private static void addPeople(ArrayList<EPPerson> people, List<EPPerson> newPeople, EPPerson loginUser) {
        for (EPPerson person : newPeople) {
            boolean found = person.identifier.equals(loginUser.identifier);
            for (EPPerson existing : people) {
                if (existing.identifier.equals(person.identifier)) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                people.add(person);
            }
        }
    }

    /**
     * The same count as the profile screen's notification badge.
     */
    static long unreadNotificationCountFromPerson(EPPerson person) {
        return EPNotificationManager.getInstance().unreadNotificationCountFromAuthor(person.identifier);
    }

    static void drillDownToPerson(Activity activity, EPPerson person) {
        Intent intent = new Intent(activity, EPUserProfileActivity.class);
        intent.putExtra(EPGroupsActivity.EXTRA_PERSON, person.identifier);
        intent.putExtra(AppConstants.INTENT_EXTRA_BACK_BUTTON_TEXT, TITLE);
        intent.putExtra(AppConstants.INTENT_EXTRA_TITLE_TEXT,
                EPGroupsActivity.labelForProfile(person, new PermissionsHelper().getEPTenant()));
        activity.startActivity(intent);
    }

    /**
     * The people in rows of show_my_class_row_layout. Cells past the last person stay in place but
     * are invisible, which keeps the columns aligned.
     */
    static class ClassmatesAdapter extends BaseAdapter {

        private final Activity _activity;
        private final List<EPPerson> _people;
        private final OnPersonSelectedListener _listener;

        ClassmatesAdapter(Activity activity, List<EPPerson> people, OnPersonSelectedListener listener) {
            _activity = activity;
            _people = people;
            _listener = listener;
        }

        @Override
        public int getCount() {
            int rows = _people.size() / PERSON_CELL_IDS.length;
            if (_people.size() % PERSON_CELL_IDS.length > 0) {
                rows += 1;
            }

            return rows;
        }

        @Override
        public Object getItem(int position) {
            int start = position * PERSON_CELL_IDS.length;
            int end = Math.min(start + PERSON_CELL_IDS.length, _people.size());

            return _people.subList(start, end);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Each cell has its own click listener, so the rows themselves are not selectable.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.show_my_class_row_layout, parent, false);
            }

            for (int i = 0; i < PERSON_CELL_IDS.length; i++) {
                View cell = convertView.findViewById(PERSON_CELL_IDS[i]);
                int index = position * PERSON_CELL_IDS.length + i;

                if (index >= _people.size()) {
                    cell.setVisibility(View.INVISIBLE);
                    cell.setOnClickListener(null);
                } else {
                    final EPPerson person = _people.get(index);
                    cell.setVisibility(View.VISIBLE);

                    ImageView avatarImageView = (ImageView) cell.findViewById(R.id.avatar_imageView);
                    ImageView onlineIndicator = (ImageView) cell.findViewById(R.id.online_indicator);
                    EPHelper.setupAvatar(person, avatarImageView, onlineIndicator);

                    TextView personName = (TextView) cell.findViewById(R.id.person_name);
                    personName.setText(person.getFullName());

                    TextView badgeNumber = (TextView) cell.findViewById(R.id.badge_number);
                    long unreadCount = unreadNotificationCountFromPerson(person);
                    if (unreadCount > 0) {
                        badgeNumber.setText("" + unreadCount);
                        badgeNumber.setVisibility(View.VISIBLE);
                    } else {
                        badgeNumber.setVisibility(View.INVISIBLE);
                    }

                    cell.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            _listener.onPersonSelected(person);
                        }
                    });
                }
            }

            return convertView;
        }
    }

    /**
     * One notification type with how many notifications of that type the person sent, and how
     * many of them are unread.
     */
    private static class NotificationTypeCount {
        NotificationType type;
        int total;
        int unread;
    }

    /**
     * The selected person's details: show_my_class_detail first, then show_my_class_interests
     * when the person has interests, then one show_my_class_notification row per notification
     * type the person has sent to the login user, in the order of their newest notification.
     */
    private static class PersonDetailAdapter extends BaseAdapter {

        private static final int VIEW_TYPE_DETAIL = 0;
        private static final int VIEW_TYPE_INTERESTS = 1;
        private static final int VIEW_TYPE_NOTIFICATION = 2;

        private final Activity _activity;
        private final EPTenant _currentTenant;
        private EPPerson _person;
        private final List<Object> _items = new ArrayList<Object>();

        PersonDetailAdapter(Activity activity) {
            _activity = activity;
            _currentTenant = new PermissionsHelper().getEPTenant();
        }

        EPPerson getPerson() {
            return _person;
        }

        void showPerson(EPPerson person) {
            _person = person;
            _items.clear();

            if (person != null) {
                _items.add(person);

                List<String> interests = person.getInterests();
                if (interests != null) {
                    String interestsString = null;
                    for (String interest : interests) {
                        if (interestsString == null) {
                            interestsString = interest;
                        } else {
                            interestsString = interestsString + ", " + interest;
                        }
                    }
                    _items.add(interestsString);
                }

                _items.addAll(notificationCountsFromPerson(person));
            }

            notifyDataSetChanged();
        }

        /**
         * Only notifications owned by the login user count: the table holds those of every user
         * who has logged in on this device.
         */
        private static List<NotificationTypeCount> notificationCountsFromPerson(EPPerson person) {
            LinkedHashMap<NotificationType, NotificationTypeCount> countsByType =
                    new LinkedHashMap<NotificationType, NotificationTypeCount>();

            EPPerson loginUser = EPProfileManager.personForLoginUser();
            // Newest first; null when the person has sent no notifications.
            List<EPNotification> notifications = person.getAuthoredNotifications();

            if (notifications != null) {
                for (EPNotification notification : notifications) {
                    if (notification.owner == null || !loginUser.identifier.equals(notification.owner.identifier)) {
                        continue;
                    }

                    NotificationTypeCount count = countsByType.get(notification.type);
                    if (count == null) {
                        count = new NotificationTypeCount();
                        count.type = notification.type;
                        countsByType.put(notification.type, count);
                    }

                    count.total += 1;
                    if (!notification.read) {
                        count.unread += 1;
                    }
                }
            }

            return new ArrayList<NotificationTypeCount>(countsByType.values());
        }

        @Override
        public int getCount() {
            return _items.size();
        }

        @Override
        public Object getItem(int position) {
            return _items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            Object item = _items.get(position);
            if (item instanceof EPPerson) {
                return VIEW_TYPE_DETAIL;
            } else if (item instanceof String) {
                return VIEW_TYPE_INTERESTS;
            }

            return VIEW_TYPE_NOTIFICATION;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return getItemViewType(position) == VIEW_TYPE_NOTIFICATION;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int viewType = getItemViewType(position);

            if (viewType == VIEW_TYPE_DETAIL) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.show_my_class_detail, parent, false);
                }

                final EPPerson person = (EPPerson) _items.get(position);

                ImageView avatarView = (ImageView) convertView.findViewById(R.id.avatar_view);
                ImageView onlineIndicator = (ImageView) convertView.findViewById(R.id.online_indicator);
                EPHelper.setupAvatar(person, avatarView, onlineIndicator);

                TextView nameTextView = (TextView) convertView.findViewById(R.id.name_textView);
                nameTextView.setText(person.getFullName());

                TextView personCategory = (TextView) convertView.findViewById(R.id.person_category);
                personCategory.setText(EPGroupsActivity.labelForProfile(person, _currentTenant));

                Button profileButton = (Button) convertView.findViewById(R.id.profile_button);
                profileButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        drillDownToPerson(_activity, person);
                    }
                });
            } else if (viewType == VIEW_TYPE_INTERESTS) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.show_my_class_interests, parent, false);
                }

                TextView interestsTextView = (TextView) convertView.findViewById(R.id.interests_textView);
                interestsTextView.setText((String) _items.get(position));
            } else {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.show_my_class_notification, parent, false);
                }

                NotificationTypeCount count = (NotificationTypeCount) _items.get(position);

                ImageView typeIcon = (ImageView) convertView.findViewById(R.id.type_icon);
                typeIcon.setImageDrawable(count.type.typeImage);

                TextView titleLabel = (TextView) convertView.findViewById(R.id.title_label);
                titleLabel.setText(count.type.notificationFilterDisplayName + " (" + count.total + ")");

                TextView badgeNumber = (TextView) convertView.findViewById(R.id.badge_number);
                if (count.unread > 0) {
                    badgeNumber.setText("" + count.unread);
                    badgeNumber.setVisibility(View.VISIBLE);
                } else {
                    badgeNumber.setVisibility(View.INVISIBLE);
                }
            }

            return convertView;
        }
    }
}
