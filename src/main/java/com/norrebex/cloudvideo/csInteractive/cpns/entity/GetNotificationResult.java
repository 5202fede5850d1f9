/*
 * Holds a notification result on top of BaseResult and moves it across Android Parcels. Beyond
 * BaseResult, it carries a hash string, a friendship modification time, a meeting status, a
 * video-call status and a list of group changes. Any of these references may be null. Each class
 * writes its fields in one fixed order, and its Parcel constructor reads them back in exactly that
 * order, so the two methods must always be changed together. MeetingCallStatus nests UserStatus
 * both as a list and as a single value. Nullable Boolean fields are packed into one byte: 0 for
 * null, 1 for true, 2 for false.
 */
package com.norrebex.cloudvideo.csInteractive.cpns.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrebex.cloudvideo.csInteractive.BaseResult;

import java.util.List;
import java.util.Objects;

/**
 * The Parcel form is BaseResult's data followed by this class's five fields, in the order they are
 * declared below.
 */
@SuppressWarnings({"WeakerAccess","SpellCheckingInspection"})
public class GetNotificationResult extends BaseResult {
    public static final int ACCOUNT_LOGIN_OTHER_PLACE=7;//帐号在其他地方登录

    // Nine of these strings match the values listed beside UserStatus.attendanceStatus. The last
    // two, asCamera and kickOff, are extra values of the same kind. Matching on them is
    // case-sensitive, so callers must compare the exact spelling.
    public static final String USER_STATUS_EMPTY="empty";
    public static final String USER_STATUS_SCHEDULED="scheduled";
    public static final String USER_STATUS_CALLING="calling";
    public static final String USER_STATUS_ACCEPT="accept";
    public static final String USER_STATUS_REJECT="reject";
    public static final String USER_STATUS_DISCONNECT="disconnect";
    public static final String USER_STATUS_JOINED="joined";
    public static final String USER_STATUS_LEFT="left";
    public static final String USER_STATUS_BUSY="busy";
    public static final String USER_STATUS_AS_CAMERA="asCamera";//作为摄像机
    public static final String USER_STATUS_KICK_OFF="kickOff";//踢下会场

    // The platform finds this object through the public static field named CREATOR. It hands each
    // Parcel to the protected constructor, which must read fields in the same order that
    // writeToParcel wrote them.
    public static final Parcelable.Creator<GetNotificationResult> CREATOR=new Parcelable.Creator<GetNotificationResult>() {
        @Override
        public GetNotificationResult createFromParcel(Parcel source) {
            return new GetNotificationResult(source);
        }

        @Override
        public GetNotificationResult[] newArray(int size) {
            // Returns an array of the requested length filled with nulls. The platform uses it
            // when it rebuilds arrays of this type.
            return new GetNotificationResult[size];
        }
    };

    // A plain String field carried through the Parcel, separate from Object.hashCode(), which this
    // outer class does not override.
    private String hashCode;
    // Defaults to 0 until set. It travels as a single long, so no precision is lost in the Parcel.
    private long lastFriendshipModifyTime;
    private MeetingCallStatus meetingCallStatus;
    private VideoCallStatus videoCallStatus;
    // Written with writeTypedList, so each element is stored without its class name and read back
    // through CustomGroupModification.CREATOR.
    private List<CustomGroupModification> customGroupModifications;

    public GetNotificationResult() {
    }

    public String getHashCode() {
        return hashCode;
    }

    public void setHashCode(String hashCode) {
        this.hashCode = hashCode;
    }

    public long getLastFriendshipModifyTime() {
        return lastFriendshipModifyTime;
    }

    public void setLastFriendshipModifyTime(long lastFriendshipModifyTime) {
        this.lastFriendshipModifyTime = lastFriendshipModifyTime;
    }

    public MeetingCallStatus getMeetingCallStatus() {
        return meetingCallStatus;
    }

    public void setMeetingCallStatus(MeetingCallStatus meetingCallStatus) {
        this.meetingCallStatus = meetingCallStatus;
    }

    public VideoCallStatus getVideoCallStatus() {
        return videoCallStatus;
    }

    public void setVideoCallStatus(VideoCallStatus videoCallStatus) {
        this.videoCallStatus = videoCallStatus;
    }

    public List<CustomGroupModification> getCustomGroupModifications() {
        return customGroupModifications;
    }

    public void setCustomGroupModifications(List<CustomGroupModification> customGroupModifications) {
        this.customGroupModifications = customGroupModifications;
    }

    // super(in) has to run first because writeToParcel writes BaseResult's fields before this
    // class's own. Reading in any other order would shift every later value.
    protected GetNotificationResult(Parcel in) {
        super(in);
        this.hashCode=in.readString();
        this.lastFriendshipModifyTime=in.readLong();
        // The nested class's loader lets readParcelable resolve the class name stored by
        // writeParcelable. If null was written, this yields null.
        this.meetingCallStatus=in.readParcelable(MeetingCallStatus.class.getClassLoader());
        this.videoCallStatus=in.readParcelable(VideoCallStatus.class.getClassLoader());
        // Produces a fresh ArrayList of CustomGroupModification. It yields null when a null list
        // was written.
        this.customGroupModifications=in.createTypedArrayList(CustomGroupModification.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest,int flags) {
        // The superclass data goes first, matching the super(in) call in the Parcel constructor.
        super.writeToParcel(dest,flags);
        dest.writeString(this.hashCode);
        dest.writeLong(this.lastFriendshipModifyTime);
        // writeParcelable accepts null, so a missing meeting or video status survives the round
        // trip as null.
        dest.writeParcelable(this.meetingCallStatus,flags);
        dest.writeParcelable(this.videoCallStatus,flags);
        dest.writeTypedList(this.customGroupModifications);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // A group-change record with four fields. Two instances are equal when all four match, with
    // null equal only to null.
    public static class CustomGroupModification implements Parcelable {
        public static final Creator<CustomGroupModification> CREATOR=new Creator<CustomGroupModification>() {
            @Override
            public CustomGroupModification createFromParcel(Parcel source) {
                return new CustomGroupModification(source);
            }

            @Override
            public CustomGroupModification[] newArray(int size) {
                return new CustomGroupModification[size];
            }
        };

        private String groupType;
        private String groupId;
        private String modifiedField;
        private long modifyTime;

        public String getGroupType() {
            return groupType;
        }

        public void setGroupType(String groupType) {
            this.groupType = groupType;
        }

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public String getModifiedField() {
            return modifiedField;
        }

        public void setModifiedField(String modifiedField) {
            this.modifiedField = modifiedField;
        }

        public long getModifyTime() {
            return modifyTime;
        }

        public void setModifyTime(long modifyTime) {
            this.modifyTime = modifyTime;
        }

        @Override
        public boolean equals(Object o) {
            if(this==o)
                return true;
            if(o==null||getClass()!=o.getClass())
                return false;

            CustomGroupModification that=(CustomGroupModification)o;

            // The primitive time is compared first because it is the cheapest check and rejects
            // most mismatches early.
            if(modifyTime!=that.modifyTime) return false;
            // A null groupType matches only another null; otherwise String.equals decides.
            if(groupType!=null?!groupType.equals(that.groupType):that.groupType!=null) return false;
            if(groupId!=null?!groupId.equals(that.groupId):that.groupId!=null) return false;
            return modifiedField!=null?modifiedField.equals(that.modifiedField):that.modifiedField==null;
        }

        @Override
        public int hashCode() {
            // Null fields count as 0. For example, all three strings null and modifyTime 5 gives
            // (0*31+0)*31*31... = 5.
            int result=groupType!=null?groupType.hashCode():0;
            result=31*result+(groupId!=null?groupId.hashCode():0);
            result=31*result+(modifiedField!=null?modifiedField.hashCode():0);
            // Folds the 64-bit time into an int by XOR-ing its high half into its low half. For
            // example, 0x100000002 ^ 0x1 = 0x100000003, which casts to 3.
            result=31*result+(int)(modifyTime^(modifyTime>>>32));
            return result;
        }

        public CustomGroupModification() {
        }

        /**
         * The order is groupType, groupId, modifiedField, modifyTime, the same order writeToParcel
         * uses.
         */
        protected CustomGroupModification(Parcel in) {
            this.groupType=in.readString();
            this.groupId=in.readString();
            this.modifiedField=in.readString();
            this.modifyTime=in.readLong();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest,int flags) {
            dest.writeString(this.groupType);
            dest.writeString(this.groupId);
            dest.writeString(this.modifiedField);
            dest.writeLong(this.modifyTime);
        }
    }
    // Status of a one-to-one video call between a host and a guest, with 15 fields. equals and
    // hashCode cover all 15, so any difference, including URL text, makes two instances unequal.
    public static class VideoCallStatus implements Parcelable {
        public static final Creator<VideoCallStatus> CREATOR=new Creator<VideoCallStatus>() {
            @Override
            public VideoCallStatus createFromParcel(Parcel source) {
                return new VideoCallStatus(source);
            }

            @Override
            public VideoCallStatus[] newArray(int size) {
                return new VideoCallStatus[size];
            }
        };

        private String hostId;
        private String hostName;
        private String guestId;
        private String guestName;
        /**
         * The three times are kept as raw strings. Nothing here parses them, so equality compares
         * their exact text.
         */
        private String startTime;
        private String endTime;
        private String currentTime;
        private String hostStatus;
        private String guestStatus;
        /**
         * The getter is isHost() but the setter is setHost(boolean). Bean-style tools that pair
         * accessors by name may treat them as one property called host.
         */
        private boolean isHost;
        private String videoCallSerialNumber;
        private String playUrl;
        private int currentTerminalType;
        private String uploadUrl;
        private boolean multiScreenForClient;

        public String getHostId() {
            return hostId;
        }

        public void setHostId(String hostId) {
            this.hostId = hostId;
        }

        public String getHostName() {
            return hostName;
        }

        public void setHostName(String hostName) {
            this.hostName = hostName;
        }

        public String getGuestId() {
            return guestId;
        }

        public void setGuestId(String guestId) {
            this.guestId = guestId;
        }

        public String getGuestName() {
            return guestName;
        }

        public void setGuestName(String guestName) {
            this.guestName = guestName;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public String getCurrentTime() {
            return currentTime;
        }

        public void setCurrentTime(String currentTime) {
            this.currentTime = currentTime;
        }

        public String getHostStatus() {
            return hostStatus;
        }

        public void setHostStatus(String hostStatus) {
            this.hostStatus = hostStatus;
        }

        public String getGuestStatus() {
            return guestStatus;
        }

        public void setGuestStatus(String guestStatus) {
            this.guestStatus = guestStatus;
        }

        public boolean isHost() {
            return isHost;
        }

        /**
         * Assigns the field isHost, which the parameter name does not shadow.
         */
        public void setHost(boolean host) {
            isHost = host;
        }

        public String getVideoCallSerialNumber() {
            return videoCallSerialNumber;
        }

        public void setVideoCallSerialNumber(String videoCallSerialNumber) {
            this.videoCallSerialNumber = videoCallSerialNumber;
        }

        public String getPlayUrl() {
            return playUrl;
        }

        public void setPlayUrl(String playUrl) {
            this.playUrl = playUrl;
        }

        public int getCurrentTerminalType() {
            return currentTerminalType;
        }

        public void setCurrentTerminalType(int currentTerminalType) {
            this.currentTerminalType = currentTerminalType;
        }

        public String getUploadUrl() {
            return uploadUrl;
        }

        public void setUploadUrl(String uploadUrl) {
            this.uploadUrl = uploadUrl;
        }

        public boolean isMultiScreenForClient() {
            return multiScreenForClient;
        }

        public void setMultiScreenForClient(boolean multiScreenForClient) {
            this.multiScreenForClient = multiScreenForClient;
        }

        @Override
        public boolean equals(Object o) {
            if(this==o)
                return true;
            if(o==null||getClass()!=o.getClass())
                return false;

            VideoCallStatus that=(VideoCallStatus)o;

            // Primitive fields are checked before the strings so that a cheap mismatch returns
            // early.
            if(isHost!=that.isHost) return false;
            if(currentTerminalType!=that.currentTerminalType) return false;
            if(multiScreenForClient!=that.multiScreenForClient) return false;
            if(hostId!=null?!hostId.equals(that.hostId):that.hostId!=null) return false;
            if(hostName!=null?!hostName.equals(that.hostName):that.hostName!=null) return false;
            if(guestId!=null?!guestId.equals(that.guestId):that.guestId!=null) return false;
            if(guestName!=null?!guestName.equals(that.guestName):that.guestName!=null) return false;
            if(startTime!=null?!startTime.equals(that.startTime):that.startTime!=null) return false;
            if(endTime!=null?!endTime.equals(that.endTime):that.endTime!=null) return false;
            // Each string check treats two nulls as equal and a null against a non-null value as
            // unequal.
            if(currentTime!=null?!currentTime.equals(that.currentTime):that.currentTime!=null)
                return false;
            if(hostStatus!=null?!hostStatus.equals(that.hostStatus):that.hostStatus!=null)
                return false;
            if(guestStatus!=null?!guestStatus.equals(that.guestStatus):that.guestStatus!=null)
                return false;
            if(videoCallSerialNumber!=null?
                    !videoCallSerialNumber.equals(that.videoCallSerialNumber):
                    that.videoCallSerialNumber!=null) return false;
            if(playUrl!=null?!playUrl.equals(that.playUrl):that.playUrl!=null) return false;
            return uploadUrl!=null?uploadUrl.equals(that.uploadUrl):that.uploadUrl==null;
        }

        @Override
        public int hashCode() {
            // Follows the same 31-multiplier chain as equals' field set. Nulls add 0, booleans add
            // 1 or 0, and the int terminal type is added as is.
            int result=hostId!=null?hostId.hashCode():0;
            result=31*result+(hostName!=null?hostName.hashCode():0);
            result=31*result+(guestId!=null?guestId.hashCode():0);
            result=31*result+(guestName!=null?guestName.hashCode():0);
            result=31*result+(startTime!=null?startTime.hashCode():0);
            result=31*result+(endTime!=null?endTime.hashCode():0);
            result=31*result+(currentTime!=null?currentTime.hashCode():0);
            result=31*result+(hostStatus!=null?hostStatus.hashCode():0);
            result=31*result+(guestStatus!=null?guestStatus.hashCode():0);
            result=31*result+(isHost?1:0);
            result=31*result+(videoCallSerialNumber!=null?videoCallSerialNumber.hashCode():0);
            result=31*result+(playUrl!=null?playUrl.hashCode():0);
            result=31*result+currentTerminalType;
            result=31*result+(uploadUrl!=null?uploadUrl.hashCode():0);
            result=31*result+(multiScreenForClient?1:0);
            return result;
        }

        public VideoCallStatus() {
        }

        /**
         * Reads the 15 fields in the order writeToParcel writes them. The two booleans come back
         * from single bytes, where any non-zero byte means true.
         */
        protected VideoCallStatus(Parcel in) {
            this.hostId=in.readString();
            this.hostName=in.readString();
            this.guestId=in.readString();
            this.guestName=in.readString();
            this.startTime=in.readString();
            this.endTime=in.readString();
            this.currentTime=in.readString();
            this.hostStatus=in.readString();
            this.guestStatus=in.readString();
            this.isHost=in.readByte()!=0;
            this.videoCallSerialNumber=in.readString();
            this.playUrl=in.readString();
            this.currentTerminalType=in.readInt();
            this.uploadUrl=in.readString();
            this.multiScreenForClient=in.readByte()!=0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest,int flags) {
            dest.writeString(this.hostId);
            dest.writeString(this.hostName);
            dest.writeString(this.guestId);
            dest.writeString(this.guestName);
            dest.writeString(this.startTime);
            dest.writeString(this.endTime);
            dest.writeString(this.currentTime);
            dest.writeString(this.hostStatus);
            dest.writeString(this.guestStatus);
            // A boolean is stored as one byte, 1 or 0, because the reading side tests the byte
            // against 0.
            dest.writeByte((byte)(this.isHost?1:0));
            dest.writeString(this.videoCallSerialNumber);
            dest.writeString(this.playUrl);
            dest.writeInt(this.currentTerminalType);
            dest.writeString(this.uploadUrl);
            dest.writeByte((byte)(this.multiScreenForClient?1:0));
        }
    }
    // Status of a multi-party meeting: identity, timing, URLs, speaking flags, the two mode
    // strings, the list of participants, the current user's own entry and an end flag. All 23
    // fields take part in the Parcel, equals and hashCode.
    public static class MeetingCallStatus implements Parcelable {
        public static final Creator<MeetingCallStatus> CREATOR=new Creator<MeetingCallStatus>() {
            @Override
            public MeetingCallStatus createFromParcel(Parcel source) {
                return new MeetingCallStatus(source);
            }

            @Override
            public MeetingCallStatus[] newArray(int size) {
                return new MeetingCallStatus[size];
            }
        };

        private String meetingSerialNumber;
        private String hostId;
        private String hostName;
        private String meetingTitle;
        private String mainStatus;
        private String groupId;
        /**
         * Held as text, not a number, so it is compared and parcelled as a string.
         */
        private String eventsSize;
        private String recordStartTime;
        private String startTime;
        private String endTime;
        private String currentTime;
        private String uploadUrl;
        private String playUrl;
        private int currentTerminalType;
        private String identify;
        private boolean speeching;
        private boolean speechRequest;
        private boolean watchMode;
        private String interactModePasword;//互动模式密码
        private String watchModePasword;//观看模式密码
        private List<UserStatus> userStatusArr;//互动用户列表
        private UserStatus userStatus;//当前用户参与会议时在会议中的状态信息
        /**
         * Three-state: null means the end state was not given. hasMeetingCall and meetingIsFinish
         * treat null the same as false.
         */
        private Boolean meetingIsEnd;

        /**
         * The read order must mirror writeToParcel exactly. Strings come first, then the terminal
         * type, identify, three boolean bytes, the two mode strings, the participant list, the
         * single UserStatus, and finally the end flag byte.
         */
        protected MeetingCallStatus(Parcel in) {
            this.meetingSerialNumber=in.readString();
            this.hostId=in.readString();
            this.hostName=in.readString();
            this.meetingTitle=in.readString();
            this.mainStatus=in.readString();
            this.groupId=in.readString();
            this.eventsSize=in.readString();
            this.recordStartTime=in.readString();
            this.startTime=in.readString();
            this.endTime=in.readString();
            this.currentTime=in.readString();
            this.uploadUrl=in.readString();
            this.playUrl=in.readString();
            this.currentTerminalType=in.readInt();
            this.identify=in.readString();
            this.speeching=in.readByte()!=0;
            this.speechRequest=in.readByte()!=0;
            this.watchMode=in.readByte()!=0;
            this.interactModePasword=in.readString();
            this.watchModePasword=in.readString();
            // Each element is rebuilt through UserStatus.CREATOR. If a null list was written, this
            // yields null.
            this.userStatusArr=in.createTypedArrayList(UserStatus.CREATOR);
            // Reads the class name stored by writeParcelable and uses UserStatus's loader to find
            // its CREATOR. If null was written, this yields null.
            this.userStatus=in.readParcelable(UserStatus.class.getClassLoader());
            byte tmpMeetingIsEnd=in.readByte();
            // Decodes the three-state byte. 0 gives null, 1 gives true, and 2 (or any other value)
            // gives false.
            this.meetingIsEnd=tmpMeetingIsEnd==0?null:tmpMeetingIsEnd==1;
        }

        @Override
        public void writeToParcel(Parcel dest,int flags) {
            dest.writeString(this.meetingSerialNumber);
            dest.writeString(this.hostId);
            dest.writeString(this.hostName);
            dest.writeString(this.meetingTitle);
            dest.writeString(this.mainStatus);
            dest.writeString(this.groupId);
            dest.writeString(this.eventsSize);
            dest.writeString(this.recordStartTime);
            dest.writeString(this.startTime);
            dest.writeString(this.endTime);
            dest.writeString(this.currentTime);
            dest.writeString(this.uploadUrl);
            dest.writeString(this.playUrl);
            dest.writeInt(this.currentTerminalType);
            dest.writeString(this.identify);
            dest.writeByte((byte)(this.speeching?1:0));
            dest.writeByte((byte)(this.speechRequest?1:0));
            dest.writeByte((byte)(this.watchMode?1:0));
            dest.writeString(this.interactModePasword);
            dest.writeString(this.watchModePasword);
            // writeTypedList stores the list size followed by each UserStatus's own writeToParcel
            // output, with no class names.
            dest.writeTypedList(this.userStatusArr);
            dest.writeParcelable(this.userStatus,flags);
            // Encodes null as 0, true as 1 and false as 2, so the reader can tell a missing flag
            // apart from false.
            dest.writeByte((byte)(meetingIsEnd==null?0:meetingIsEnd?1:2));
        }

        /**
         * Returns true whenever the meeting is not marked ended. For example, meetingIsEnd null
         * gives true, false gives true, and true gives false.
         */
        public boolean hasMeetingCall(){
            return !meetingIsFinish();
        }
        public boolean meetingIsFinish(){
            // Boolean.TRUE.equals is null-safe, so a null flag yields false instead of throwing on
            // unboxing.
            return Boolean.TRUE.equals(meetingIsEnd);
        }

        public Boolean getMeetingIsEnd() {
            return meetingIsEnd;
        }

        public void setMeetingIsEnd(Boolean meetingIsEnd) {
            this.meetingIsEnd = meetingIsEnd;
        }

        public List<UserStatus> getUserStatusArr() {
            return userStatusArr;
        }

        public void setUserStatusArr(List<UserStatus> userStatusArr) {
            this.userStatusArr = userStatusArr;
        }

        public UserStatus getUserStatus() {
            return userStatus;
        }

        public void setUserStatus(UserStatus userStatus) {
            this.userStatus = userStatus;
        }

        public String getInteractModePasword() {
            return interactModePasword;
        }

        public void setInteractModePasword(String interactModePasword) {
            this.interactModePasword = interactModePasword;
        }

        public String getWatchModePasword() {
            return watchModePasword;
        }

        public void setWatchModePasword(String watchModePasword) {
            this.watchModePasword = watchModePasword;
        }

        public String getMeetingSerialNumber() {
            return meetingSerialNumber;
        }

        public void setMeetingSerialNumber(String meetingSerialNumber) {
            this.meetingSerialNumber = meetingSerialNumber;
        }

        public String getHostId() {
            return hostId;
        }

        public void setHostId(String hostId) {
            this.hostId = hostId;
        }

        public String getHostName() {
            return hostName;
        }

        public void setHostName(String hostName) {
            this.hostName = hostName;
        }

        public String getMeetingTitle() {
            return meetingTitle;
        }

        public void setMeetingTitle(String meetingTitle) {
            this.meetingTitle = meetingTitle;
        }

        public String getMainStatus() {
            return mainStatus;
        }

        public void setMainStatus(String mainStatus) {
            this.mainStatus = mainStatus;
        }

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public String getEventsSize() {
            return eventsSize;
        }

        public void setEventsSize(String eventsSize) {
            this.eventsSize = eventsSize;
        }

        public String getRecordStartTime() {
            return recordStartTime;
        }

        public void setRecordStartTime(String recordStartTime) {
            this.recordStartTime = recordStartTime;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public String getCurrentTime() {
            return currentTime;
        }

        public void setCurrentTime(String currentTime) {
            this.currentTime = currentTime;
        }

        public String getUploadUrl() {
            return uploadUrl;
        }

        public void setUploadUrl(String uploadUrl) {
            this.uploadUrl = uploadUrl;
        }

        public String getPlayUrl() {
            return playUrl;
        }

        public void setPlayUrl(String playUrl) {
            this.playUrl = playUrl;
        }

        public int getCurrentTerminalType() {
            return currentTerminalType;
        }

        public void setCurrentTerminalType(int currentTerminalType) {
            this.currentTerminalType = currentTerminalType;
        }

        public String getIdentify() {
            return identify;
        }

        public void setIdentify(String identify) {
            this.identify = identify;
        }

        public boolean isSpeeching() {
            return speeching;
        }

        public void setSpeeching(boolean speeching) {
            this.speeching = speeching;
        }

        public boolean isSpeechRequest() {
            return speechRequest;
        }

        public void setSpeechRequest(boolean speechRequest) {
            this.speechRequest = speechRequest;
        }

        public boolean isWatchMode() {
            return watchMode;
        }

        public void setWatchMode(boolean watchMode) {
            this.watchMode = watchMode;
        }

        @Override
        public boolean equals(Object o) {
            if(this==o)
                return true;
            if(o==null||getClass()!=o.getClass())
                return false;
            MeetingCallStatus that=(MeetingCallStatus)o;
            // Compares the primitive fields first, then every object field through Objects.equals,
            // which treats two nulls as equal. The list comparison uses List.equals, so element
            // order matters.
            return currentTerminalType==that.currentTerminalType
                    &&speeching==that.speeching
                    &&speechRequest==that.speechRequest
                    &&watchMode==that.watchMode
                    &&Objects.equals(meetingSerialNumber,that.meetingSerialNumber)
                    &&Objects.equals(hostId,that.hostId)
                    &&Objects.equals(hostName,that.hostName)
                    &&Objects.equals(meetingTitle,that.meetingTitle)
                    &&Objects.equals(mainStatus,that.mainStatus)
                    &&Objects.equals(groupId,that.groupId)
                    &&Objects.equals(eventsSize,that.eventsSize)
                    &&Objects.equals(recordStartTime,that.recordStartTime)
                    &&Objects.equals(startTime,that.startTime)
                    &&Objects.equals(endTime,that.endTime)
                    &&Objects.equals(currentTime,that.currentTime)
                    &&Objects.equals(uploadUrl,that.uploadUrl)
                    &&Objects.equals(playUrl,that.playUrl)
                    &&Objects.equals(identify,that.identify)
                    &&Objects.equals(interactModePasword,that.interactModePasword)
                    &&Objects.equals(watchModePasword,that.watchModePasword)
                    &&Objects.equals(userStatusArr,that.userStatusArr)
                    &&Objects.equals(userStatus,that.userStatus)
                    &&Objects.equals(meetingIsEnd,that.meetingIsEnd);
        }

        @Override
        public int hashCode() {
            // Hashes the same 23 fields that equals compares, keeping the two consistent.
            // Objects.hash boxes the int and the booleans and builds the value from the array in
            // this order.
            return Objects.hash(meetingSerialNumber,hostId,hostName,meetingTitle,mainStatus,groupId,eventsSize,recordStartTime,startTime,endTime,currentTime,uploadUrl,playUrl,currentTerminalType,identify,speeching,speechRequest,watchMode,interactModePasword,watchModePasword,userStatusArr,userStatus,meetingIsEnd);
        }

        public MeetingCallStatus() {
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }
    // One participant's state in a meeting. It is stored in MeetingCallStatus both as an entry of
    // the participant list and as the current user's own entry.
    public static class UserStatus implements Parcelable {
        public static final Creator<UserStatus> CREATOR=new Creator<UserStatus>() {
            @Override
            public UserStatus createFromParcel(Parcel source) {
                return new UserStatus(source);
            }

            @Override
            public UserStatus[] newArray(int size) {
                return new UserStatus[size];
            }
        };

        private boolean speechRequest;
        private boolean interactUser;
        /**
         * Plain int, defaulting to 0, carried through the Parcel with writeInt.
         */
        private int order;
        /**
         * Nullable in memory, but the Parcel keeps it as a plain 0 or 1. A null therefore comes
         * back as false after a round trip.
         */
        private Boolean speeching;
        //empty scheduled calling accept reject disconnect joined left busy
        private String attendanceStatus;

        private String userId;
        private String userName;
        /**
         * Three-state like MeetingCallStatus.meetingIsEnd, using the same 0/1/2 byte encoding.
         */
        private Boolean hasExternalDisplayDevice;//是否有外接显示设备

        /**
         * The read order mirrors writeToParcel: two flag bytes, the order int, the speaking byte,
         * three strings, then the display-device byte.
         */
        protected UserStatus(Parcel in) {
            this.speechRequest=in.readByte()!=0;
            this.interactUser=in.readByte()!=0;
            this.order=in.readInt();
            // Any non-zero byte reads as true, so this field is never null after being read from a
            // Parcel.
            this.speeching=in.readByte()!=0;
            this.attendanceStatus=in.readString();
            this.userId=in.readString();
            this.userName=in.readString();
            byte tmpHasExternalDisplayDevice=in.readByte();
            // 0 restores null, 1 gives true, and any other byte, normally 2, gives false.
            hasExternalDisplayDevice=tmpHasExternalDisplayDevice==0?null:tmpHasExternalDisplayDevice==1;
        }

        @Override
        public void writeToParcel(Parcel dest,int flags) {
            dest.writeByte((byte)(this.speechRequest?1:0));
            dest.writeByte((byte)(this.interactUser?1:0));
            dest.writeInt(this.order);
            // Only an explicit TRUE writes 1. Both null and false write 0, which is why the reader
            // cannot restore null for this field.
            dest.writeByte((byte)(Boolean.TRUE.equals(this.speeching)?1:0));
            dest.writeString(this.attendanceStatus);
            dest.writeString(this.userId);
            dest.writeString(this.userName);
            // Written last with the three-state encoding, so a null display-device flag survives
            // the round trip.
            dest.writeByte((byte)(hasExternalDisplayDevice==null?0:hasExternalDisplayDevice?1:2));
        }

        public boolean isSpeechRequest() {
            return speechRequest;
        }

        public void setSpeechRequest(boolean speechRequest) {
            this.speechRequest = speechRequest;
        }

        public boolean isInteractUser() {
            return interactUser;
        }

        public void setInteractUser(boolean interactUser) {
            this.interactUser = interactUser;
        }

        public int getOrder() {
            return order;
        }

        public void setOrder(int order) {
            this.order = order;
        }

        public Boolean getSpeeching() {
            return speeching;
        }

        public void setSpeeching(Boolean speeching) {
            this.speeching = speeching;
        }

        public String getAttendanceStatus() {
            return attendanceStatus;
        }

        public void setAttendanceStatus(String attendanceStatus) {
            this.attendanceStatus = attendanceStatus;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public Boolean getHasExternalDisplayDevice() {
            return hasExternalDisplayDevice;
        }

        public void setHasExternalDisplayDevice(Boolean hasExternalDisplayDevice) {
            this.hasExternalDisplayDevice = hasExternalDisplayDevice;
        }

        public UserStatus() {
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
