// Stand-in for the sub-process render library's ViewRenderService: the service of the render process. It runs
// in the foreground with the notification of the NotificationFactory that its manifest entry names in the
// meta-data "com.bytedance.ttgame.subprocessrenderview.NOTIFICATION_FACTORY".
package com.bytedance.ttgame.subprocessrenderview.internal;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.bytedance.ttgame.subprocessrenderview.NotificationFactory;

public class ViewRenderService extends Service {
    public static final String FACTORY_KEY = "com.bytedance.ttgame.subprocessrenderview.NOTIFICATION_FACTORY";
    private final IBinder binder = new Binder();

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            Bundle meta = getPackageManager()
                    .getServiceInfo(new ComponentName(this, getClass()), PackageManager.GET_META_DATA).metaData;
            String name = meta == null ? null : meta.getString(FACTORY_KEY);
            if (name != null) {
                NotificationFactory factory = (NotificationFactory) Class.forName(name).getDeclaredConstructor().newInstance();
                startForeground(1, factory.createNotification(this));
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) { return binder; }
}
