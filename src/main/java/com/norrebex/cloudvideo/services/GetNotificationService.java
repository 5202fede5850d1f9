/*
 * Runs one background thread that polls the PNS server about once a second for the user's
 * notification state and broadcasts it to the app. The thread first waits until AppConfig holds a
 * user GUID. It then polls only while StateMachine says the app is in the foreground and no tpush
 * notification tap is pending. A result goes to StateMachine and out as a package-scoped broadcast
 * only when its hash differs from the last one sent. Long failure runs trigger a re-login, and the
 * thread ends on a password error, a failed re-login, a login from another place, or destruction
 * of the service.
 */
package com.norrebex.cloudvideo.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.norrebex.cloudvideo.app.MainApp;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.core.StateMachine;
import com.norrebex.cloudvideo.csInteractive.BaseResult;
import com.norrebex.cloudvideo.csInteractive.cpns.CPNSInteractive;
import com.norrebex.cloudvideo.csInteractive.cpns.entity.GetNotificationResult;
import com.norrebex.cloudvideo.csInteractive.cpns.entity.LoginResult;
import com.norrebex.util.ELog;

public class GetNotificationService extends Service {

    /**
     * Shared under the service's lock by onStartCommand, onDestroy and the thread itself. Null
     * means no poller is running, so the next start creates one.
     */
    private Thread thread = null ;
    private static final String TAG = "GetNotificationService" ;
    /**
     * Needed besides interrupt(): every sleep catches and discards InterruptedException, and
     * throwing it clears the thread's interrupted status, so isInterrupted() alone could miss a
     * stop request.
     */
    private boolean needExitThread = false ;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Records the result in StateMachine first, then broadcasts it under the "data" extra.
     * setPackage limits delivery to this app's receivers. The result may be null.
     */
    private void sendNotification(GetNotificationResult result) {
        StateMachine.getInstance().updateNotification(result);
        Intent intent = new Intent("com.norrebex.cloudvideo.PNS_NOTIFICATION") ;
        intent.setPackage(getPackageName());
        intent.putExtra("data", result) ;
        this.sendBroadcast(intent) ;
    }

    /**
     * Retries every 5 s, and only while in the foreground. Returns on success (0) or password
     * error (5), and returns null only once the service is stopped.
     */
    private LoginResult reLogin() {
        // Any other outcome, including a null result, loops again after the 5 s sleep. The loop
        // ends only through the stop flag or an interrupt seen between sleeps.
        while (!thread.isInterrupted() && !needExitThread) {
            if (!StateMachine.getInstance().isBackground()) {
                LoginResult loginResult = CPNSInteractive.getInstance().login(AppConfig.getInstance(this).getUserLoginName(),
                        AppConfig.getInstance(this).getUserLoginPassword(),AppConfig.getInstance(this).getDeviceToken()) ; // 尝试重新登录
                if (loginResult != null && loginResult.getResult() == BaseResult.SUCCESS) {
                    // re-login success
                    ELog.i(TAG, "re-login success") ;
                    return loginResult ;
                } else if (loginResult != null && loginResult.getResult() == BaseResult.PASSWORD_ERROR) {
                    ELog.i(TAG, "password error") ;
                    return loginResult ;
                }
            }

            try {
                Thread.sleep(5000) ;
            } catch (InterruptedException e) {
            }
        }

        return null ;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ELog.i(TAG, "onStartCommand") ;

        // The lock makes repeated start commands reuse the running thread instead of creating a
        // second poller.
        synchronized (this) {
            if (thread != null) {
                return super.onStartCommand(intent, flags, startId);
            }

            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.d("Notifications", "run") ;
                    GetNotificationResult lastNotification = null ;
                    int errorCount = 0 ;
                    String userGUID = null ;
                    // Checks once a second until a user GUID is stored. The GUID read here is
                    // reused for every poll, so this thread does not see a later change to it.
                    while (!thread.isInterrupted() && !needExitThread) {
                        userGUID = AppConfig.getInstance(GetNotificationService.this).getUserGUID() ;
                        if (userGUID == null || userGUID.isEmpty()) {
                            ELog.i(TAG, "userGUID is null") ;
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                            }
                        } else {
                            break;
                        }
                    }

                    while (!thread.isInterrupted() && !needExitThread) {
                        // 后台状态下不主动从PNS获取消息
                        if (StateMachine.getInstance().isBackground()) {
                            try {
                                // Clearing this flag lets MessageReceiver show local call
                                // reminders while polling is paused. A tapped XG notification
                                // pauses polling only until the app goes to the background.
                                MainApp.isGetNotification=false;
                                MainApp.isXGPushClient=false;
                                ELog.d(TAG, "in background") ;
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                            }
                            continue ;
                        }
                        if(MainApp.isXGPushClient){
                            try {
                                ELog.d(TAG, "in background") ;
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                            }
                            continue ;
                        }

                        // Set before each foreground poll so that MessageReceiver does not post
                        // its local invite reminders while polling runs.
                        MainApp.isGetNotification=true;
                        // 从PNS获取Notification信息
                        GetNotificationResult n = CPNSInteractive.getInstance().getNotification(userGUID, lastNotification != null,AppConfig.getInstance(GetNotificationService.this).getDeviceToken()) ;
                        if (n != null && n.getResult() == BaseResult.SUCCESS) {
                            // 成功从服务器获得最新Notification信息
                            errorCount = 0 ;
                        } else {
                            // 从服务器获取Notification错误
                            errorCount++ ;

                            // 如果连续出错次数达到一定数量，重新登录PNS
                            if (errorCount > 30 && (n == null || n.getResult() != GetNotificationResult.ACCOUNT_LOGIN_OTHER_PLACE)) {
                                ELog.w(TAG, "get notification from PNS failed too many times, try re-login");

                                // Sets StateMachine's current notification to null and broadcasts
                                // a null payload before the re-login starts.
                                sendNotification(null) ;

                                LoginResult loginResult = reLogin() ;
                                if (loginResult == null || loginResult.getResult() != BaseResult.SUCCESS) {
                                    if (loginResult != null && loginResult.getResult() == BaseResult.PASSWORD_ERROR) {
                                        ELog.i(TAG, "password error and exit") ;
                                        GetNotificationResult passwordError = new GetNotificationResult() ;
                                        passwordError.setResult(BaseResult.PASSWORD_ERROR);
                                        sendNotification(passwordError);
                                        break;
                                    }
                                    // 重新登录不成功，任务退出
                                    ELog.i(TAG, "exit") ;
                                    break ;
                                }

                                // re-login成功后清空上一条消息和错误计数器
                                lastNotification = null;
                                errorCount = 0 ;
                            }
                            if (n != null && n.getResult() == GetNotificationResult.ACCOUNT_LOGIN_OTHER_PLACE) {
                                // 帐号其他地方登录，本任务退出
                                ELog.w(TAG, "account login other place, exit task") ;
                                sendNotification(n) ;
                                break ;
                            }
                        }

                        // 如果是最新消息，则发送广播通知应用
                        if (errorCount == 0 && (lastNotification == null ||
                                !n.getHashCode().equals(lastNotification.getHashCode())))
                        {
                            ELog.d(TAG, "PNS notification changed " + n) ;
                            sendNotification(n) ;
                            lastNotification = n ;
                        }

                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                        }
                    }

                    // 任务结束，允许下次启动时重新创建线程
                    synchronized (GetNotificationService.this) {
                        // Clearing the field under the same lock lets a later onStartCommand start
                        // a new poller after this one exits on its own.
                        thread = null;
                    }
                }
            }) ;
            thread.start();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        ELog.i(TAG, "onDestroy") ;
        synchronized (this)
        {
            if (thread != null) {
                // The flag stops both loops at their next check, and interrupt() cuts short any
                // sleep in progress.
                needExitThread = true ;
                thread.interrupt();
            }
        }

        super.onDestroy();
    }
}
