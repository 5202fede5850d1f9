/*
 * A lock-guarded singleton that the rest of the app reaches through getInstance.
 * updateNotification takes each new notification and filters out the login-elsewhere and failed
 * results. It then swaps in the new value and compares old against new per category to decide
 * which monitors hear of it. Monitors live in four lists, one per category. Each add first removes
 * the handler's earlier entry, then sends the current value. The poller is a service started and
 * stopped by class name.
 */
package com.norrebex.cloudvideo.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;

import com.norrebex.cloudvideo.csInteractive.BaseResult;
import com.norrebex.cloudvideo.csInteractive.cpns.entity.GetNotificationResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's client state: how many activities are visible (background when none), the latest PNS
 * notification and the monitors that follow parts of it, the call serial numbers already shown,
 * and the start/stop of the notification poller.
 *
 * A monitor is a Handler. It gets the current value at once when added and again whenever a new
 * notification changes it, as a Message whose Bundle holds it under "data".
 */
public class StateMachine {
    /**
     * setClassName resolves this name inside the calling context's package, so no class reference
     * to the service is needed.
     */
    private static final String NOTIFICATION_SERVICE = "com.norrebex.cloudvideo.services.GetNotificationService";
    private static StateMachine instance;

    /**
     * Counts started activities; callers must pair each add with a remove. The floor of zero keeps
     * an extra remove from making the count negative.
     */
    private int activeActivityCount = 0;
    /**
     * Receives account-wide events; the only message sent to it here is the login-elsewhere one,
     * with data 2.
     */
    private Handler globalMonitor;
    /** A login-elsewhere seen while no activity was resumed; told to the next global monitor. */
    private boolean loginOtherPlacePending = false;
    /**
     * The latest successful notification, or null before the first one and after reset.
     */
    private GetNotificationResult notification;
    private String currentVideoCallSerialNumber;
    private String currentMeetingCallSerialNumber;
    private boolean inCallMode = false;

    /**
     * Per-category monitor lists; every read and write happens inside a synchronized method.
     */
    private final List<Monitor> friendShipMonitors = new ArrayList<>();
    private final List<Monitor> customGroupMonitors = new ArrayList<>();
    private final List<Monitor> videoCallMonitors = new ArrayList<>();
    private final List<Monitor> meetingCallMonitors = new ArrayList<>();

    /** groupType / groupGUID narrow a custom-group monitor; null means any. */
    private static class Monitor {
        final Handler handler;
        /**
         * Each message to this handler is posted this many milliseconds later.
         */
        final int delayMillis;
        /**
         * Drops the monitor after its first delivery. That delivery is the one made when the
         * monitor is added, so a once monitor only ever gets the value current at that moment.
         */
        final boolean once;
        final String groupType;
        final String groupGUID;

        Monitor(Handler handler, int delayMillis, boolean once, String groupType, String groupGUID) {
            this.handler = handler;
            this.delayMillis = delayMillis;
            this.once = once;
            this.groupType = groupType;
            this.groupGUID = groupGUID;
        }
    }

    public static synchronized StateMachine getInstance() {
        if (instance == null) {
            instance = new StateMachine();
        }
        return instance;
    }

    public synchronized void addActiveActivity() {
        activeActivityCount++;
    }

    public synchronized void removeActiveActivity() {
        if (activeActivityCount > 0) {
            activeActivityCount--;
        }
    }

    /** True while no activity of the app is started. */
    public synchronized boolean isBackground() {
        return activeActivityCount == 0;
    }

    public synchronized void setGlobalMonitor(Handler handler) {
        globalMonitor = handler;
        // A login-elsewhere that came while there was no global monitor is sent once, to the first
        // handler set afterwards, and then forgotten.
        if (handler != null && loginOtherPlacePending) {
            loginOtherPlacePending = false;
            sendLoginOtherPlace();
        }
    }

    private void sendLoginOtherPlace() {
        // Both callers check that globalMonitor is non-null before calling this.
        Message msg = globalMonitor.obtainMessage();
        Bundle data = new Bundle();
        data.putInt("data", 2);
        msg.setData(data);
        globalMonitor.sendMessage(msg);
    }

    public void startNotificationMonitor(Context context) {
        // startService on a service that is already running only delivers another start command,
        // so repeated calls do not create a second poller.
        context.startService(new Intent().setClassName(context, NOTIFICATION_SERVICE));
    }

    public void stopNotificationMonitor(Context context) {
        context.stopService(new Intent().setClassName(context, NOTIFICATION_SERVICE));
    }

    /** Forgets the session's state (on logout); the visible-activity count stays. */
    public synchronized void reset() {
        notification = null;
        loginOtherPlacePending = false;
        currentVideoCallSerialNumber = null;
        currentMeetingCallSerialNumber = null;
        inCallMode = false;
    }

    public synchronized boolean isInCallMode() {
        return inCallMode;
    }

    /** Set by the in-call screens while a call or meeting is on. */
    public synchronized void setInCallMode(boolean inCallMode) {
        this.inCallMode = inCallMode;
    }

    public synchronized String getCurrentVideoCallSerialNumber() {
        return currentVideoCallSerialNumber;
    }

    public synchronized void setCurrentVideoCallSerialNumber(String serialNumber) {
        currentVideoCallSerialNumber = serialNumber;
    }

    public synchronized String getCurrentMeetingCallSerialNumber() {
        return currentMeetingCallSerialNumber;
    }

    public synchronized void setCurrentMeetingCallSerialNumber(String serialNumber) {
        currentMeetingCallSerialNumber = serialNumber;
    }

    /**
     * Keeps the latest notification (null: none known) and tells the monitors whose value changed.
     * Result 7 (account logged in elsewhere) goes to the global monitor as data=2.
     */
    public synchronized void updateNotification(GetNotificationResult n) {
        // Handled before the SUCCESS check, so this result never replaces the stored notification
        // and never reaches the monitors.
        if (n != null && n.getResult() == GetNotificationResult.ACCOUNT_LOGIN_OTHER_PLACE) {
            if (globalMonitor != null) {
                sendLoginOtherPlace();
            } else {
                loginOtherPlacePending = true;
            }
            return;
        }
        // Any other failed poll is ignored and the last good notification is kept. A null argument
        // passes this check and clears the stored value.
        if (n != null && n.getResult() != BaseResult.SUCCESS) {
            return;
        }
        GetNotificationResult old = notification;
        notification = n;
        // Clearing sends nothing. The next notification is then compared against no old one, so a
        // non-zero friendship time, a non-null status or any group list counts as a change.
        if (n == null) {
            return;
        }
        if (friendShipTime(old) != friendShipTime(n)) {
            // Iterates a copy because send removes once monitors from the list; removing from the
            // list being walked would throw ConcurrentModificationException.
            for (Monitor m : new ArrayList<>(friendShipMonitors)) {
                deliverFriendShip(m);
            }
        }
        for (Monitor m : new ArrayList<>(customGroupMonitors)) {
            // Each monitor is compared through its own filter, so a change reaches only monitors
            // whose type and GUID match. A monitor for GUID g1 hears of a change to g1's entry,
            // but not of a change that touches only g2.
            if (!isCustomGroupModificationEqual(customGroups(old, m), customGroups(n, m))) {
                deliverCustomGroups(m);
            }
        }
        if (!equal(old == null ? null : old.getVideoCallStatus(), n.getVideoCallStatus())) {
            for (Monitor m : new ArrayList<>(videoCallMonitors)) {
                deliver(m, videoCallMonitors, n.getVideoCallStatus());
            }
        }
        if (!equal(old == null ? null : old.getMeetingCallStatus(), n.getMeetingCallStatus())) {
            for (Monitor m : new ArrayList<>(meetingCallMonitors)) {
                deliver(m, meetingCallMonitors, n.getMeetingCallStatus());
            }
        }
    }

    private static boolean equal(Object a, Object b) {
        // Null-safe equality that relies on the status types' own equals.
        return a == null ? b == null : a.equals(b);
    }

    private static long friendShipTime(GetNotificationResult n) {
        // 0 stands for no notification, so a first notification whose time is 0 is not a change.
        return n == null ? 0 : n.getLastFriendshipModifyTime();
    }

    /** The notification's group modifications that the monitor asked for; null if it has none. */
    private static ArrayList<GetNotificationResult.CustomGroupModification> customGroups(GetNotificationResult n, Monitor m) {
        if (n == null || n.getCustomGroupModifications() == null) {
            return null;
        }
        // When the notification has modifications but none match, the result is an empty list
        // rather than null, and an empty list and null compare unequal.
        ArrayList<GetNotificationResult.CustomGroupModification> list = new ArrayList<>();
        for (GetNotificationResult.CustomGroupModification c : n.getCustomGroupModifications()) {
            if ((m.groupType == null || m.groupType.equals(c.getGroupType()))
                    && (m.groupGUID == null || m.groupGUID.equals(c.getGroupId()))) {
                list.add(c);
            }
        }
        return list;
    }

    private void send(Monitor m, List<Monitor> list, Bundle data) {
        Message msg = m.handler.obtainMessage();
        msg.setData(data);
        // Posted rather than run here; the handler's thread processes it later, after this lock is
        // released.
        m.handler.sendMessageDelayed(msg, m.delayMillis);
        if (m.once) {
            // Removed right after posting, so a once monitor never sees a second value.
            list.remove(m);
        }
    }

    private void deliver(Monitor m, List<Monitor> list, Parcelable value) {
        Bundle data = new Bundle();
        data.putParcelable("data", value);
        send(m, list, data);
    }

    private void deliverFriendShip(Monitor m) {
        Bundle data = new Bundle();
        // Reads the stored notification, not the argument, so in updateNotification it must run
        // after notification is replaced.
        data.putLong("data", friendShipTime(notification));
        send(m, friendShipMonitors, data);
    }

    private void deliverCustomGroups(Monitor m) {
        Bundle data = new Bundle();
        // Puts a null list when there is no notification or it carries no group modifications.
        data.putParcelableArrayList("data", customGroups(notification, m));
        send(m, customGroupMonitors, data);
    }

    private static void remove(List<Monitor> list, Handler handler) {
        for (Monitor m : new ArrayList<>(list)) {
            // Matched by handler identity; together with the removal at each add, one handler has
            // at most one entry per list.
            if (m.handler == handler) {
                list.remove(m);
            }
        }
    }

    /** Delivers the last friendship modify time (0 if none known) now and on each change. */
    public synchronized void addMonitorOfFriendShipModification(Handler handler, int delayMillis, boolean once) {
        // Removing first makes a repeated add replace the old entry, with its delay and once
        // settings, instead of duplicating it.
        remove(friendShipMonitors, handler);
        Monitor m = new Monitor(handler, delayMillis, once, null, null);
        friendShipMonitors.add(m);
        deliverFriendShip(m);
    }

    public synchronized void removeMonitorOfFriendShipModification(Handler handler) {
        remove(friendShipMonitors, handler);
    }

    /** Delivers the group modifications of groupType/groupGUID (null: any) now and on each change. */
    public synchronized void addMonitorOfCustomGroupStatus(String groupType, String groupGUID, Handler handler, int delayMillis, boolean once) {
        remove(customGroupMonitors, handler);
        Monitor m = new Monitor(handler, delayMillis, once, groupType, groupGUID);
        customGroupMonitors.add(m);
        deliverCustomGroups(m);
    }

    public synchronized void removeMonitorOfCustomGroupStatus(Handler handler) {
        remove(customGroupMonitors, handler);
    }

    /**
     * Sends the current video call status at once, and again each time a notification brings a
     * different one.
     */
    public synchronized void addMonitorOfVideoCallStatus(Handler handler, int delayMillis, boolean once) {
        remove(videoCallMonitors, handler);
        Monitor m = new Monitor(handler, delayMillis, once, null, null);
        videoCallMonitors.add(m);
        // A monitor added before any notification arrives receives null under "data".
        deliver(m, videoCallMonitors, notification == null ? null : notification.getVideoCallStatus());
    }

    public synchronized void removeMonitorOfVideoCallStatus(Handler handler) {
        remove(videoCallMonitors, handler);
    }

    public synchronized void addMonitorOfMeetingCallStatus(Handler handler, int delayMillis, boolean once) {
        remove(meetingCallMonitors, handler);
        Monitor m = new Monitor(handler, delayMillis, once, null, null);
        meetingCallMonitors.add(m);
        // Same pattern as the video call monitor, for the meeting call status.
        deliver(m, meetingCallMonitors, notification == null ? null : notification.getMeetingCallStatus());
    }

    public synchronized void removeMonitorOfMeetingCallStatus(Handler handler) {
        remove(meetingCallMonitors, handler);
    }

    /** Same entries in the same order; two nulls are equal. */
    public boolean isCustomGroupModificationEqual(ArrayList<GetNotificationResult.CustomGroupModification> a,
                                                  ArrayList<GetNotificationResult.CustomGroupModification> b) {
        // ArrayList.equals compares the entries with the modification type's own equals; this
        // method reads no shared state, so it takes no lock.
        return a == null ? b == null : a.equals(b);
    }
}
