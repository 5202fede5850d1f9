/*
 * Checks that the meetings home screen lists a running meeting and, once it has ended, lists it
 * under history. The meeting is created and left through the same client singleton the app uses,
 * so the lists reflect the server's store.
 */
package com.norrebex.cloudvideo.common.activity.meeting;

import android.support.design.widget.TabLayout;
import android.widget.ListView;

import com.norrebex.cloudvideo.TwoAccountsBase;
import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.meeting.MeetingMainActivity;
import com.norrebex.cloudvideo.csInteractive.csm.CSMInteractive;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.norrebex.cloudvideo.Wait.until;

public class MeetingMainTest extends TwoAccountsBase {

    @Test
    public void runningMeetingsListedThenEndedInHistory() throws Exception {
        // The area and AUMS user are saved before the screen is built, so it loads with them.
        com.norrebex.cloudvideo.util.SPUtils.saveString("storage_current_user_area", "area1");
        config().setAumsUser("{\"user\":\"甲\"}");
        CSMInteractive csm = CSMInteractive.getInstance();
        // The meeting 周会 with B is created on the server directly, not through the app's screens.
        csm.newMeeting(a.guid, a.guid, "singleSpeaker", "1", "3", "5000", "周会", b.guid, "1", "1", "2", "", "");
        MeetingMainActivity home = Robolectric.buildActivity(MeetingMainActivity.class).setup().get();
        final ListView running = (ListView) home.videoMeetingFragment.getView().findViewById(R.id.ml_list);
        // The adapter is set asynchronously, so the wait checks for null before counting rows.
        until(() -> running.getAdapter() != null && running.getAdapter().getCount() == 1);

        // The meeting is left by the serial the server assigned to it.
        csm.leaveMeeting(a.guid, server.store.meetings.get(0).serial);
        ((TabLayout) home.findViewById(R.id.tab_address)).getTabAt(1).select();
        // The history fragment has a view only after its tab is selected, so the test waits for
        // the view before looking up its list.
        until(() -> home.historyMeetingFragment.getView() != null);
        final ListView history = (ListView) home.historyMeetingFragment.getView().findViewById(R.id.ml_list);
        until(() -> history.getAdapter() != null && history.getAdapter().getCount() == 1);
    }
}
