package com.gallatia.support;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.gallatia.support.service.spice.AFLGallatiaGsonRetroFitSpiceService;
import com.gallatia.support.service.spice.AFLGoogleHttpClientSpiceService;
import com.gallatia.support.service.spice.AFLResizerRetroFitSpiceService;

import com.gallatia.standin.StandInServer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.octo.android.robospice.SpiceService;

import org.apache.commons.io.FileUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does what Android does and Robolectric does not: launches the activities the app starts (and
 * keeps their back stack), binds the spice services, runs started services on their own worker
 * thread and lets time pass on the main looper until the app has settled.
 */
public final class Host {

    private static final Class<?>[] SPICE_SERVICES = {AFLGoogleHttpClientSpiceService.class,
            AFLResizerRetroFitSpiceService.class, AFLGallatiaGsonRetroFitSpiceService.class};
    private static final long FRAME_MS = 16;
    private static final long SLEEP_MS = 5;
    private static final long QUIET_MS = 1000;

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /** Intents that no activity of the app handles (dial, mail, store links), in order. */
    public final List<Intent> externalIntents = new ArrayList<>();
    /** Names of the activities launched so far, in order. */
    public final List<String> launched = new ArrayList<>();
    private final List<Service> spiceServices = new ArrayList<>();
    private int startId;
    private Bitmap frame;

    /**
     * The stand-in servers' data folder. The servers are started once for the whole JVM, since the
     * HTTP proxy setting that leads the app to them is JVM-wide while Robolectric loads this class
     * once per sandbox; each Host gives them a fresh copy of stubs/server/data that the test may
     * change.
     */
    public static File serverData() {
        String data = System.getProperty("standin.data");
        if (data == null) {
            try {
                StandInServer server = StandInServer.start(Files.createTempDirectory("standin").toFile(), 0);
                server.useAsProxy();
                data = server.data().getPath();
                System.setProperty("standin.data", data);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return new File(data);
    }

    public Host() {
        freshProcess();
        try {
            FileUtils.cleanDirectory(serverData());
            FileUtils.copyDirectory(new File("stubs/server/data"), serverData());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        shadowApp.grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        for (Class<?> spice : SPICE_SERVICES) {
            Intent intent = new Intent(app, spice);
            @SuppressWarnings("unchecked")
            Service service = Robolectric.buildService((Class<? extends Service>) spice, intent).create().get();
            spiceServices.add(service);
            shadowApp.setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, spice),
                    service.onBind(intent));
        }
    }

    /**
     * Robolectric gives each test a new Application but keeps the statics of the libraries and
     * the files under the data partition; a new install starts a new process with neither. The
     * ones the app relies on are reset here, so one Host makes one fresh install.
     */
    private void freshProcess() {
        try {
            FileUtils.deleteDirectory(new File(Environment.getDataDirectory(), "data/" + app.getPackageName()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        try {
            java.lang.reflect.Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ImageLoader.getInstance().destroy();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(app).build());
    }

    /** Starts the app as the launcher does and lets it settle. */
    public Activity launch(Class<? extends Activity> activity) {
        start(new Intent(app, activity));
        settle();
        return top();
    }

    /** The activity on top of the back stack. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> type) {
        Activity top = top();
        if (!type.isInstance(top)) {
            throw new AssertionError("on top: " + (top == null ? "nothing" : top.getClass().getSimpleName()));
        }
        return (T) top;
    }

    public List<Activity> activities() {
        List<Activity> activities = new ArrayList<>();
        for (ActivityController<? extends Activity> controller : stack) {
            activities.add(controller.get());
        }
        return activities;
    }

    /**
     * Draws the top activity's window into target/screens/NAME.png (the test class needs
     * native graphics) and returns the file.
     */
    public File snap(String name) {
        View decor = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png").getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return file;
    }

    /** Turns the phone: the top activity is made again from its saved state. */
    public Activity recreate() {
        stack.get(stack.size() - 1).recreate();
        settle();
        return top();
    }

    /** Presses the system back key on the top activity. */
    public void back() {
        top().onBackPressed();
        settle();
    }

    /** Lets time pass until nothing is launched, started or running for a while. */
    public void settle() {
        settleUntil(() -> false, 0);
    }

    /**
     * Lets time pass until the condition holds, then until the app is quiet; fails when the
     * condition still does not hold after the timeout.
     */
    public void settleUntil(BooleanSupplier condition, long timeoutMs) {
        long deadline = System.currentTimeMillis() + Math.max(timeoutMs, 30_000);
        long quietSince = System.currentTimeMillis();
        boolean met = false;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
            boolean busy = step();
            met = met || condition.getAsBoolean();
            long now = System.currentTimeMillis();
            if (busy || (timeoutMs > 0 && !met)) {
                quietSince = now;
            } else if (now - quietSince >= QUIET_MS) {
                return;
            }
            sleep();
        }
        if (timeoutMs > 0 && !met) {
            throw new AssertionError("condition not met in " + timeoutMs + " ms");
        }
    }

    private boolean step() {
        boolean busy = false;
        List<Intent> started = new ArrayList<>();
        Intent intent;
        while ((intent = shadowApp.getNextStartedActivity()) != null) {
            started.add(0, intent); // handed out newest first
        }
        for (Intent activity : started) {
            start(activity);
            busy = true;
        }
        while ((intent = shadowApp.getNextStartedService()) != null) {
            runService(intent);
            busy = true;
        }
        while ((intent = shadowApp.getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = services.remove(classOf(intent));
            if (controller != null) {
                controller.destroy();
            }
        }
        busy |= finishActivities();
        drawFrame();
        for (Service spice : spiceServices) {
            busy |= pendingRequests(spice) > 0;
        }
        for (Map.Entry<Class<?>, ServiceController<? extends Service>> entry : new ArrayList<>(services.entrySet())) {
            if (isDone(entry.getValue().get())) {
                services.remove(entry.getKey());
                entry.getValue().destroy();
            } else {
                busy = true;
            }
        }
        return busy;
    }

    /** Draws the top window as the display would, which moves scrolls and animations on. */
    private void drawFrame() {
        if (stack.isEmpty()) {
            return;
        }
        View decor = top().getWindow().getDecorView();
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            if (frame == null || frame.getWidth() != decor.getWidth() || frame.getHeight() != decor.getHeight()) {
                frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            }
            decor.draw(new Canvas(frame));
        }
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        Class<?> type = classOf(intent);
        if (type == null || !Activity.class.isAssignableFrom(type)) {
            externalIntents.add(intent);
            return;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
                controller.get().finish();
            }
            finishActivities();
        }
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) {
            below.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity((Class<? extends Activity>) type, intent);
        launched.add(type.getSimpleName());
        controller.create();
        if (controller.get().isFinishing()) {
            controller.destroy();
            if (below != null) {
                below.resume();
            }
            return;
        }
        stack.add(controller);
        controller.start().postCreate(null).resume().visible();
        if (below != null) {
            below.stop();
        }
    }

    /** Takes finished activities off the stack; the one that comes to the top is resumed. */
    private boolean finishActivities() {
        boolean finished = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (!controller.get().isFinishing()) {
                continue;
            }
            finished = true;
            stack.remove(i);
            if (i == stack.size()) {
                controller.pause().stop().destroy();
                if (!stack.isEmpty() && !top().isFinishing()) {
                    stack.get(stack.size() - 1).restart().resume();
                }
            } else {
                controller.destroy();
            }
        }
        return finished;
    }

    @SuppressWarnings("unchecked")
    private void runService(Intent intent) {
        Class<?> type = classOf(intent);
        if (Arrays.asList(SPICE_SERVICES).contains(type)) {
            return; // a bound spice service starting itself: it already runs
        }
        ServiceController<? extends Service> controller = services.get(type);
        if (controller == null) {
            controller = Robolectric.buildService((Class<? extends Service>) type, intent).create();
            services.put(type, controller);
        }
        controller.withIntent(intent).startCommand(0, ++startId);
    }

    /** A service is done once it stopped itself and its worker has nothing left to do. */
    private static boolean isDone(Service service) {
        if (!shadowOf(service).isStoppedBySelf()) {
            return false;
        }
        if (!(service instanceof IntentService)) {
            return true;
        }
        try {
            java.lang.reflect.Field field = IntentService.class.getDeclaredField("mServiceLooper");
            field.setAccessible(true);
            Looper looper = (Looper) field.get(service);
            for (StackTraceElement frame : looper.getThread().getStackTrace()) {
                if (frame.getMethodName().equals("onHandleIntent")) {
                    return false;
                }
            }
            return looper.getQueue().isIdle();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int pendingRequests(Service spice) {
        try {
            java.lang.reflect.Field field = SpiceService.class.getDeclaredField("currentPendingRequestCount");
            field.setAccessible(true);
            return field.getInt(spice);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private Class<?> classOf(Intent intent) {
        if (intent.getComponent() == null) {
            return null;
        }
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(SLEEP_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
