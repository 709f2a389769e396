/*
 * Keeps up to five pending local-notification tasks, one per slot numbered 0 to 4. Each task is
 * held in a field and mirrored as JSON in the "sandboxconfig" preferences under its PUSH_TYPE key.
 * Callers hand tasks in as JSON extras of a start intent, which onStartCommand parses and saves.
 * onCreate restores the saved tasks, then a daemon Timer wakes every minute and posts the time to
 * one Handler per slot, and each Handler runs checkTask for its slot. A due task is shown as a
 * notification unless the game is in front or its switch is off, and in each of these cases the
 * slot is then emptied and saved.
 */
package com.syvitia.bzbee.app_sandbox.platform;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.syvitia.bzbee.app_sandbox.SandboxActivity;
import com.syvitia.bzbee.static_app.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PushService extends Service{

    public static  final String TAG = "PushService";

    public static  final long SECS_PER_MINUTE = 60;//每分钟的秒数

    public static  final String PUSH_TYPE_ANIMAL_PRO ="PUSH_TYPE_ANIMAL_PRO";
    public static  final String PUSH_TYPE_SYNTHESIS ="PUSH_TYPE_SYNTHESIS";
    public static  final String PUSH_TYPE_ONLINEWELF  ="PUSH_TYPE_ONLINEWELF";
    public static  final String PUSH_TYPE_NPC_RENT  ="PUSH_TYPE_NPC_RENT";
    public static  final String PUSH_TYPE_PLANT_GROW  ="PUSH_TYPE_PLANT_GROW";

    /**
     * Current task per slot; null means nothing is scheduled for that slot, and saveTask stores
     * that as an empty string.
     */
    private PushServiceTask animalPro_task = null;
    private PushServiceTask npcRent_task = null;
    private PushServiceTask onlinewelf_task = null;
    private PushServiceTask plantGrow_task = null;
    private PushServiceTask synthesis_task = null;

    /**
     * Daemon timer thread; cancelled and dropped in onDestroy.
     */
    private Timer timer = null;
    /**
     * One Handler per slot id 0 to 4, filled in onCreate; the timer thread sends through them so
     * the checks run on the Handlers' looper rather than on the timer thread.
     */
    private Map<Integer, HandlerSandboxNotification> mapHandlers = null;

    /**
     * Empties and saves all five slots; checkTask calls it when a due task is found while the game
     * is in front, so every pending notification is dropped, not only the due one.
     */
    private void clearAllTask()
    {
        animalPro_task = null;
        saveTask(animalPro_task,PUSH_TYPE_ANIMAL_PRO);

        npcRent_task = null;
        saveTask(npcRent_task,PUSH_TYPE_NPC_RENT);

        onlinewelf_task = null;
        saveTask(onlinewelf_task,PUSH_TYPE_ONLINEWELF);

        plantGrow_task = null;
        saveTask(plantGrow_task,PUSH_TYPE_PLANT_GROW);

        synthesis_task = null;
        saveTask(synthesis_task,PUSH_TYPE_SYNTHESIS);

        Log.d(TAG,"PushService: stopService");
    }

    // task ids: 0 animal, 1 synthesis, 2 online welfare, 3 npc rent, 4 plant grow
    private void clearSingleTask(int mTaskId)
    {
        if (mTaskId == 0)
        {
            animalPro_task = null;
            saveTask(animalPro_task,PUSH_TYPE_ANIMAL_PRO);
        } else if (mTaskId == 3)
        {
            npcRent_task = null;
            saveTask(npcRent_task,PUSH_TYPE_NPC_RENT);
        } else if (mTaskId == 2)
        {
            onlinewelf_task = null;
            saveTask(onlinewelf_task, PUSH_TYPE_ONLINEWELF);
        } else if (mTaskId == 4)
        {
            plantGrow_task = null;
            saveTask(plantGrow_task,PUSH_TYPE_PLANT_GROW);
        } else if (mTaskId == 1)
        {
            synthesis_task = null;
            saveTask(synthesis_task,PUSH_TYPE_SYNTHESIS);
        }
    }

    @Override
    public void onCreate() {
        Log.d(TAG,"PushService:onCreate");
        super.onCreate();

        // The Handlers are built here in onCreate, on the main thread, so each binds to the main
        // looper; checkTask and onStartCommand therefore never touch the task fields at the same
        // time.
        mapHandlers = new HashMap<Integer, HandlerSandboxNotification>();
        mapHandlers.put(0,new HandlerSandboxNotification(0));
        mapHandlers.put(1,new HandlerSandboxNotification(1));
        mapHandlers.put(2,new HandlerSandboxNotification(2));
        mapHandlers.put(3,new HandlerSandboxNotification(3));
        mapHandlers.put(4,new HandlerSandboxNotification(4));

        // Restored before the timer starts; a task that came due while the service was not running
        // is checked, and possibly notified, right here.
        readTaskFromCache();

        //启动定时器，每分钟检查一次
        timer = new Timer(true);
        // Delay 0 and a period of 60 * 1000 ms: the first round runs at once, then once a minute.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.d(TAG,"PushService:timerRun");
                // Counter used only in the log line; each Handler carries its own slot id.
                int taskId = 0;
                for (Handler pHandler : mapHandlers.values())
                {
                    Log.d(TAG,"PushService:timerRun" + taskId);
                    Message pMessage = pHandler.obtainMessage();
                    // The time is read when the message is sent, not when it is handled, and is
                    // stored boxed as a Long.
                    pMessage.obj = System.currentTimeMillis();
                    pHandler.sendMessage(pMessage);
                    taskId++;
                }
            }
        }, 0, SECS_PER_MINUTE * 1000);
    }

    class HandlerSandboxNotification extends Handler {
        private int mTaskId = 0;
        public HandlerSandboxNotification(int mTaskId) {
            super();
            this.mTaskId = mTaskId;
        }

        @Override
        public void handleMessage(Message msg) {
            // The cast works because the timer puts a boxed Long in obj.
            long curtime = (long)msg.obj;
            // 检测
            checkTask(curtime, mTaskId);
        }
    }

    @Override
    public void onDestroy() {
        // The null check makes a second onDestroy harmless; cancel stops further runs and purge
        // drops cancelled tasks from the timer's queue.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        Log.d(TAG, "PushService:onDestroy");
        // Sent as an implicit broadcast with this action so listeners can react to the service
        // ending.
        this.sendBroadcast(new Intent("com.syvitia.bzbee.app_sandbox.push.destroy"));
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "PushService:onStartCommand");
        // After the process is killed, START_STICKY restarts the service with a null intent; in
        // that case the saved tasks come back through readTaskFromCache instead.
        if (intent != null)
        {
            Bundle extras = intent.getExtras();
            if (extras != null)
            {
                // A missing key leaves that slot untouched and a present key replaces it. Example:
                // extras holding only PUSH_TYPE_SYNTHESIS change slot 1 and keep the other four.
                String task1Json = extras.getString(PUSH_TYPE_ANIMAL_PRO);
                if(task1Json != null)
                {
                    animalPro_task = PushServiceTask.fromJsonString(task1Json);
                    // fromJsonString may return null; the slot is then left null and saved as an
                    // empty string.
                    if (animalPro_task != null) {
                        // The task records the startId of the command that delivered it.
                        animalPro_task.startId = startId;
                    }
                    saveTask(animalPro_task, PUSH_TYPE_ANIMAL_PRO);
                }

                String task2Json = extras.getString(PUSH_TYPE_SYNTHESIS);
                if(task2Json != null) {
                    synthesis_task = PushServiceTask.fromJsonString(task2Json);
                    if (synthesis_task != null) {
                        synthesis_task.startId = startId;
                    }
                    saveTask(synthesis_task,PUSH_TYPE_SYNTHESIS);
                }

                String task3Json = extras.getString(PUSH_TYPE_ONLINEWELF);
                if(task3Json != null)
                {
                    onlinewelf_task = PushServiceTask.fromJsonString(task3Json);
                    if (onlinewelf_task != null) {
                        onlinewelf_task.startId = startId;
                    }
                    saveTask(onlinewelf_task,PUSH_TYPE_ONLINEWELF);
                }

                String task4Json = extras.getString(PUSH_TYPE_NPC_RENT);
                if(task4Json != null)
                {
                    npcRent_task = PushServiceTask.fromJsonString(task4Json);
                    if (npcRent_task != null) {
                        npcRent_task.startId = startId;
                    }
                    saveTask(npcRent_task,PUSH_TYPE_NPC_RENT);
                }

                String task5Json = extras.getString(PUSH_TYPE_PLANT_GROW);
                if(task5Json != null)
                {
                    plantGrow_task = PushServiceTask.fromJsonString(task5Json);
                    if (plantGrow_task != null) {
                        plantGrow_task.startId = startId;
                    }
                    saveTask(plantGrow_task,PUSH_TYPE_PLANT_GROW);
                }
            }
        }
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed.
        return Service.START_STICKY;
    }

    /**
     * Reads the per-slot switch; a key that was never written counts as on, so notifications are
     * enabled by default.
     */
    private boolean isNotificationEnabled(int taskId) {
        SharedPreferences sharedPreferences = getSharedPreferences("sandboxconfig", MODE_MULTI_PROCESS);
        String key = PushServiceTask.getNotificationKey(taskId);
        return sharedPreferences.getBoolean(key, true);
    }

    /**
     * An empty string, written by saveTask for a cleared slot, is skipped like a missing key. Each
     * restored task is checked at once, so one that fell due while the service was down fires or
     * is cleared here.
     */
    private void readTaskFromCache() {
        SharedPreferences sharedPreferences = getSharedPreferences("sandboxconfig", MODE_MULTI_PROCESS);
        if (sharedPreferences != null) {
            //animalPro_task
            String task1Str = sharedPreferences.getString(PUSH_TYPE_ANIMAL_PRO, null);
            if (task1Str != null && task1Str.length() > 0) {
                animalPro_task = PushServiceTask.fromJsonString(task1Str);
                checkTask(System.currentTimeMillis(),0);
            }
            //synthesis_task
            String task2Str = sharedPreferences.getString(PUSH_TYPE_SYNTHESIS, null);
            if (task2Str != null && task2Str.length() > 0) {
                synthesis_task = PushServiceTask.fromJsonString(task2Str);
                checkTask(System.currentTimeMillis(),1);
            }
            //onlinewelf_task
            String task3Str = sharedPreferences.getString(PUSH_TYPE_ONLINEWELF, null);
            if (task3Str != null && task3Str.length() > 0) {
                onlinewelf_task = PushServiceTask.fromJsonString(task3Str);
                checkTask(System.currentTimeMillis(),2);
            }
            //npcRent_task
            String task4Str = sharedPreferences.getString(PUSH_TYPE_NPC_RENT, null);
            if (task4Str != null && task4Str.length() > 0) {
                npcRent_task = PushServiceTask.fromJsonString(task4Str);
                checkTask(System.currentTimeMillis(), 3);
            }
            //plantGrow_task
            String task5Str = sharedPreferences.getString(PUSH_TYPE_PLANT_GROW, null);
            if (task5Str != null && task5Str.length() > 0) {
                plantGrow_task = PushServiceTask.fromJsonString(task5Str);
                checkTask(System.currentTimeMillis(), 4);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it is used only as a started service.
        return null;
    }

    /**
     * Maps a slot id to its field; returns null for an empty slot or for an id outside 0 to 4.
     */
    private PushServiceTask findTargetTask(int taskId)
    {
        PushServiceTask targetTask = null;
        if (taskId == 0) {
            if (animalPro_task != null)
                targetTask = animalPro_task;
        }

        if (taskId == 1) {
            if (synthesis_task != null)
                targetTask = synthesis_task;
        }

        if (taskId == 2) {
            if (onlinewelf_task != null)
                targetTask = onlinewelf_task;
        }

        if (taskId == 3) {
            if (npcRent_task != null)
                targetTask = npcRent_task;
        }

        if (taskId == 4) {
            if (plantGrow_task != null)
                targetTask = plantGrow_task;
        }

        return targetTask;
    }
    // 定时到了，检测任务
    private void checkTask(long time, int taskId) {
        Log.d(TAG,"PushService:checkTask" + taskId);
        PushServiceTask task = findTargetTask(taskId);
        if (task == null) {
            return;
        }
        if (task.isOnTime(time)) {//发现需要发送通知的任务
            if (isGameOnForeground()) {//游戏在前台
                clearAllTask();
                return ;
            }
            if (!isNotificationEnabled(task.mNotificationId)) {//推送开关关闭
                // The slot to clear and the switch to read are both chosen by the task's
                // mNotificationId, so a task must carry the id of the slot it is stored in.
                clearSingleTask(task.mNotificationId);
                return;
            }
            // Adding PUSH_NOTIFICATION_ID gives each slot its own id, 10000 to 10004 for ids 0 to
            // 4; a new notification for the same slot replaces the old one.
            notifyMsg(task.mNotificationId + PUSH_NOTIFICATION_ID, task.mNotificationContent);
            //置为null后再保存
            clearSingleTask(task.mNotificationId);
        }
    }

    /**
     * A null task is stored as an empty string rather than removing the key; commit writes
     * synchronously before returning.
     */
    private void saveTask(PushServiceTask task,String type) {
        SharedPreferences sharedPreferences = getSharedPreferences("sandboxconfig", MODE_MULTI_PROCESS);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                if (task != null)
                    editor.putString(type, task.toJsonString());
                else
                    editor.putString(type, "");
                editor.commit();
            }
        }
    }

    private boolean isGameOnForeground() {
        ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            // From API 21 the running tasks include this app's own task even in the background, so
            // the importance of this app's process tells whether the game is in front.
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    // Only the process named exactly as the package counts, and only when its
                    // importance is IMPORTANCE_FOREGROUND.
                    if (process.processName.equals(this.getPackageName()) && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static  final String channel_id = "sandbox_channel_id";
    public static  final String channel_name = "sandbox_channel_name";
    /**
     * Base added to the task's notification id to form the id posted to NotificationManager.
     */
    public static  final int PUSH_NOTIFICATION_ID = 10000;
    private void notifyMsg(int notificationId, String msg) {
        Log.d(TAG,"PushService:notifyMsg" + "PushService:notifyMsg " + notificationId + " " + msg);
        final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Above N_MR1 means API 26 and later, where a notification must name a channel; creating
        // the channel again with the same id does not make a second one.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            NotificationChannel channel = new NotificationChannel(channel_id, channel_name, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this,
                    channel_id);

            Intent actiVityIntent= new Intent(this, SandboxActivity.class);
            // Request code 0 with FLAG_UPDATE_CURRENT: every notification shares one PendingIntent
            // that opens SandboxActivity.
            PendingIntent pendingIntent= PendingIntent.getActivity(this,0, actiVityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);

            builder
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                    .setContentTitle(notificationTitle(this))
                    .setContentText(msg)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);

            notificationManager.notify(notificationId, builder.build());
        }else
        {

            Intent intent = new Intent(this, SandboxActivity.class);
            // Older API levels: there is no channel, the big text style shows the whole message,
            // and high priority is set directly on the builder.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setLargeIcon(bm).setSmallIcon(R.mipmap.ic_launcher).setContentTitle(getString(com.syvitia.common.lib.R.string.app_name)).setTicker(msg).setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).setContentText(msg);
            mBuilder.setContentIntent(contentIntent);
            mBuilder.setDefaults(16);
            mBuilder.setDefaults(Notification.DEFAULT_SOUND);
            mBuilder.setPriority(Notification.PRIORITY_HIGH);
            Notification notify = mBuilder.build();
            // Auto-cancel is set on the built notification's flags, so tapping the notification
            // removes it.
            notify.flags |= Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(notificationId, notify);
        }

    }

    /**
     * Gives the title for the channel branch and can be overridden by subclasses; the older-API
     * branch reads app_name directly.
     */
    protected String notificationTitle(final Context context) {
        return context.getString(com.syvitia.common.lib.R.string.app_name);
    }

    protected int notificationIcon(final Context context) {
        return R.mipmap.ic_launcher;
    }
}
