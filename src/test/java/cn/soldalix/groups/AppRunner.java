package cn.soldalix.groups;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.soldalix.groups.ui.Main;
import server.PlatformServer;

/**
 * Runs the app as Android would, under Robolectric: the Application (Robolectric creates it from the
 * manifest), then the manifest's launcher activity, then each activity the one in front starts. The
 * main looper is run while the app's requests go to the platform server stand-in.
 */
public final class AppRunner {

    private final Application app = RuntimeEnvironment.getApplication();
    private Activity front;
    /** The activities started, the front one first. */
    private final java.util.ArrayDeque<Activity> stack = new java.util.ArrayDeque<>();
    /**
     * The request code each activity was started for a result with (Robolectric keeps one code per intent filter,
     * so two screens of the same activity class waiting at once would otherwise get each other's code).
     */
    private final java.util.Map<Activity, Integer> requestCodes = new java.util.HashMap<>();
    /** Each started activity's controller, which destroys it once it has finished and left the front, as Android does. */
    private final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<? extends Activity>> controllers = new java.util.HashMap<>();

    private static PlatformServer server;

    /**
     * A late query of the last test's app, made after Robolectric had let go of that test's application, leaves
     * the provider it made without a context (Robolectric attaches it to the application of that moment): it gets
     * this test's application before the app starts.
     */
    public AppRunner() {
        try {
            for (android.content.pm.ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
                    android.content.pm.PackageManager.GET_PROVIDERS).providers) {
                android.content.ContentProvider provider = org.robolectric.shadows.ShadowContentResolver.getProvider(
                        android.net.Uri.parse("content://" + info.authority.split(";")[0]));
                if (provider != null && provider.getContext() == null) {
                    provider.attachInfo(app, info);
                }
            }
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts the platform server stand-in once for all tests (the app's logic singletons keep the base
     * url they were made with) and points the app at it.
     */
    public static synchronized void startServer() throws IOException {
        if (server == null) {
            server = PlatformServer.start(0);
            System.setProperty(PlatformServer.BASE_URL_PROPERTY, server.url());
        }
    }

    /**
     * A test class's {@code @Rule}: each test ends with the app at rest. The main looper runs until the stand-in has
     * answered every request for a while, then every window comes off the window manager, so that no late answer
     * lays out this test's screens while Robolectric sets up the next test (it has no ActivityThread then).
     */
    public static TestRule atRest() {
        return (base, description) -> new Statement() {
            @Override
            public void evaluate() throws Throwable {
                try {
                    base.evaluate();
                } catch (Throwable failed) {
                    try {
                        rest();
                    } catch (RuntimeException e) {
                        failed.addSuppressed(e);
                    }
                    throw failed;
                }
                rest();
            }
        };
    }

    private static void rest() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 300) {
            shadowOf(Looper.getMainLooper()).idle();
            if (server != null && !server.quiet()) {
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(20);
        }
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
        for (View view : new java.util.ArrayList<>(windows.getWindowViews())) {
            windows.removeView(view, true);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the launcher activity of the manifest and returns it. */
    public Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("no launcher activity in the manifest");
        }
        main.setClassName(app, found.get(0).activityInfo.name);
        start(main);
        return front;
    }

    /**
     * The start as a new user's: the launcher's login form (skipped while a login is kept: the launcher then goes
     * home by itself), then the home with its messages.
     */
    public AppRunner logInToTheHome() {
        launch();
        if (!front.isFinishing()) {
            type(R.id.account_name_layout, "13800000001");
            type(R.id.password_layout, "123456");
            click(R.id.login);
        }
        // the home's list holds the group's cards from the server (开学通知 is laid out only while few messages are newer)
        run(30000, () -> front instanceof cn.soldalix.groups.ui.Main && homeCards() > 0);
        if (!(front instanceof cn.soldalix.groups.ui.Main)) {
            throw new AssertionError(viewTree());
        }
        // the reply's cards are stored one by one and the list may show the first few: wait until a second adds none
        for (int cards = -1; cards != homeCards(); ) {
            cards = homeCards();
            run(1000, null);
        }
        return this;
    }

    private int homeCards() {
        android.widget.ListView list = find(find(front.getWindow().getDecorView(), cn.soldalix.groups.ui.view.MGSwipeRefreshListView.class),
                android.widget.ListView.class);
        return list == null ? 0 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private void start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            org.robolectric.shadows.ShadowActivity.IntentForResult forResult = front == null ? null
                    : shadowOf(front).peekNextStartedActivityForResult();
            boolean forThis = forResult != null && (forResult.intent == intent || (forResult.intent.filterEquals(intent)
                    && String.valueOf(forResult.intent.getExtras()).equals(String.valueOf(intent.getExtras()))));
            if (forThis) {
                shadowOf(front).getNextStartedActivityForResult();
            }
            org.robolectric.android.controller.ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            front = controller.get();
            controllers.put(front, controller);
            stack.push(front);
            if (forThis) {
                requestCodes.put(front, forResult.requestCode);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The front activity has finished: its result goes to the live one under it, which comes to the front and is
     * resumed, as Android resumes it (a screen that learnt while under it that its group was left closes then).
     */
    private void back() {
        Activity done = stack.pop();
        while (stack.size() > 1 && stack.peek().isFinishing()) {
            controllers.remove(stack.pop()).pause().stop().destroy();
        }
        front = stack.peek();
        controllers.get(front).pause();
        Integer requestCode = requestCodes.remove(done);
        if (requestCode != null) {
            shadowOf(front).callOnActivityResult(requestCode, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        }
        controllers.get(front).resume();
        controllers.remove(done).pause().stop().destroy();
    }

    public Activity front() {
        return front;
    }

    /** Closes the screens in front of the home (ui.Main), one after the other, as the back key does. */
    public void backHome() {
        while (!(front instanceof Main)) {
            Activity top = front;
            top.finish();
            run(10000, () -> front != top);
        }
    }

    /** Types text into the EditText inside the view with this id of the front activity. */
    public void type(int containerId, String text) {
        View container = front.findViewById(containerId);
        EditText edit = container instanceof EditText ? (EditText) container : findEdit(container);
        edit.setText(text);
    }

    private static EditText findEdit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEdit(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void click(int id) {
        front.findViewById(id).performClick();
    }

    /** Scrolls the list to the row showing text and taps the row. */
    public void tapRow(android.widget.ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            list.setSelection(i);
            run(50, null);
            View row = list.getChildAt(i - list.getFirstVisiblePosition());
            if (row != null && rowText(row).contains(text)) {
                list.performItemClick(row, i, list.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError(text + " is in no row of the list:\n" + viewTree());
    }

    private static String rowText(View view) {
        if (view instanceof TextView) {
            return String.valueOf(((TextView) view).getText());
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(rowText(((ViewGroup) view).getChildAt(i))).append('\n');
            }
        }
        return out.toString();
    }

    /**
     * Runs the main looper for up to millis, its clock moving on as the real one does, following every
     * activity the front one starts; returns
     * early once until says the app has got there.
     */
    /** Taps the view showing text in the dialog in front. */
    public void clickInDialog(String text) {
        View found = findText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        if (found == null) {
            throw new AssertionError("no " + text + " in the dialog");
        }
        found.performClick();
        run(200, null);
    }

    /**
     * Taps the control with id until a dialog comes up, as a user taps again while the form shows 正在加载… (the
     * list the dialog offers not yet come), for up to 20 s.
     */
    public void clickUntilDialog(int id) {
        Dialog before = ShadowDialog.getLatestDialog();
        boolean wasUp = before != null && before.isShowing();
        BooleanSupplier up = () -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest != null && latest.isShowing() && (latest != before || !wasUp);
        };
        for (long end = System.currentTimeMillis() + 20000; !up.getAsBoolean() && System.currentTimeMillis() < end; run(500, up)) {
            click(id);
        }
        if (!up.getAsBoolean()) {
            throw new AssertionError("no dialog from the tap:\n" + viewTree());
        }
    }

    /** The first view of type under view, or null. */
    public static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The text view under view that shows text, or null. */
    public static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public void run(long millis, java.util.function.BooleanSupplier until) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(app.getPackageName())) {
                start(next);
                continue;
            }
            if (until != null && until.getAsBoolean()) {
                return;
            }
            if (stack.size() > 1 && front.isFinishing()) {
                back();
                continue;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            // the app's clock moves on with the real one (loaders reload at most every 200 ms)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
    }

    /** The view tree of the front activity: one view a line, indented, with id and text. */
    public String viewTree() {
        StringBuilder out = new StringBuilder(front.getClass().getName()).append('\n');
        dump(front.getWindow().getDecorView(), 1, out);
        return out.toString();
    }

    private void dump(View view, int depth, StringBuilder out) {
        for (int i = 0; i < depth; i++) {
            out.append("  ");
        }
        out.append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException e) {
                out.append(" #").append(view.getId());
            }
        }
        if (view.getVisibility() != View.VISIBLE) {
            out.append(view.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                out.append(" \"").append(text).append('"');
            } else if (hint != null && hint.length() > 0) {
                out.append(" hint \"").append(hint).append('"');
            }
        }
        out.append('\n');
        if (view instanceof ViewGroup && view.getVisibility() != View.GONE) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), depth + 1, out);
            }
        }
    }

    /** Writes the front screen as dir/name.png (drawn with Robolectric's native graphics) and dir/name.txt. */
    public void writeScreen(File dir, String name) throws IOException {
        dir.mkdirs();
        View decor = front.getWindow().getDecorView();
        int width = Math.max(1, decor.getWidth());
        int height = Math.max(1, decor.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream png = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        Files.write(new File(dir, name + ".txt").toPath(), viewTree().getBytes(StandardCharsets.UTF_8));
    }
}
