/*
 * WorkManager job that shows a scheduled local notification, or reschedules it when it runs too
 * far from its intended time of day. The constructor reads a tolerance from stored settings.
 * doWork takes the text, target time and id from the input data and compares the target's clock
 * time on today's date with now. It then either posts the notification through
 * NotificationUIHelper, or cancels this job and queues a replacement through Utils. Every path
 * returns success, so WorkManager does not retry the job.
 */
package vng.com.gtsdk.core.helper;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.Calendar;
import java.util.Random;
import java.util.UUID;

import vng.com.gtsdk.core.model.GameInfo;
import vng.com.gtsdk.core.notification.push.NotificationUIHelper;

public class PinWorker extends Worker {

    private WorkerParameters mWorkerParams;
    private Context mContext;
    private final int deltaMinutes;


    public PinWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);

        // Tolerance is loaded under the key pass_extendLocalPushTime, with
        // Defines.KEY_EXTEND_LOCAL_PUSH_TIME as the default; isFailed compares it directly with a
        // difference in milliseconds.
        deltaMinutes = Utils.loadInt(context, "pass_extendLocalPushTime",
                Defines.KEY_EXTEND_LOCAL_PUSH_TIME);
        mWorkerParams = workerParams;
        mContext = context;
    }

    @NonNull
    @Override
    public Result doWork() {

        Data data = mWorkerParams.getInputData();
        String content = data.getString("content");
        long timer = data.getLong("timer", 0);
        int pinId = data.getInt("id", 0);
        UUID workerId = mWorkerParams.getId();

        // A job without text finishes without showing or rescheduling anything.
        if (TextUtils.isEmpty(content)) {
            return Result.success();
        }

        long current = System.currentTimeMillis();

        Calendar calTime = Calendar.getInstance();
        calTime.setTimeInMillis(timer);

        Calendar calCurrent = Calendar.getInstance();
        calCurrent.setTimeInMillis(current);

        // Only the date is replaced, so the target keeps its hour, minute and second but moves to
        // today. Example: target 20:00 on an earlier day, run at 20:00:30 today, gives 20:00 today
        // and a delta of 30000 ms. Across midnight, a target of 23:59 run at 00:01 becomes 23:59
        // of the new day, a delta of about 23 h 58 min.
        calTime.set(calCurrent.get(Calendar.YEAR), calCurrent.get(Calendar.MONTH),
                calCurrent.get(Calendar.DAY_OF_MONTH));

        long timerChanged = calTime.getTimeInMillis();

        long delta = Math.abs(timerChanged - current);

        boolean isFailed = isFailed(delta);
        Log.e("PinWorker",
                "doWork\n current: " + Utils.getDate2(System.currentTimeMillis()) +
                        "\n uuid: " + workerId +
                        "\n content: " + content +
                        "\n timer: " + Utils.getDate2(timerChanged) +
                        "\n isFailed: " + isFailed +
                        "\n delay: " + Utils.convertMillisToTime(delta));

        // The replacement keeps the original content and timer. Its seed mixes the content hash,
        // the target and the current time, so the new request code differs from run to run.
        if (isFailed) {
            Utils.cancelWorkManager(pinId);
            int reqCode = new Random(content.hashCode() + timer + System.currentTimeMillis()).nextInt();

            Utils.setWorkerManager(content, timer, reqCode);
            return Result.success();
        }

        String key = GameInfo.getAppName(mContext);
        // Adding a random number to the hash gives two notifications with the same app name and
        // text different ids.
        new NotificationUIHelper(key, content)
                .setNotificationId((key + content).hashCode() + new Random(System.currentTimeMillis()).nextInt())
                .show(mContext);
        return Result.success();
    }

    private boolean isFailed(long delta) {
        return delta > deltaMinutes;
    }

}
