package com.qihoo.baodian;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.qihoo.baodian.application.HostStorageApplication;
import com.qihoo.baodian.splash.SplashActivity;
import com.qihoo.util.FileRemover;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * The start, as a user opens the app: the launcher (the splash) runs against the server
 * stand-in, hands over to the main screen, whose texts are printed and whose picture is written
 * to target/start.png. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-mdpi", application = StartApp.Device.class)
public class StartApp {
    /** The app's data (files, databases, preferences), kept between starts as a device does. */
    private static final File DATA = new File("target/start-data");

    /** The application, on its data of the last start, with the servers up. */
    public static class Device extends HostStorageApplication {
        @Override
        public void onCreate() {
            StubServer.start();
            copy(DATA, getDataDir());
            super.onCreate();
        }
    }

    @Test
    public void start() throws Exception {
        // -Dstart.videos=<file>[:<seconds>],...: the user's videos in the camera folder, as the
        // device's decoder reports them (60 s when no seconds are given)
        for (String given : System.getProperty("start.videos", "").split(",")) {
            if (!given.isEmpty()) {
                String[] video = given.split(":(?=\\d+$)");
                File file = new File(video[0]);
                File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + file.getName());
                camera.getParentFile().mkdirs();
                Files.copy(file.toPath(), camera.toPath(), StandardCopyOption.REPLACE_EXISTING);
                CircleTests.decoded(camera, video.length > 1 ? 1000 * Long.parseLong(video[1]) : 60000);
            }
        }

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        show("splash", splash.get());
        // the countdown ticks once a second until the splash opens the main screen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        if (next == null || !splash.get().isFinishing()) {
            throw new AssertionError("the splash did not hand over");
        }
        // as on a device, the splash pauses before the main screen resumes and stops after
        splash.pause();
        ActivityController<? extends Activity> main = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        splash.stop().destroy();
        // replies of the server stand-in arrive on background threads
        for (int i = 0; i < 40; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        tabBar(main.get());
        show(next.getComponent().getShortClassName(), main.get());
        File png = screenshot(main.get(), new File("target/start.png"));
        System.out.println("screenshot: " + png.getPath());
        taps(main);
        FileRemover.removeFile(DATA.getPath());
        copy(RuntimeEnvironment.getApplication().getDataDir(), DATA);
    }

    /** Copies the file or folder (if there is one), replacing what is there. */
    private static void copy(File from, File to) {
        try (Stream<Path> paths = from.exists() ? Files.walk(from.toPath()) : Stream.empty()) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = to.toPath().resolve(from.toPath().relativize(path).toString());
                Files.createDirectories(Files.isDirectory(path) ? target : target.getParent());
                if (!Files.isDirectory(path)) {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * -Dstart.taps="text;...": in order, a finger taps the view of the front window (screen,
     * dialog or popup) that shows the text or content description (or has the id, "#name"); or
     * "back" presses the back key, "scroll" swipes up, "pull" swipes down, "hint=words" types into
     * the field, "signin" stores the signed-in state a sign-in would, "notification" opens the
     * latest notification, "wait" lets 5 seconds pass. Started services run. Then the app runs, a started screen of the app opens as on a device (a finished
     * one goes and the one below comes back), the texts are printed and target/start-<n>.png
     * written.
     */
    private static void taps(ActivityController<? extends Activity> main) throws Exception {
        Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
        Deque<Integer> requestCodes = new ArrayDeque<>();
        screens.push(main);
        requestCodes.push(-1);
        while (shadowOf(main.get()).getNextStartedActivityForResult() != null) {
            // started before the taps (the splash's hand-over)
        }
        services();
        int n = 0;
        int notified = 0;
        for (String tap : System.getProperty("start.taps", "").split(";")) {
            if (tap.trim().isEmpty()) {
                continue;
            }
            n++;
            int toasts = ShadowToast.shownToastCount();
            View front = windows().get(windows().size() - 1);
            if (tap.trim().equals("back")) {
                front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else if (tap.trim().equals("wait")) {
                Thread.sleep(1000);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            } else if (tap.trim().equals("notification")) {
                List<Notification> shown = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                        .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
                shown.get(shown.size() - 1).contentIntent.send();
            } else if (tap.trim().equals("signin")) {
                // what a sign-in stores (sign-in itself is always refused: its replies are signed
                // with a hidden digest)
                CircleTests.signIn();
            } else if (tap.contains("=")) {
                View field = find(front, tap.substring(0, tap.indexOf('=')).trim());
                if (field instanceof EditText) {
                    ((EditText) field).setText(tap.substring(tap.indexOf('=') + 1));
                } else {
                    System.out.println("no field shows \"" + tap + "\"");
                }
            } else if (tap.trim().equals("scroll") || tap.trim().equals("pull")) {
                int h = front.getHeight();
                touch(front, front.getWidth() / 2, tap.trim().equals("pull") ? h / 4 : h * 3 / 4,
                        tap.trim().equals("pull") ? h * 3 / 4 : h / 4);
            } else {
                View view = find(front, tap.trim());
                Rect rect = new Rect();
                if (view == null || !view.getGlobalVisibleRect(rect)) {
                    System.out.println("no view on screen shows \"" + tap.trim() + "\"");
                } else {
                    touch(front, rect.exactCenterX(), rect.exactCenterY(), rect.exactCenterY());
                }
            }
            settle();
            for (int i = 0; i < 5; i++) {
                Activity top = screens.peek().get();
                IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
                if (top.isFinishing() && screens.size() > 1) {
                    ActivityController<? extends Activity> gone = screens.pop();
                    int requestCode = requestCodes.pop();
                    gone.pause();
                    screens.peek().restart().resume();
                    if (requestCode >= 0) {
                        shadowOf(screens.peek().get()).callOnActivityResult(requestCode,
                                shadowOf(gone.get()).getResultCode(), shadowOf(gone.get()).getResultIntent());
                    }
                    gone.stop().destroy();
                    System.out.println("finished: " + gone.get().getClass().getSimpleName());
                } else if (started != null) {
                    ResolveInfo info = top.getPackageManager().resolveActivity(started.intent, 0);
                    if (info == null || !info.activityInfo.packageName.equals(top.getPackageName())) {
                        System.out.println("started outside the app: " + started.intent);
                        continue;
                    }
                    // CLEAR_TOP: the screens above the topmost one of that class finish; it gets
                    // the intent (SINGLE_TOP) or finishes too and a new one takes its place
                    ActivityController<? extends Activity> below = (started.intent.getFlags()
                            & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0 ? null : screens.stream().filter(screen ->
                            screen.get().getClass().getName().equals(info.activityInfo.name)).findFirst().orElse(null);
                    List<ActivityController<? extends Activity>> gone = new ArrayList<>();
                    screens.peek().pause();
                    while (below != null && screens.peek() != below) {
                        gone.add(screens.pop());
                        requestCodes.pop();
                    }
                    if (below != null && (started.intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                        below.newIntent(started.intent);
                        (gone.isEmpty() ? below : below.restart()).resume();
                        System.out.println("back: " + info.activityInfo.name);
                    } else {
                        if (below != null) {
                            gone.add(screens.pop());
                            requestCodes.pop();
                        }
                        screens.push(Robolectric.buildActivity(Class.forName(info.activityInfo.name)
                                .asSubclass(Activity.class), started.intent).setup());
                        requestCodes.push(started.requestCode);
                        System.out.println("started: " + info.activityInfo.name);
                    }
                    for (ActivityController<? extends Activity> screen : gone) {
                        screen.get().finish();
                        screen.stop().destroy();
                        System.out.println("finished: " + screen.get().getClass().getSimpleName());
                    }
                } else {
                    break;
                }
                settle();
            }
            tabBar(screens.peek().get());
            services();
            settle();
            NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            List<Notification> shown = shadowOf(notifications).getAllNotifications();
            for (Notification notification : shown.subList(Math.min(notified, shown.size()), shown.size())) {
                System.out.println("notification: " + notification.tickerText);
            }
            notified = shown.size();
            if (ShadowToast.shownToastCount() > toasts) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            // the front screen and the dialogs and popups in front of it
            List<View> windows = windows();
            for (View window : windows.subList(windows.indexOf(screens.peek().get().getWindow().getDecorView()),
                    windows.size())) {
                StringBuilder texts = new StringBuilder();
                collectTexts(window, texts);
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
                System.out.println("[" + n + " " + tap.trim() + ": "
                        + (params.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION ? screens.peek().get()
                        .getLocalClassName() : params.type == WindowManager.LayoutParams.TYPE_APPLICATION ? "dialog"
                        : "popup") + "]" + texts);
            }
            System.out.println("screenshot: " + screenshot(screens.peek().get(), new File("target/start-" + n + ".png")));
        }
    }

    private static final Map<String, ServiceController<? extends Service>> SERVICES = new LinkedHashMap<>();

    /**
     * Runs the services the app started (and ends those it stopped) as a device does, and tells
     * ActivityManager which run.
     */
    private static void services() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            if (!SERVICES.containsKey(name)) {
                SERVICES.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
            }
            SERVICES.get(name).withIntent(intent).startCommand(0, 1);
            System.out.println("service started: " + name);
        }
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> service = SERVICES.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
                System.out.println("service stopped: " + intent.getComponent().getClassName());
            }
        }
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (String name : SERVICES.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, name);
            running.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }

    /** The windows shown, the front one last. */
    private static List<View> windows() {
        List<View> windows = new ArrayList<>();
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (window.isShown()) {
                windows.add(window);
            }
        }
        return windows;
    }

    /**
     * The shown view with this text (or hint), content description or "#id": one on screen, a
     * clickable one (a button rather than a title of the same words) first.
     */
    private static View find(View window, String text) {
        List<View> found = new ArrayList<>();
        matches(window, text, found);
        View best = found.isEmpty() ? null : found.get(0);
        for (View view : found) {
            if (view.getGlobalVisibleRect(new Rect())
                    && (!best.getGlobalVisibleRect(new Rect()) || view.isClickable() && !best.isClickable())) {
                best = view;
            }
        }
        return best;
    }

    private static void matches(View view, String text, List<View> found) {
        if (!view.isShown()) {
            return;
        }
        if (text.equals(String.valueOf(view.getContentDescription()))
                || view.getId() > 0xffffff && text.equals("#" + view.getResources().getResourceEntryName(view.getId()))
                || view instanceof TextView && (text.equals(((TextView) view).getText().toString())
                || text.equals(String.valueOf(((TextView) view).getHint())))) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                matches(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }

    /** A finger's tap on the middle of the view's part on screen, or a swipe from y0 to y1. */
    private static void touch(View window, float x, float y0, float y1) {
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y0, 0));
        for (int i = 1; y0 != y1 && i <= 10; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE,
                    x, y0 + (y1 - y0) * i / 10, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 250, MotionEvent.ACTION_UP, x, y1, 0));
    }

    /**
     * Lets the app run until the windows' texts stay the same for a second (at most 8 s); a
     * moving clock (digits alone) counts as the same, so a player's shown controls are still up.
     */
    private static void settle() throws Exception {
        String last = null;
        for (int i = 0, same = 0; i < 80 && same < 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            StringBuilder texts = new StringBuilder();
            for (View window : windows()) {
                collectTexts(window, texts);
                surfaces(window);
            }
            String now = texts.toString().replaceAll("[0-9]", "");
            same = now.equals(last) ? same + 1 : 0;
            last = now;
        }
    }

    /**
     * A device reports the surface of each surface view shown (again each time it shows again);
     * Robolectric's never does. The players open their source only once, so a repeat changes
     * nothing.
     */
    private static void surfaces(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                surfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Robolectric's TabHost keeps the tab indicators in the TabHost itself, on top of each other.
     * A device's TabHost puts them side by side into its TabWidget and marks the current one
     * selected; this does the same, so that the picture shows the tab bar.
     */
    private static void tabBar(Activity activity) {
        TabHost tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
        if (tabHost == null) {
            return;
        }
        TabWidget tabWidget = tabHost.getTabWidget();
        while (tabHost.getChildCount() > 1) {
            View indicator = tabHost.getChildAt(1);
            tabHost.removeViewAt(1);
            indicator.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            tabWidget.addView(indicator);
        }
        tabWidget.setCurrentTab(tabHost.getCurrentTab());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void show(String name, Activity activity) {
        StringBuilder texts = new StringBuilder();
        collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("[" + name + "]" + texts);
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }

    /** The screen, with the dialogs and popups in front of it where they stand. */
    private static File screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        List<View> windows = windows();
        for (View window : windows.subList(windows.indexOf(root) + 1, windows.size())) {
            if (window.getLayoutParams() instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
                Rect frame = new Rect();
                Gravity.apply(params.gravity == 0 ? Gravity.CENTER : params.gravity, window.getWidth(),
                        window.getHeight(), new Rect(0, 0, root.getWidth(), root.getHeight()), params.x, params.y, frame);
                canvas.save();
                canvas.translate(frame.left, frame.top);
                window.draw(canvas);
                canvas.restore();
            }
        }
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
