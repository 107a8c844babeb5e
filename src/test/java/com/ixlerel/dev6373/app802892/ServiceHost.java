package com.ixlerel.dev6373.app802892;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's part for services: Robolectric records started and bound services but runs none.
 * Here, as on a device, the app's own services are created once and run on the main thread:
 * startService hands the service each intent, bindService hands the connection the service's
 * binder. Intents are still recorded, so tests can read them too. Services stay created until
 * reset(), which a test calls when done.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ServiceHost extends ShadowContextImpl {
    private static final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private static int startId;
    // Work posted before a reset belongs to a finished test and is dropped.
    private static int generation;

    /** The running service of that class, or null. */
    static <T extends Service> T get(Class<T> type) {
        ServiceController<? extends Service> controller = services.get(type.getName());
        return controller != null ? type.cast(controller.get()) : null;
    }

    @Resetter
    public static void reset() {
        List<ServiceController<? extends Service>> created = new ArrayList<>(services.values());
        services.clear();
        for (ServiceController<? extends Service> controller : created) {
            try {
                controller.destroy();
            } catch (RuntimeException e) {
                // A service already torn down by the test's end has nothing left to stop.
            }
        }
        services.clear();
        startId = 0;
        generation++;
    }

    private static String ownService(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null || !component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            return null;
        }
        return component.getClassName();
    }

    private static Service service(String className) {
        ServiceController<? extends Service> controller = services.get(className);
        if (controller == null) {
            try {
                controller = Robolectric.buildService(Class.forName(className).asSubclass(Service.class));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // Known before create(), which runs the main looper: work queued there finds it.
            services.put(className, controller);
            controller.create();
        }
        return controller.get();
    }

    private static void post(Runnable runnable) {
        final int posted = generation;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (posted == generation) {
                runnable.run();
            }
        });
    }

    @Override
    @Implementation
    protected ComponentName startService(final Intent intent) {
        ComponentName component = super.startService(intent);
        final String className = ownService(intent);
        if (className != null) {
            final Intent copy = new Intent(intent);
            post(() -> {
                Service service = service(className);
                service.onStartCommand(copy, 0, ++startId);
            });
        }
        return component;
    }

    @Override
    @Implementation
    protected ComponentName startForegroundService(Intent intent) {
        return this.startService(intent);
    }

    @Override
    @Implementation
    protected boolean bindService(final Intent intent, final ServiceConnection connection, int flags) {
        final String className = ownService(intent);
        if (className == null) {
            return super.bindService(intent, connection, flags);
        }
        final Intent copy = new Intent(intent);
        post(() -> {
            IBinder binder = service(className).onBind(copy);
            if (binder != null) {
                connection.onServiceConnected(copy.getComponent(), binder);
            }
        });
        return true;
    }

    @Override
    @Implementation
    protected void unbindService(ServiceConnection connection) {
    }
}
