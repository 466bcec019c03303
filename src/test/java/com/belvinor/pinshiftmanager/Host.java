package com.belvinor.pinshiftmanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.belvinor.pinshiftmanager.networking.VolleyController;
import com.evrencoskun.tableview.TableView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The app's host, as a device would be: starts the server stand-in, resolves the launcher activity
 * from the manifest, starts it, runs the main looper while the app works, follows each activity the
 * app starts, applies a user's actions and describes the screen. Start and the tests drive it from
 * inside a Robolectric test.
 */
public class Host {
    /** The access point the device is connected to. */
    public static final String BSSID = "3c:84:6a:12:34:56";
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private String lastToast;
    /** Intents for other apps (the store, a browser, the camera, the share sheet), newest last. */
    public final List<Intent> outside = new ArrayList<>();
    private int outsideShown;

    /**
     * Starts the app from its launcher activity, as a user does, on a device with Bluetooth on and
     * a Wi-Fi connection; the push service first hands the app's messaging service its token.
     */
    public Host launch() throws Exception {
        server.Server.start();
        // As on a device, the public folders (Downloads ...) are in the external storage (Robolectric keeps them apart).
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        WifiInfo connection = ShadowWifiInfo.newInstance();
        shadowOf(connection).setBSSID(BSSID);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(connection);
        Intent messaging = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        String service = app.getPackageManager().resolveService(messaging, 0).serviceInfo.name;
        ((FirebaseMessagingService) Robolectric.buildService(Class.forName(service).asSubclass(Service.class)).create().get())
                .onNewToken(FirebaseMessaging.getInstance().getToken().getResult());
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        start(main.setClassName(app, launcher.activityInfo.name));
        settle();
        return this;
    }

    /** Applies actions (';' between them) in order, each as a user would, and lets the app work after each. */
    public Host act(String actions) throws Exception {
        for (String action : actions.split(";")) {
            if (action.isBlank()) continue;
            apply(action.trim());
            settle();
        }
        return this;
    }

    /** Starts an activity, or hands the intent to a running one as a device does for CLEAR_TOP and SINGLE_TOP. */
    private void start(Intent intent) throws ClassNotFoundException {
        if (intent.getComponent() == null && MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
            takePicture(intent);
            return;
        }
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            answerPermissions(intent);
            return;
        }
        if (intent.getComponent() == null) {
            outside.add(intent);
            return;
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) while (!stack.isEmpty()) finishTop();
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().getClass() == type && (intent.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)) != 0
                    && ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || i == stack.size() - 1)) {
                while (stack.size() > i + 1) finishTop();
                stack.get(i).newIntent(intent);
                return;
            }
        }
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
        ActivityController<? extends Activity> next = Robolectric.buildActivity(type, intent);
        shadowOf(next.get()).setIsTaskRoot(stack.isEmpty()); // Robolectric makes every activity a task root
        stack.add(next.setup());
    }

    /** The camera app: returns a small picture in the "data" extra, as ACTION_IMAGE_CAPTURE without EXTRA_OUTPUT does. */
    private void takePicture(Intent capture) {
        Bitmap picture = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(200, 120, 60));
        shadowOf(top()).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", picture));
    }

    /**
     * The system's permission dialog: the user allows what the app asks for.
     */
    private void answerPermissions(Intent request) {
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        shadowOf(top().getApplication()).grantPermissions(names);
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) results[i] = top().checkSelfPermission(names[i]);
        shadowOf(top()).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    private void finishTop() {
        ActivityController<? extends Activity> top = stack.remove(stack.size() - 1);
        top.get().finish();
        top.pause().stop().destroy();
    }

    /**
     * Runs the main looper, 50 ms of app time at a step, until the app is quiet: no request of the
     * app's Volley queue in flight, no task due on the main looper within 3 s of app time, and no
     * activity started or finished, for three steps in a row (20 s of real time at the most).
     */
    public void settle() throws Exception {
        long giveUp = System.currentTimeMillis() + 20000;
        int quietSteps = 0;
        while (quietSteps < 3 && System.currentTimeMillis() < giveUp) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
            Intent next;
            boolean changed = false;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                start(next);
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    ActivityController<? extends Activity> done = stack.remove(i);
                    done.pause().stop().destroy();
                    if (i == stack.size() && i > 0) stack.get(i - 1).restart().resume();
                    if (i == 0 && !stack.isEmpty()) shadowOf(stack.get(0).get()).setIsTaskRoot(true);
                    changed = true;
                }
            }
            long nextTask = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
            boolean looperQuiet = nextTask == 0 || nextTask - SystemClock.uptimeMillis() > 3000;
            quietSteps = changed || !looperQuiet || requestsInFlight() > 0 ? 0 : quietSteps + 1;
        }
    }

    /** Requests the app's Volley queue holds until their answer is delivered (Volley offers no getter). */
    private static int requestsInFlight() throws ReflectiveOperationException {
        Field instance = VolleyController.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object controller = instance.get(null);
        if (controller == null) return 0;
        Field queue = VolleyController.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
        current.setAccessible(true);
        Set<?> requests = (Set<?>) current.get(queue.get(controller));
        synchronized (requests) {
            return requests.size();
        }
    }

    private void apply(String action) {
        String verb = action.contains(":") ? action.substring(0, action.indexOf(':')) : action;
        String arg = action.substring(verb.length()).replaceFirst("^:", "");
        Dialog dialog = topDialog();
        Activity activity = top();
        switch (verb) {
            case "type":
                String[] pair = arg.split("=", 2);
                ((EditText) find(dialog, activity, pair[0])).setText(pair[1]);
                break;
            case "tap":
                click(find(dialog, activity, arg));
                break;
            case "row":
                View row = find(dialog, activity, arg);
                while (row.getParent() instanceof View && !(row.getParent() instanceof RecyclerView || row.getParent() instanceof AdapterView)) row = (View) row.getParent();
                if (row.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) row.getParent();
                    int position = list.getPositionForView(row);
                    list.performItemClick(row, position, list.getItemIdAtPosition(position));
                } else click(row);
                break;
            case "hold":
                View held = find(dialog, activity, arg);
                while (!held.isLongClickable() && held.getParent() instanceof View) held = (View) held.getParent();
                held.performLongClick();
                break;
            case "cell":
                cell(activity, arg).performClick();
                break;
            case "holdcell":
                cell(activity, arg).performLongClick();
                break;
            case "enter":
                View field = find(dialog, activity, arg);
                field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
                break;
            case "drag":
                String[] by = arg.split("=", 2);
                drag(find(dialog, activity, by[0]), by[1].split(","));
                break;
            case "back":
                if (dialog != null) dialog.onBackPressed();
                else activity.onBackPressed();
                break;
            default:
                throw new IllegalArgumentException("unknown action " + action);
        }
    }

    private void click(View view) {
        View target = view;
        while (!target.isClickable() && target.getParent() instanceof View) target = (View) target.getParent();
        (target.isClickable() ? target : view).performClick();
    }

    /**
     * A finger put on the middle of the view, moved by DX,DY dp in ten steps and lifted, with the
     * frames a device draws meanwhile and for a second after (each a computeScroll pass, which moves
     * scrollers and pull layouts; the host draws nothing otherwise). The touches go to the window
     * at the view's place, so the views around it (a list, a pull layout) see them as on a device.
     */
    private void drag(View view, String[] by) {
        View window = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float density = view.getResources().getDisplayMetrics().density, x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        float dx = Float.parseFloat(by[0]) * density, dy = Float.parseFloat(by[1]) * density;
        frames(view, 1);
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            frames(view, 1);
            window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * step / 10, y + dy * step / 10, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        frames(view, 60);
    }

    private static void frames(View view, int count) {
        for (int i = 0; i < count; i++) {
            computeScroll(view.getRootView());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private static void computeScroll(View view) {
        view.computeScroll();
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) computeScroll(((ViewGroup) view).getChildAt(i));
    }

    /** The cell "ROW,COLUMN" (from 0) of the table on the screen. */
    private View cell(Activity activity, String rowColumn) {
        String[] at = rowColumn.split(",");
        TableView table = find(activity.getWindow().getDecorView(), TableView.class);
        ViewGroup line = (ViewGroup) table.getCellLayoutManager().findViewByPosition(Integer.parseInt(at[0].trim()));
        return line.getChildAt(Integer.parseInt(at[1].trim()) + 1);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * A view by its id name (ID#N: the Nth shown view with that id, from 0, as in a list's rows) or
     * its text, in the open dialog first, then on the screen.
     */
    private View find(Dialog dialog, Activity activity, String key) {
        String name = key.matches("\\w+#\\d+") ? key.substring(0, key.indexOf('#')) : key;
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        for (View root : roots(dialog, activity)) {
            View found = id == 0 ? null : name.equals(key) ? root.findViewById(id) : withId(root, id, new ArrayList<>(), Integer.parseInt(key.substring(name.length() + 1)));
            if (found == null) found = findText(root, key);
            if (found != null) return found;
        }
        throw new IllegalArgumentException("no view '" + key + "' on " + activity.getClass().getSimpleName());
    }

    private View withId(View view, int id, List<View> found, int nth) {
        if (!view.isShown()) return null;
        if (view.getId() == id && found.add(view) && found.size() > nth) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View at = withId(((ViewGroup) view).getChildAt(i), id, found, nth);
                if (at != null) return at;
            }
        }
        return null;
    }

    private View findText(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private List<View> roots(Dialog dialog, Activity activity) {
        List<View> roots = new ArrayList<>();
        if (dialog != null) roots.add(dialog.getWindow().getDecorView());
        roots.add(activity.getWindow().getDecorView());
        return roots;
    }

    public Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** The newest dialog showing over the top screen (a dialog of a screen below it is hidden). */
    public Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context context = shown.get(i).getContext();
            while (context instanceof ContextWrapper && !(context instanceof Activity)) context = ((ContextWrapper) context).getBaseContext();
            if (shown.get(i).isShowing() && (!(context instanceof Activity) || context == top())) return shown.get(i);
        }
        return null;
    }

    /** The screen as a user sees it: activity, title, visible texts with their id names, open dialog, new toast. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        if (stack.isEmpty()) return "the app has closed\n";
        Activity activity = top();
        out.append(activity.getClass().getSimpleName()).append(" \"").append(activity.getTitle()).append("\"\n");
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null
                && ((AppCompatActivity) activity).getSupportActionBar().getCustomView() == null)
            out.append("  action bar: ").append(((AppCompatActivity) activity).getSupportActionBar().getTitle()).append('\n');
        describe(activity.getWindow().getDecorView(), out, "  ");
        Dialog dialog = topDialog();
        if (dialog != null) {
            out.append("  open dialog:\n");
            describe(dialog.getWindow().getDecorView(), out, "    ");
        }
        for (; outsideShown < outside.size(); outsideShown++) out.append("  opened outside the app: ").append(outside.get(outsideShown).toUri(0)).append('\n');
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) out.append("  toast: ").append(toast).append('\n');
        lastToast = toast;
        return out.toString();
    }

    private void describe(View view, StringBuilder out, String indent) {
        if (!view.isShown()) return;
        String id = view.getId() != View.NO_ID && view.getId() > 0x7f000000 ? view.getResources().getResourceEntryName(view.getId()) : null;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(indent).append(id != null ? "[" + id + "] " : "").append(((TextView) view).getText().toString().replace('\n', ' ')).append('\n');
        } else if (id != null && view.isClickable()) {
            out.append(indent).append("[").append(id).append("] (").append(view.getClass().getSimpleName()).append(")\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) describe(((ViewGroup) view).getChildAt(i), out, indent);
        }
    }
}
