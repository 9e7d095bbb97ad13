/*
 * Stand-in for the TV box that hosts the app: Robolectric is the device. It runs the stand-in
 * panel, sets the box's ANDROID_ID, lets the platform media player play any stream (live ones
 * without end), grants the storage permission as a user's Allow would, follows the activities the
 * app starts, gives the window focus to the top window, and presses remote keys, types text and
 * lets time pass. After each step it prints what the screen shows and saves a screenshot under
 * target/device/.
 *
 * Start: mvn -q test-compile exec:exec -Ddevice="[--data FILE] [--tv] STEP..." (FILE relative to
 * the project or absolute)
 * Steps: a key name (DPAD_CENTER, 5, PROG_RED, 36, ...), wait:5s / wait:3h / wait:500ms,
 * type:TEXT (into the focused box), click:LABEL (the button with that text).
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bralebex.iptv.R;
import com.bralebex.iptv.activity.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Device {
    public static final String ANDROID_ID = "b0c5e1a2d3f40718";

    public final PanelServer panel;
    public final Application app = RuntimeEnvironment.getApplication();
    /** The user's answer when the app asks for a permission. */
    public boolean allowPermissions = true;
    /** Set once the app has killed its process. */
    public boolean exited;

    private final java.util.concurrent.atomic.AtomicInteger rxPending = new java.util.concurrent.atomic.AtomicInteger();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private int toastsSeen;
    /** The window that has the window focus. */
    private View focusedWindow;
    private int shots;

    public Device(PanelServer panel, boolean television) throws IOException {
        this.panel = panel.start();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        if (television) {
            RuntimeEnvironment.setQualifiers("+television");
            shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE))
                    .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        }
        ShadowMediaPlayer.setMediaInfoProvider(Device::media);
        // A box has its storage mounted, with a public Downloads folder.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
        ShadowProcess.clearKilledProcesses();
        // Counts the app's work on RxJava's threads, so that settle() waits for it.
        rx.plugins.RxJavaHooks.setOnScheduleAction(action -> {
            rxPending.incrementAndGet();
            return () -> {
                try {
                    action.call();
                } finally {
                    rxPending.decrementAndGet();
                }
            };
        });
        // A box is driven by its remote, never by touch.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        if (Boolean.getBoolean("device.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
    }

    public static void main(String[] args) {
        // Maven hands the whole -Ddevice value over as one argument.
        List<String> words = new ArrayList<>();
        for (String arg : args) {
            words.addAll(Arrays.asList(arg.trim().split("\\s+")));
        }
        List<String> steps = new ArrayList<>();
        for (int i = 0; i < words.size(); i++) {
            String word = words.get(i);
            if (word.equals("--tv")) {
                System.setProperty("device.tv", "true");
            } else if (word.equals("--data") && i + 1 < words.size()) {
                System.setProperty("device.data", words.get(++i));
            } else if (!word.isEmpty()) {
                steps.add(word);
            }
        }
        System.setProperty("device.steps", String.join(" ", steps));
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        org.junit.runner.Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The start command's run: boots the app and runs the steps named on the command line. */
    @RunWith(RobolectricTestRunner.class)
    @Config(sdk = 35, qualifiers = "w960dp-h540dp-land")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {
        @Test
        public void run() throws Exception {
            new Device(PanelServer.fromFile(System.getProperty("device.data")), Boolean.getBoolean("device.tv"))
                    .runSteps(System.getProperty("device.steps", "").split(" "));
        }
    }

    public void runSteps(String[] steps) throws IOException {
        boot();
        System.out.println(screen());
        for (String step : steps) {
            if (step.isEmpty()) {
                continue;
            }
            if (step.startsWith("wait:")) {
                pass(parseDuration(step.substring(5)));
            } else if (step.startsWith("type:")) {
                type(step.substring(5));
            } else if (step.startsWith("click:")) {
                click(step.substring(6).replace('_', ' '));
            } else {
                press(step);
            }
            System.out.println("> " + step + "\n" + screen());
        }
        panel.stop();
    }

    /**
     * Media as a box's player finds it: a stream that asks for a duration (time shift) ends after
     * that many minutes, a live stream never ends.
     */
    private static ShadowMediaPlayer.MediaInfo media(DataSource source) {
        String minutes = Uri.parse(ReflectionHelpers.getField(source, "dataSource")).getQueryParameter("duration");
        if (minutes != null) {
            return new ShadowMediaPlayer.MediaInfo(Integer.parseInt(minutes) * 60_000, 0);
        }
        // The shadow ends a stream once no event lies ahead: a live one keeps an empty event at
        // the end of its clock instead of the end of its media.
        ShadowMediaPlayer.MediaInfo live = new ShadowMediaPlayer.MediaInfo(-1, 0);
        live.events.clear();
        live.scheduleEventAtOffset(Integer.MAX_VALUE, (player, shadow) -> { });
        return live;
    }

    /** Starts the app as the launcher does, and lets it run until it waits for something. */
    public void boot() {
        start(new Intent(app, LoginActivity.class));
        settle();
    }

    public Activity activity() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    /**
     * The window that keys go to: the newest focusable dialog or popup of the current activity
     * (or of no activity), else the activity's own.
     */
    public View topWindow() {
        Activity activity = activity();
        View decor = activity == null ? null : activity.getWindow().getDecorView();
        View top = decor;
        Object global = ReflectionHelpers.callStaticMethod(
                ReflectionHelpers.loadClass(getClass().getClassLoader(), "android.view.WindowManagerGlobal"),
                "getInstance");
        List<View> views = ReflectionHelpers.getField(global, "mViews");
        for (View view : new ArrayList<>(views)) {
            Activity owner = activityOf(view.getContext());
            WindowManager.LayoutParams params = view.getLayoutParams() instanceof WindowManager.LayoutParams
                    ? (WindowManager.LayoutParams) view.getLayoutParams() : null;
            boolean focusable = params != null && (params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0
                    && params.type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
            // Dialogs and popups lie above their activity's own window, whenever they were added.
            if (view != decor && (owner == activity || owner == null) && view.isAttachedToWindow()
                    && view.getVisibility() == View.VISIBLE && focusable) {
                top = view;
            }
        }
        return top;
    }

    public void press(String key) {
        int code = key.matches("\\d\\d+") ? Integer.parseInt(key) : KeyEvent.keyCodeFromString("KEYCODE_" + key);
        if (code == KeyEvent.KEYCODE_UNKNOWN) {
            throw new IllegalArgumentException("unknown key " + key);
        }
        long now = SystemClock.uptimeMillis();
        send(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
        send(new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0));
    }

    /**
     * Hands the key to the top window. An arrow key that nothing takes moves the focus, as the
     * platform's input pipeline does.
     */
    private void send(KeyEvent event) {
        View window = topWindow();
        if (!window.dispatchKeyEvent(event) && event.getAction() == KeyEvent.ACTION_DOWN) {
            int direction = direction(event.getKeyCode());
            View focused = window.findFocus();
            if (direction != 0 && focused == null) {
                window.restoreDefaultFocus();
            } else if (direction != 0) {
                View next = focused.focusSearch(direction);
                if (next != null && next != focused) {
                    next.requestFocus(direction);
                }
            }
        }
        settle();
    }

    private static int direction(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return View.FOCUS_LEFT;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return View.FOCUS_RIGHT;
            case KeyEvent.KEYCODE_DPAD_UP:
                return View.FOCUS_UP;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return View.FOCUS_DOWN;
            default:
                return 0;
        }
    }

    /** Types into the focused box and moves the focus on, as the box's own keyboard does. */
    public void type(String text) {
        View focused = topWindow().findFocus();
        if (!(focused instanceof EditText)) {
            throw new IllegalStateException("no box has the focus");
        }
        ((EditText) focused).setText(text);
        View next = focused.focusSearch(View.FOCUS_FORWARD);
        if (next != null) {
            next.requestFocus();
        }
        settle();
    }

    public void click(String label) {
        Button button = findButton(topWindow(), label);
        if (button == null) {
            throw new IllegalStateException("no button " + label);
        }
        button.performClick();
        settle();
    }

    /** Lets time pass on the box's clock, running what falls due on the way. */
    public void pass(Duration duration) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + duration.toMillis();
        while (true) {
            settle();
            long now = SystemClock.uptimeMillis();
            long next = ((org.robolectric.shadows.ShadowPausedLooper) main).getNextScheduledTaskTime().toMillis();
            if (now >= end) {
                return;
            }
            // With nothing scheduled (next is 0) the clock goes straight to the end.
            long step = next == 0 ? end - now : next <= now ? 1 : Math.min(next, end) - now;
            ShadowSystemClock.advanceBy(Duration.ofMillis(step));
        }
    }

    /**
     * Runs the main looper until the app and the panel have been quiet for a moment: background
     * work (sign-in, sync, pings, downloads) goes on in real time.
     */
    public void settle() {
        long quietSince = System.nanoTime();
        long deadline = System.nanoTime() + 60_000_000_000L;
        while (System.nanoTime() < deadline) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || panel.inFlight() > 0 || rxPending.get() > 0
                    || appThreadsRunning();
            runDueTasks();
            busy |= follow();
            busy |= moveWindowFocus();
            if (busy) {
                quietSince = System.nanoTime();
            } else if (System.nanoTime() - quietSince > 60_000_000L) {
                return;
            }
            SystemClock.sleep(0);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Runs the main looper's due tasks one at a time, so that a window shown by one of them has
     * the window focus before the next runs.
     */
    private void runDueTasks() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        while (!main.isIdle()) {
            main.runOneTask();
            moveWindowFocus();
        }
    }

    /** The app's own threads (pings, downloads, cache clearing) carry the platform's default names. */
    private static boolean appThreadsRunning() {
        Thread[] threads = new Thread[Thread.activeCount() + 16];
        int count = Thread.enumerate(threads);
        for (int i = 0; i < count; i++) {
            if (threads[i].getName().matches("Thread-\\d+")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives the window focus to the top window as soon as it is shown, and gives it back to the
     * window below when that one closes, as the platform's window manager does.
     */
    private boolean moveWindowFocus() {
        View top = topWindow();
        if (top == focusedWindow || (top != null && top.getViewRootImpl() == null)) {
            return false;
        }
        if (focusedWindow != null && focusedWindow.isAttachedToWindow()) {
            windowFocus(focusedWindow, false);
        }
        focusedWindow = top;
        if (top != null) {
            windowFocus(top, true);
        }
        return true;
    }

    private static void windowFocus(View window, boolean hasFocus) {
        ShadowViewRootImpl root = Shadow.extract(window.getViewRootImpl());
        root.callWindowFocusChanged(hasFocus);
    }

    /** Starts what the app asked for, ends finished activities, answers permission requests. */
    private boolean follow() {
        boolean changed = false;
        if (ShadowProcess.wasKilled(Process.myPid())) {
            ShadowProcess.clearKilledProcesses();
            exited = true;
            System.out.println("device: the app ended its process");
            for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
                end(controller);
            }
            changed = true;
        }
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() == null) {
                if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                    System.out.println("device: started " + intent);
                }
                continue;
            }
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
                    end(controller);
                }
            }
            start(intent);
            changed = true;
        }
        for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
            if (controller.get().isFinishing()) {
                end(controller);
                changed = true;
            }
        }
        Activity activity = activity();
        if (activity != null) {
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null) {
                int[] results = new int[request.requestedPermissions.length];
                if (allowPermissions) {
                    shadowOf(app).grantPermissions(request.requestedPermissions);
                } else {
                    Arrays.fill(results, PackageManager.PERMISSION_DENIED);
                }
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                changed = true;
            }
        }
        return changed;
    }

    private void start(Intent intent) {
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ActivityController<? extends Activity> previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (previous != null && !previous.get().isFinishing()) {
            previous.pause();
        }
        stack.add(Robolectric.buildActivity(type, intent).setup());
        System.out.println("device: started " + type.getSimpleName());
    }

    private void end(ActivityController<? extends Activity> controller) {
        int index = stack.indexOf(controller);
        stack.remove(controller);
        controller.pause().stop().destroy();
        if (index == stack.size() && !stack.isEmpty() && !stack.get(index - 1).get().isFinishing()) {
            stack.get(index - 1).resume();
        }
    }

    /** What the screen shows, and a screenshot of it under target/device/. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        Activity activity = activity();
        out.append("screen: ").append(activity == null ? "(no activity)" : activity.getClass().getSimpleName());
        if (exited && activity == null) {
            out.append(" (app exited)");
        }
        View top = topWindow();
        View infoBar = activity == null ? null : activity.findViewById(R.id.channel_info_bar);
        if (activity != null) {
            String own = texts(activity.getWindow().getDecorView(), infoBar);
            if (!own.isEmpty()) {
                out.append("\n  texts: ").append(own);
            }
        }
        if (activity != null && top != activity.getWindow().getDecorView()) {
            out.append("\n  window: ").append(texts(top));
        }
        while (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen++;
            out.append("\n  toast: ").append(toastText());
        }
        if (activity != null) {
            if (infoBar != null && infoBar.getVisibility() == View.VISIBLE) {
                out.append("\n  info bar: ").append(texts(infoBar));
            }
            String stream = stream(activity);
            if (stream != null) {
                out.append("\n  stream: ").append(stream);
            }
            out.append("\n  screenshot: ").append(screenshot(activity, top));
        }
        return out.toString();
    }

    /** The text of the newest toast. */
    public static String toastText() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        TextView text = toast.getView() == null ? null : toast.getView().findViewById(R.id.text);
        return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** The stream the player plays, with the User-Agent it sends. */
    public static String stream(Activity activity) {
        View ec = activity.findViewById(R.id.video_view);
        View exo = activity.findViewById(R.id.exo_video_view);
        if (ec != null && ec.getVisibility() == View.VISIBLE) {
            MediaPlayer player = ReflectionHelpers.getField(ec, "mMediaPlayer");
            if (player == null) {
                return null;
            }
            Object source = shadowOf(player).getDataSource();
            return ReflectionHelpers.getField(source, "dataSource") + " [" + shadowOf(player).getState()
                    + ", User-Agent " + ReflectionHelpers.getField(ec, "mUserAgent") + "]";
        }
        if (exo != null && exo.getVisibility() == View.VISIBLE) {
            androidx.media3.exoplayer.ExoPlayer player = ReflectionHelpers.getField(exo, "mPlayer");
            return player == null || player.getCurrentMediaItem() == null ? null
                    : player.getCurrentMediaItem().localConfiguration.uri + " [ExoPlayer, User-Agent "
                    + ReflectionHelpers.getField(exo, "mUserAgent") + "]";
        }
        return null;
    }

    /** The visible texts of a view tree, buttons in brackets. */
    public static String texts(View view) {
        return texts(view, null);
    }

    /** The same, leaving out the tree of one view (the info bar, printed on its own line). */
    private static String texts(View view, View skip) {
        List<String> texts = new ArrayList<>();
        collect(view, skip, texts);
        return String.join(" | ", texts);
    }

    private static void collect(View view, View skip, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE || view == skip) {
            return;
        }
        if (view instanceof TextView && !(view instanceof EditText)) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) {
                texts.add(view instanceof Button ? "[" + text + "]" : text.replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), skip, texts);
            }
        }
    }

    private static Button findButton(View view, String label) {
        if (view instanceof Button && view.isShown()
                && ((Button) view).getText().toString().equalsIgnoreCase(label)) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button button = findButton(((ViewGroup) view).getChildAt(i), label);
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }

    private String screenshot(Activity activity, View top) {
        View decor = activity.getWindow().getDecorView();
        if (decor.getWidth() == 0 || decor.getHeight() == 0) {
            return "(not laid out)";
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            decor.draw(canvas);
            if (top != decor && top.getWidth() > 0) {
                canvas.translate((decor.getWidth() - top.getWidth()) / 2f, (decor.getHeight() - top.getHeight()) / 2f);
                top.draw(canvas);
            }
            File file = new File("target/device/screen-" + (++shots) + ".png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return file.getPath();
        } catch (RuntimeException | IOException e) {
            return "(none: " + e + ")";
        }
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static Duration parseDuration(String text) {
        long amount = Long.parseLong(text.replaceAll("[a-z]+$", ""));
        if (text.endsWith("ms")) {
            return Duration.ofMillis(amount);
        } else if (text.endsWith("h")) {
            return Duration.ofHours(amount);
        } else if (text.endsWith("m")) {
            return Duration.ofMinutes(amount);
        }
        return Duration.ofSeconds(amount);
    }
}
