/*
 * Connects FileDownloader task callbacks to a status-bar notification and to the owning
 * AppActivity. Each callback first calls the base class, which drives the notification item, and
 * then forwards the status or progress to the activity if it still exists. NotificationItem builds
 * one NotificationCompat builder per task and reuses it in show to rewrite the text, ticker and
 * progress bar. Completion and error also cancel every notification posted through the system
 * NotificationManager.
 */
package com.alnelia.nuan3.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.elex.nikkigp.R;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.notification.BaseNotificationItem;
import com.liulishuo.filedownloader.notification.FileDownloadNotificationListener;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

import java.lang.ref.WeakReference;

public class NotificationListener extends FileDownloadNotificationListener {
    private final String TAG="NotificationListener";
    private String mTitle;
    private String mDes;
    /**
     * Taken from the app context once, and used only by completed and error, where cancelAll
     * clears all of this app's notifications, not just this task's.
     */
    private NotificationManager manager;

    /**
     * Held weakly so the listener does not keep the activity alive; every use re-checks get()
     * because it may become null between callbacks.
     */
    private WeakReference<AppActivity> wActivity;

    /**
     * Calls weakReference.get() without a null check, so it must run while the activity is alive.
     * The activity's notificationHelper goes to the base class, which keeps the items made by
     * create.
     */
    public NotificationListener(WeakReference<AppActivity> weakReference,String title,String des) {
        super(weakReference.get().notificationHelper);
        wActivity=weakReference;
        mDes=des;
        mTitle=title;
        manager=(NotificationManager) FileDownloadHelper.getAppContext().getSystemService(
                Context.NOTIFICATION_SERVICE);
    }

    /**
     * Returning false never intercepts, so the base class's default cancel handling runs for every
     * task.
     */
    @Override
    protected boolean interceptCancel(BaseDownloadTask task,
                                      BaseNotificationItem n) {
        return false;
    }

    @Override
    protected BaseNotificationItem create(BaseDownloadTask task) {
        // Each item is keyed by the task id and gets the title and description given to this
        // listener.
        return new NotificationItem(task.getId(), mTitle, mDes);
    }

    @Override
    public void addNotificationItem(BaseDownloadTask task) {
        super.addNotificationItem(task);
    }

    /**
     * After the base class removes the item, the activity's mDownloadId is reset to 0, the same
     * value the terminal callbacks below set.
     */
    @Override
    public void destroyNotification(BaseDownloadTask task) {
        super.destroyNotification(task);
        if(wActivity.get()!=null){
            wActivity.get().mDownloadId = 0;
        }
    }

    @Override
    protected boolean disableNotification(BaseDownloadTask task) {
        return super.disableNotification(task);
    }

    @Override
    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        super.pending(task, soFarBytes, totalBytes);
        Log.d(TAG, "pending: "+soFarBytes+","+totalBytes);
        if(wActivity.get()!=null){
            // Forwards raw byte counts, the current status and task speed, so the activity can
            // show its own progress as well as the notification.
            wActivity.get().downloadProgress(task.getStatus(),soFarBytes,totalBytes,task.getSpeed());
        }
    }
    @Override
    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        super.progress(task, soFarBytes, totalBytes);
        Log.d(TAG, "progress: "+soFarBytes+","+totalBytes+","+task.getSpeed());
        if(wActivity.get()!=null){
            wActivity.get().downloadProgress(task.getStatus(),soFarBytes,totalBytes,task.getSpeed());
         }
    }

    @Override
    protected void completed(BaseDownloadTask task) {
        super.completed(task);
        Log.d(TAG, "progress: "+task.getStatus());
        if(wActivity.get()!=null){
            // An empty message marks success; the error and retry paths pass the exception text
            // instead.
            wActivity.get().downloadStatus(task.getStatus(),"");
            wActivity.get().mDownloadId = 0;
         }
        if(manager!=null){
            manager.cancelAll();
        }
    }

    @Override
    protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {
        super.retry(task, ex, retryingTimes, soFarBytes);
        // ex.getMessage() is read without a null check, so ex must be non-null here and in the
        // status call.
        Log.d(TAG, "retry: "+ex.getMessage());
        if(wActivity.get()!=null){
            wActivity.get().downloadStatus(task.getStatus(), ex.getMessage());
            wActivity.get().mDownloadId = 0;
        }

    }
    @Override
    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        super.paused(task, soFarBytes, totalBytes);
        Log.d(TAG, "paused: "+soFarBytes+","+totalBytes);
        if(wActivity.get()!=null){
            // Pausing also clears mDownloadId, just as error and retry do.
            wActivity.get().downloadStatus(task.getStatus(),"task is paused");
            wActivity.get().mDownloadId = 0;
        }

    }
    @Override
    protected void error(BaseDownloadTask task, Throwable e) {
        super.error(task, e);
        Log.d(TAG, "error: "+e.getMessage());
        if(wActivity.get()!=null){
            wActivity.get().downloadStatus(task.getStatus(),e.getMessage());
            wActivity.get().mDownloadId = 0;
        }
        if(manager!=null){
            manager.cancelAll();
        }
    }


    /**
     * One instance per task, owning its builder and launch intent so repeated show calls only
     * change text and progress.
     */
    public static class NotificationItem extends BaseNotificationItem {

        NotificationCompat.Builder builder;
        PendingIntent pendingIntent;


        /**
         * Private, so instances come only from create above.
         */
        private NotificationItem(int id, String title, String desc) {
            super(id, title, desc);
            Intent intent = new Intent(GlobalApplication.get(), AppActivity.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Request code 0 is shared by every item, so all of them resolve to the same
                // PendingIntent opening AppActivity. From Android 12 a mutability flag is
                // required, so FLAG_IMMUTABLE is used there.
                pendingIntent = PendingIntent.getActivity(GlobalApplication.get(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
            }else{
                // Before Android 12, FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with
                // the same request code.
                pendingIntent = PendingIntent.getActivity(GlobalApplication.get(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            }
            // Every item uses the same channel id. Creating a channel with an existing id does not
            // add a duplicate.
            String channelId = "1";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId, "cdn", NotificationManager.IMPORTANCE_DEFAULT);
                channel.setLightColor(Color.GREEN);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                getManager().createNotificationChannel(channel);
                builder = new NotificationCompat.Builder(FileDownloadHelper.getAppContext(),channelId);
            }else{
                builder = new NotificationCompat.Builder(FileDownloadHelper.getAppContext(),channelId);
                builder.setPriority(Notification.PRIORITY_HIGH);
            }
                // Ongoing stops the user from swiping it away while downloading, and
                // only-alert-once keeps frequent progress updates from sounding again.
                builder.setDefaults(Notification.DEFAULT_LIGHTS)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setContentTitle(getTitle())
                .setContentText(desc)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.notification)
                .setLargeIcon(BitmapFactory.decodeResource(FileDownloadHelper.getAppContext().getResources(), R.drawable.notification))
                .setColor(0xff40a2d9);
        }

        @Override
        public void show(boolean statusChanged, int status, boolean isShowProgress) {
            // Builds the text from the title plus a status phrase. For a title "Pack" in progress
            // this gives "Pack is downloading". Connected and blockComplete leave the bare title,
            // and completed uses the description instead.
            String desc = getTitle();
            switch (status) {
                case FileDownloadStatus.pending:
                    desc += " download is pending";
                    break;
                case FileDownloadStatus.started:
                    desc += " download started";
                    break;
                case FileDownloadStatus.connected:
                    break;
                case FileDownloadStatus.progress:
                    desc += " is downloading";
                    break;
                case FileDownloadStatus.blockComplete:
                    break;
                case FileDownloadStatus.completed:
                    desc = getDesc();
                    break;
                case FileDownloadStatus.paused:
                    desc += " download paused";
                    break;
                case FileDownloadStatus.error:
                    desc += " download error";
                    break;
                case FileDownloadStatus.warn:
                    desc += " download warning";
                    break;
                case FileDownloadStatus.retry:
                    desc += " retries download";
                    break;
            }

            // 更新状态
            builder.setContentTitle(getTitle())
                    .setContentText(desc);
            // The ticker is set only on a status change, not on every progress tick.
            if (statusChanged) {
                RemoteViews expandedView = new RemoteViews(FileDownloadHelper.getAppContext().getPackageName(), R.layout.ticker_view_layer);
                expandedView.setTextViewText(R.id.ticker_text, desc);
                builder.setTicker(desc, expandedView);
            }
            // 更新进度
            builder.setProgress(getTotal(), getSofar(), !isShowProgress);

            // Each item posts under its task id, which the base class also uses to cancel it.
            getManager().notify(getId(), builder.build());
        }

    }


}
