/*
 * Turns a polled notification broadcast into a call screen. It reads a GetNotificationResult from
 * the "data" extra and ignores it while StateMachine reports call mode. It then checks four cases
 * in a fixed order: incoming video invite, connected video call, incoming meeting invite,
 * connected meeting. The first case that matches starts its activity and returns, so at most one
 * activity starts per broadcast. Incoming invites are deduplicated by the serial number kept in
 * StateMachine, so an invite repeated in later notifications opens CallTipActivity only once.
 */
package com.norrebex.cloudvideo.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norrebex.cloudvideo.common.activity.meeting.MeetingCallActivity;
import com.norrebex.cloudvideo.common.activity.monitor.CallTipActivity;
import com.norrebex.cloudvideo.common.activity.monitor.VideoCallsActivity;
import com.norrebex.cloudvideo.core.StateMachine;
import com.norrebex.cloudvideo.csInteractive.cpns.entity.GetNotificationResult;
import com.norrebex.util.ELog;

public class BaseNotificationReceiver extends BroadcastReceiver {

    private final String TAG = "BaseNotificationReceiver" ;

    /**
     * The tag "BaseNotificationReceiver" is 24 characters, one more than the 23-character limit
     * that the LongLogTag lint check enforces, hence the suppression.
     */
    @SuppressLint("LongLogTag")
    @Override
    public void onReceive(Context context, Intent intent) {
        // 获取最新通知
        GetNotificationResult n = intent.getParcelableExtra("data") ;
        // GetNotificationService puts a null "data" extra on the broadcast it sends before a
        // re-login; such a payload is dropped here.
        if (n == null) {
            return ;
        }

        ELog.i(TAG, "get new notification") ;

        // 如果当前处于通话阶段，不理会新进的任何通知信息
        if (StateMachine.getInstance().isInCallMode()) {
            return ;
        }

        // 被动接收视频通话请求
        if (n.getVideoCallStatus() != null && !n.getVideoCallStatus().isHost() &&
                "calling".equals(n.getVideoCallStatus().getGuestStatus())) {
            // An invite whose end time is set falls through to the later checks. The
            // connected-call check also needs an empty end time, so an ended invite starts no
            // video screen.
            if (n.getVideoCallStatus().getEndTime() == null || n.getVideoCallStatus().getEndTime().isEmpty()) {
                // 通话未结束
               Log.d("GET",  "n=" +n) ;
                // The serial number is stored below before the activity starts. A later
                // notification carrying the same invite therefore returns here instead of opening
                // a second prompt, and a different serial number replaces the stored one.
                if (StateMachine.getInstance().getCurrentVideoCallSerialNumber() != null &&
                        StateMachine.getInstance().getCurrentVideoCallSerialNumber().equals(
                                n.getVideoCallStatus().getVideoCallSerialNumber())) {
                    // 重复的通话流水号，已经弹出过通话请求界面，不再重复弹出，直接忽略
                    return ;
                }

                StateMachine.getInstance().setCurrentVideoCallSerialNumber(n.getVideoCallStatus().getVideoCallSerialNumber());

                // NEW_TASK is required because the start comes from a receiver's Context rather
                // than from an activity.
                Intent intent1 = new Intent(context, CallTipActivity.class) ;
                intent1.putExtra("callType", "videoCall");
                intent1.putExtra("host", n.getVideoCallStatus().getHostName());
                intent1.putExtra("serialNumber", n.getVideoCallStatus().getVideoCallSerialNumber());
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK) ;
                ELog.i(TAG, "show call tip activity " + n.getVideoCallStatus().getHostName() + " " + n.getVideoCallStatus().getVideoCallSerialNumber());
                intent1.setPackage(context.getPackageName());
                context.startActivity(intent1);
                return ;
            }
        }

        // 视频通话已建立
        if (n.getVideoCallStatus() != null && (n.getVideoCallStatus().getEndTime() == null ||
                n.getVideoCallStatus().getEndTime().isEmpty())) {
            // Each side reads its own status: hostStatus when this device is the host, guestStatus
            // otherwise.
            String status = null ;
            if (n.getVideoCallStatus().isHost()) {
                status = n.getVideoCallStatus().getHostStatus() ;
            } else {
                status = n.getVideoCallStatus().getGuestStatus() ;
            }
            // Because && binds tighter than ||, this reads as accept, or joined, or asCamera with
            // a non-empty upload URL. asCamera with an empty URL opens nothing.
            if (status != null && (status.equals("accept") || status.equals("joined") ||
                    status.equals("asCamera") && !n.getVideoCallStatus().getUploadUrl().isEmpty())) {
                Intent intent1 = new Intent(context, VideoCallsActivity.class) ;
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK) ;
                ELog.i(TAG, "show video call activity") ;
                intent1.setPackage(context.getPackageName());
                context.startActivity(intent1);
                return ;
            }
        }

        // 被动接收多媒体会议请求
        if (n.getMeetingCallStatus() != null && "calling".equals(n.getMeetingCallStatus().getMainStatus())) {
            // Follows the video invite path, but uses the meeting's main status and its own
            // serial-number slot in StateMachine, and also passes the meeting title.
            if (n.getMeetingCallStatus().getEndTime() == null || n.getMeetingCallStatus().getEndTime().isEmpty()) {
                // 会议未结束
                if (StateMachine.getInstance().getCurrentMeetingCallSerialNumber() != null &&
                        StateMachine.getInstance().getCurrentMeetingCallSerialNumber().equals(
                                n.getMeetingCallStatus().getMeetingSerialNumber())) {
                    // 重复的通话流水号，已经弹出过通话请求界面，不再重复弹出，直接忽略
                    return ;
                }

                StateMachine.getInstance().setCurrentMeetingCallSerialNumber(n.getMeetingCallStatus().getMeetingSerialNumber());

                Intent intent1 = new Intent(context, CallTipActivity.class) ;
                intent1.putExtra("callType", "meetingCall");
                intent1.putExtra("host", n.getMeetingCallStatus().getHostName());
                intent1.putExtra("serialNumber", n.getMeetingCallStatus().getMeetingSerialNumber());
                intent1.putExtra("meetingTitle", n.getMeetingCallStatus().getMeetingTitle()) ;
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK) ;
                ELog.i(TAG, "show call tip activity " + n.getMeetingCallStatus().getHostName() + " " + n.getMeetingCallStatus().getMeetingSerialNumber());
                context.startActivity(intent1);

                return ;
            }
        }

        // 多媒体会议已建立
        if (n.getMeetingCallStatus() != null && (n.getMeetingCallStatus().getEndTime() == null ||
                n.getMeetingCallStatus().getEndTime().isEmpty())) {
            // A meeting carries one main status for both sides, so there is no host or guest split
            // here.
            String status = n.getMeetingCallStatus().getMainStatus() ;

            if (status != null && (status.equals("accept") || status.equals("joined"))) {
                Intent intent1 = new Intent(context, MeetingCallActivity.class) ;
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK) ;
                ELog.i(TAG, "show meeting call activity") ;
                context.startActivity(intent1);
                return ;
            }
        }
    }
}
