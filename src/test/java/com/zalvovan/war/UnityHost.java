package com.zalvovan.war;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.graphics.Insets;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewRootImpl;
import android.view.WindowInsets;

import androidx.core.app.JobIntentService;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import com.belrarix.unity.BELRARIXPushNotificationUnity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowService;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does Unity's part (it launches the game activity and calls the bridges as AndroidJavaClass
 * does) and the part of the system that Robolectric leaves out (it starts, binds and stops the
 * app's services, starts WorkManager through androidx.startup, runs queued jobs).
 */
public class UnityHost {
    public final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> activity;
    /**
     * Keyed by class name, the same key that stoppedServices and autoCreateBindings use.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Controllers whose service has had onCreate, so a second start does not create it again.
     */
    private final List<ServiceController<? extends Service>> created = new ArrayList<>();
    private final Set<String> stoppedServices = new HashSet<>();
    private final Map<ServiceConnection, String> autoCreateBindings = new HashMap<>();
    /**
     * Compared by identity, so the same Notification object is reported once, while an update
     * posted as a new object counts again.
     */
    private final Set<Notification> shownNotifications = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Start ids given to onStartCommand count up from 1 across all services.
     */
    private int startId = 0;

    /**
     * Launches MainActivity with an optional data URI and extras, as a link or a push would.
     */
    public static UnityHost launch(Uri data, Bundle extras) throws Exception {
        UnityHost host = new UnityHost();
        // WorkManager and the binders are set up before the activity exists, because its creation
        // may already enqueue work or bind.
        host.startWorkManager();
        host.prepareBoundServices();

        Intent intent = new Intent(host.app, MainActivity.class);
        intent.setData(data);
        if (extras != null)
            intent.putExtras(extras);
        host.activity = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Binds and unbinds the activity makes from here on go through the recording wrapper.
        host.recordBindings();
        // Robolectric makes a new application for each test in one process; the class keeps the
        // first one it saw.
        BELRARIXPushNotificationUnity.context = host.app;
        // Runs the services that the launch started, and the main looper.
        host.pump();
        return host;
    }

    public MainActivity activity() {
        return activity.get();
    }

    public void pause() {
        activity.pause();
        pump();
    }

    public void resume() {
        activity.resume();
        pump();
    }

    public void destroy() {
        activity.pause().stop().destroy();
        pump();
    }

    /**
     * A layout pass of the activity's window, as when the soft keyboard shows.
     */
    public void layout() {
        activity.get().findViewById(android.R.id.content).getViewTreeObserver().dispatchOnGlobalLayout();
        pump();
    }

    /**
     * Gives the window a display cutout with those safe insets and dispatches the new insets, as
     * on a device with a notch.
     */
    public void cutout(int left, int top, int right, int bottom) throws Exception {
        View decor = activity.get().getWindow().getDecorView();
        ViewRootImpl root = decor.getViewRootImpl();
        // Changes the insets state's cutout directly; the hidden getWindowInsets(boolean) then
        // builds the window insets from it.
        root.getInsetsController().getState().setDisplayCutout(new DisplayCutout(Insets.of(left, top, right, bottom), null, null, null, null));
        Method insets = ViewRootImpl.class.getDeclaredMethod("getWindowInsets", boolean.class);
        insets.setAccessible(true);
        // The window's new insets go to the app's content view; dispatched from the decor, they
        // are consumed by its fitsSystemWindows layout first.
        activity.get().findViewById(android.R.id.content).dispatchApplyWindowInsets((WindowInsets) insets.invoke(root, true));
        pump();
    }

    /**
     * Returns a result to what the activity started for one, as the sign-in screen would.
     */
    public void result(int requestCode, Bundle extras) {
        Intent data = new Intent();
        if (extras != null)
            data.putExtras(extras);
        // The result code is always RESULT_OK; a failed result is given by its extras alone.
        activity.get().onActivityResult(requestCode, android.app.Activity.RESULT_OK, data);
        pump();
    }

    /**
     * Calls a public method as Unity's AndroidJavaClass does: static, else on getInstance() or a
     * Kotlin object's INSTANCE; the JSON arguments are converted to the parameter types.
     */
    public Object call(String className, String methodName, JSONArray args) throws Exception {
        Class<?> type = Class.forName(className);
        // The first public method with that name and argument count is taken. Overloads with the
        // same count are not told apart.
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(methodName) || method.getParameterCount() != args.length())
                continue;
            Object[] values = new Object[args.length()];
            Class<?>[] parameterTypes = method.getParameterTypes();
            for (int i = 0; i < values.length; i++)
                values[i] = convert(args.isNull(i) ? null : args.get(i), parameterTypes[i]);
            // An instance is looked up only for instance methods.
            Object target = Modifier.isStatic(method.getModifiers()) ? null : instanceOf(type);
            Object result = method.invoke(target, values);
            // Services the call started have run before it returns.
            pump();
            return result;
        }
        throw new NoSuchMethodException(className + "." + methodName + "/" + args.length());
    }

    public Object call(String className, String methodName, Object... args) throws Exception {
        return call(className, methodName, new JSONArray(args));
    }

    private static Object instanceOf(Class<?> type) throws Exception {
        try {
            // Tries getInstance() first and falls back to the INSTANCE field; if neither exists,
            // NoSuchFieldException propagates.
            return type.getMethod("getInstance").invoke(null);
        } catch (NoSuchMethodException e) {
            return type.getField("INSTANCE").get(null);
        }
    }

    /**
     * Numbers are narrowed by Number's methods, so 3.9 passed for an int gives 3. A byte[] comes
     * from a JSON array whose elements are each cast to byte: 300 gives 44, and a non-number gives
     * 0. Other types are passed unchanged.
     */
    private static Object convert(Object value, Class<?> type) {
        if (value == null)
            return null;
        if (type == int.class || type == Integer.class)
            return ((Number) value).intValue();
        if (type == long.class || type == Long.class)
            return ((Number) value).longValue();
        if (type == float.class || type == Float.class)
            return ((Number) value).floatValue();
        if (type == double.class || type == Double.class)
            return ((Number) value).doubleValue();
        if (type == String.class)
            return value.toString();
        if (type == byte[].class) {
            JSONArray array = (JSONArray) value;
            byte[] bytes = new byte[array.length()];
            for (int i = 0; i < bytes.length; i++)
                bytes[i] = (byte) array.optInt(i);
            return bytes;
        }
        return value;
    }

    /**
     * Lets that much time pass, finishing the queued work (main looper, AsyncTask, WorkManager,
     * services) on the way; the main looper's clock moves with the real one.
     */
    public void waitFor(double seconds) throws InterruptedException {
        // 0.1 seconds gives 100 ms, about five 20 ms rounds. Zero or a negative value runs no
        // round and pumps nothing.
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            // The paused main looper's clock is moved by the same 20 ms that was just slept.
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            pump();
        }
    }

    /**
     * Delivers a broadcast to the app's receivers, then runs the jobs they queued.
     */
    public void broadcast(String receiverClass, Bundle extras) throws Exception {
        // The intent is explicit, so only the named receiver gets it.
        Intent intent = new Intent().setClassName(app, receiverClass);
        if (extras != null)
            intent.putExtras(extras);
        app.sendBroadcast(intent);
        pump();
        // Each queued JobIntentService is handed this broadcast intent as its work.
        runJobIntentWork(intent);
    }

    /**
     * Starts one of the app's services with extras, as the system does when a push arrives.
     */
    public void startService(String serviceClass, Bundle extras) {
        Intent intent = new Intent().setClassName(app, serviceClass);
        if (extras != null)
            intent.putExtras(extras);
        app.startService(intent);
        pump();
    }

    /**
     * Runs one of the app's JobServices with the given extras, as JobScheduler does.
     */
    @SuppressWarnings("unchecked")
    public boolean runJob(String serviceClass, PersistableBundle extras) throws Exception {
        // The JobService is built and created anew on every call and is not kept in services, so
        // pump never starts, stops or destroys it.
        Class<? extends JobService> type = (Class<? extends JobService>) Class.forName(serviceClass);
        JobService service = Robolectric.buildService(type).create().get();
        // The result is onStartJob's: true means the job goes on after returning.
        boolean more = service.onStartJob(jobParameters(extras));
        pump();
        return more;
    }

    private static JobParameters jobParameters(PersistableBundle extras) throws Exception {
        Constructor<?> constructor = null;
        // The last declared constructor taking a PersistableBundle is chosen. Its other ints get
        // 0, booleans false, and object parameters null.
        for (Constructor<?> candidate : JobParameters.class.getDeclaredConstructors()) {
            if (Arrays.asList(candidate.getParameterTypes()).contains(PersistableBundle.class))
                constructor = candidate;
        }
        Object[] values = new Object[constructor.getParameterCount()];
        Class<?>[] types = constructor.getParameterTypes();
        for (int i = 0; i < values.length; i++) {
            if (types[i] == PersistableBundle.class)
                values[i] = extras;
            else if (types[i] == int.class)
                values[i] = 0;
            else if (types[i] == boolean.class)
                values[i] = false;
        }
        constructor.setAccessible(true);
        return (JobParameters) constructor.newInstance(values);
    }

    /**
     * The JobIntentServices that a receiver queued work for get that work, as JobScheduler would
     * hand it to them.
     */
    @SuppressWarnings("unchecked")
    private void runJobIntentWork(Intent work) throws Exception {
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            Class<?> type = Class.forName(job.getService().getClassName());
            if (!JobIntentService.class.isAssignableFrom(type))
                continue;
            // Cancelled first, so the job is not found and run again by a later broadcast.
            scheduler.cancel(job.getId());
            JobIntentService service = Robolectric.buildService((Class<? extends JobIntentService>) type).create().get();
            // getDeclaredMethod finds onHandleWork only when the service class itself declares it,
            // not when it is inherited.
            Method onHandleWork = type.getDeclaredMethod("onHandleWork", Intent.class);
            onHandleWork.setAccessible(true);
            onHandleWork.invoke(service, work);
        }
        pump();
    }

    /**
     * What androidx.startup's provider does at process start: initialise WorkManager. Robolectric
     * runs each test in a new application but keeps the classes' static state, so the singletons
     * tied to the previous application are cleared first.
     */
    private void startWorkManager() throws Exception {
        // The app runs in its default process, which WorkManager checks before it schedules.
        app.getApplicationInfo().processName = app.getPackageName();
        // Both the application info and Robolectric's process name are set, so either check sees
        // the default process.
        ShadowApplication.setProcessName(app.getPackageName());
        clearStatic(WorkManagerImpl.class, "sDelegatedInstance");
        clearStatic(WorkManagerImpl.class, "sDefaultInstance");
        clearStatic(AppInitializer.class, "sInstance");
        // Enqueuers cached per service class hold the previous application's context, so the map
        // is emptied.
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
        // The authority is the package name plus ".androidx-startup". Creating the provider runs
        // its initializers, WorkManager's among them.
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Robolectric hands a bound connection the binder registered for its Intent at bind time,
     * so each service of the app that binds is made ready (built, not yet created) in advance.
     */
    @SuppressWarnings("unchecked")
    private void prepareBoundServices() throws Exception {
        ServiceInfo[] infos = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
        for (ServiceInfo info : infos) {
            Class<?> type = Class.forName(info.name);
            // Only services whose onBind comes from a class under "com." are prepared, so those
            // inheriting it from androidx are skipped.
            String declaring = type.getMethod("onBind", Intent.class).getDeclaringClass().getName();
            if (declaring.startsWith("com.") && Service.class.isAssignableFrom(type))
                prepare((Class<? extends Service>) type);
        }
    }

    private void prepare(Class<? extends Service> type) {
        ServiceController<? extends Service> controller = Robolectric.buildService(type);
        ComponentName component = new ComponentName(app, type);
        Intent intent = new Intent().setComponent(component);
        // onBind runs once here, on an instance not yet created. Every later bind to that
        // component gets this binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, controller.get().onBind(intent));
        services.put(type.getName(), controller);
    }

    /**
     * Android keeps a stopped service while a connection made with BIND_AUTO_CREATE is bound to
     * it. Robolectric does not keep the flags of a bind, so the activity's binds are recorded here.
     */
    private void recordBindings() throws Exception {
        Field base = ContextWrapper.class.getDeclaredField("mBase");
        base.setAccessible(true);
        // The activity's base context is swapped by reflection for a wrapper that sees every bind
        // and unbind.
        base.set(activity.get(), new ContextWrapper((Context) base.get(activity.get())) {
            @Override
            public boolean bindService(Intent service, ServiceConnection connection, int flags) {
                if ((flags & Context.BIND_AUTO_CREATE) != 0)
                    autoCreateBindings.put(connection, service.getComponent().getClassName());
                return super.bindService(service, connection, flags);
            }

            @Override
            public void unbindService(ServiceConnection connection) {
                autoCreateBindings.remove(connection);
                super.unbindService(connection);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private ServiceController<? extends Service> serviceFor(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        // A service that was started but never bound is built on its first start.
        if (!services.containsKey(name))
            prepare((Class<? extends Service>) Class.forName(name));
        return services.get(name);
    }

    /**
     * Runs what the app asked of the system (service starts and stops) and the main looper, until
     * nothing is left. A stopped service is destroyed once no BIND_AUTO_CREATE connection is bound
     * to it; until then a new start goes to the same service.
     */
    public void pump() {
        try {
            boolean busy = true;
            while (busy) {
                busy = false;
                Intent intent;
                while ((intent = shadowOf(app).getNextStartedService()) != null) {
                    ServiceController<? extends Service> controller = serviceFor(intent);
                    if (!created.contains(controller)) {
                        controller.create();
                        created.add(controller);
                    }
                    // A new start cancels an earlier stop, so the service stays.
                    stoppedServices.remove(intent.getComponent().getClassName());
                    // Flags are 0 and the start id counts up, for example 1 and then 2 for two
                    // starts.
                    controller.withIntent(intent).startCommand(0, ++startId);
                    // onStartCommand may start or stop more services, so another round follows.
                    busy = true;
                }
                while ((intent = shadowOf(app).getNextStoppedService()) != null)
                    stoppedServices.add(intent.getComponent().getClassName());
                for (ServiceController<? extends Service> controller : created) {
                    if (takeSelfStop(controller.get()))
                        stoppedServices.add(controller.get().getClass().getName());
                }
                // Iterates over a copy because destroy removes names from the set.
                for (String name : new ArrayList<>(stoppedServices)) {
                    if (!autoCreateBindings.containsValue(name))
                        busy |= destroy(name);
                }
                // The loop ends after a round that started and destroyed nothing.
                ShadowLooper.idleMainLooper();
            }
        } catch (Exception e) {
            // Checked exceptions are wrapped so that callers of pump need to declare none.
            throw new RuntimeException(e);
        }
    }

    /**
     * Whether the service stopped itself since the last call (Robolectric's flag stays set).
     */
    private static boolean takeSelfStop(Service service) throws Exception {
        ShadowService shadow = shadowOf(service);
        if (!shadow.isStoppedBySelf())
            return false;
        Field stopped = ShadowService.class.getDeclaredField("selfStopped");
        stopped.setAccessible(true);
        // Clears Robolectric's private flag so one stopSelf is counted once.
        stopped.set(shadow, false);
        return true;
    }

    private boolean destroy(String name) {
        stoppedServices.remove(name);
        // Removing the controller means a later start builds a fresh service instance.
        ServiceController<? extends Service> controller = services.remove(name);
        // Gives false, with nothing destroyed, for a service that was never created.
        if (controller == null || !created.remove(controller))
            return false;
        controller.destroy();
        return true;
    }

    public Service service(Class<? extends Service> type) {
        ServiceController<? extends Service> controller = services.get(type.getName());
        // Null once the service is destroyed, or if it was never prepared.
        return controller == null ? null : controller.get();
    }

    /**
     * The notifications posted (or updated) since the last call.
     */
    public List<Notification> newNotifications() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = new ArrayList<>();
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (shownNotifications.add(notification))
                posted.add(notification);
        }
        return posted;
    }

    public static String describe(Notification notification) {
        Bundle extras = notification.extras;
        // Reads as "[channel] title: text", with "null" for a missing title or text.
        return "[" + notification.getChannelId() + "] " + extras.getCharSequence(Notification.EXTRA_TITLE)
                + ": " + extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    /**
     * Everything the app sent to Unity, in order.
     */
    public static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG))
            messages.add(item.msg);
        return messages;
    }

    /**
     * What was sent to that Unity object's method ("Object.Method"), in order.
     */
    public static List<String> unityMessages(String objectAndMethod) {
        // A message reads "Object.Method(argument)". The text between the "(" and the last
        // character is kept, so "Obj.M(x)" gives "x".
        String prefix = objectAndMethod + "(";
        List<String> found = new ArrayList<>();
        for (String message : unityMessages()) {
            if (message.startsWith(prefix))
                found.add(message.substring(prefix.length(), message.length() - 1));
        }
        return found;
    }

    public static Bundle bundle(JSONObject json) throws Exception {
        return fill(new Bundle(), json);
    }

    public static PersistableBundle persistableBundle(JSONObject json) throws Exception {
        return fill(new PersistableBundle(), json);
    }

    /**
     * A null JSON object gives an empty bundle. Ints and booleans keep their type and everything
     * else is stored as text, so 1.5 becomes "1.5" and a nested object its JSON.
     */
    private static <B extends BaseBundle> B fill(B bundle, JSONObject json) throws Exception {
        if (json == null)
            return bundle;
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            if (value instanceof Integer)
                bundle.putInt(key, (Integer) value);
            else if (value instanceof Boolean)
                bundle.putBoolean(key, (Boolean) value);
            else
                bundle.putString(key, value.toString());
        }
        return bundle;
    }
}
