package com.qualcomm.qlearn;

import android.os.Bundle;
import android.widget.ListView;

import com.qualcomm.qlearn.helper.EPNetworkUtility;
import com.qualcomm.qlearn.objectmodel.EPPerson;
import com.qualcomm.qlearn.objectmodel.EPSection;

/**
 * Show My Class on phones: the people of the section passed as the String extra "sectionId", with
 * their avatars, online status and unread notification counts. Tapping a person opens their
 * profile, which also lists the notifications they sent. Large screens show EPShowMyClass in a
 * popup instead.
 */
public class EPShowMyClassClassmatesPhone extends EPTitleBarActivity {

    private EPShowMyClass.ClassmatesAdapter _classmatesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        enableBackButton(getBackButtonText());

        String sectionId = getIntent().getStringExtra("sectionId");
        EPSection section = EPApplication.dbHelper().getSectionForIdentifier(Integer.parseInt(sectionId));

        new EPNetworkUtility().reportEvent("myclass", "viewed", null);

        _classmatesAdapter = new EPShowMyClass.ClassmatesAdapter(this, EPShowMyClass.classPeopleForSection(section),
                new EPShowMyClass.OnPersonSelectedListener() {
                    @Override
                    public void onPersonSelected(EPPerson person) {
                        EPShowMyClass.drillDownToPerson(EPShowMyClassClassmatesPhone.this, person);
                    }
                });

        ListView classmatesListView = (ListView) findViewById(R.id.classmates_listview);
        classmatesListView.setAdapter(_classmatesAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Online status and unread counts may have changed while the profile screen was open.
        _classmatesAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getContentView() {
        return R.layout.show_my_class_classmates;
    }

    @Override
    protected int getBackgroundResourceId() {
        return R.drawable.courses_bg_color;
    }

    @Override
    protected String getTitleText() {
        return EPShowMyClass.TITLE;
    }

    @Override
    protected String getBackButtonText() {
        return "Assignments";
    }
}
