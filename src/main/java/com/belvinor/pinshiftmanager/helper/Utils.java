/*
 * Static helpers shared across the app's screens: drawable tinting, timed QMUI tip dialogs,
 * code-to-text lookup, number, date and colour formatting, reflection-based JSON building, and
 * login state kept in SharedPreferences. setupUtil must run before the focus listener or
 * removeAllPrefs is used, because both read the stored mApplicationContext. Two preference stores
 * are in play: the named file behind readSharedSetting and saveSharedSetting, and the default
 * preferences behind the prefs_ keys, the current user and logout. forceLogout calls
 * logoutPrefsChange, which calls removeAllPrefs, and then restarts the app at OnBoardActivity.
 */
package com.belvinor.pinshiftmanager.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.belvinor.pinshiftmanager.R;
import com.belvinor.pinshiftmanager.activity.BaseActivity;
import com.belvinor.pinshiftmanager.activity.OnBoardActivity;
import com.belvinor.pinshiftmanager.model.QuickSetUpEmployee;
import com.belvinor.pinshiftmanager.model.QuicksetupDataWrapper;
import com.belvinor.pinshiftmanager.model.Roster;
import com.belvinor.pinshiftmanager.model.RosterType;
import com.belvinor.pinshiftmanager.model.Shift;
import com.belvinor.pinshiftmanager.model.Store;
import com.belvinor.pinshiftmanager.model.TeamRosterSearchParams;
import com.belvinor.pinshiftmanager.model.User;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.format.DateTimeFormatter;

public class Utils {

    /**
     * Name of the private preferences file used only by readSharedSetting and saveSharedSetting;
     * removeAllPrefs clears the default preferences, so values stored here survive a logout.
     */
    private static final String PREFERENCES_FILE = "materialsample_settings";
    /**
     * Set only by setupUtil; stays null until then, and the focus listener and removeAllPrefs
     * depend on it.
     */
    private static Context mApplicationContext;

    /**
     * Must be called before editTextFocusChangeListener or removeAllPrefs; without it the listener
     * does nothing and removeAllPrefs has no context.
     */
    public static void setupUtil(Context context) {
        mApplicationContext = context;

    }

    /**
     * Wraps the drawable so tinting works through the compat path; SRC_IN keeps the drawable's own
     * alpha shape and replaces every visible pixel's colour with the tint.
     */
    public static Drawable tintMyDrawable(Drawable drawable, int color) {
        Drawable wrapDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrapDrawable, color);
        DrawableCompat.setTintMode(wrapDrawable, PorterDuff.Mode.SRC_IN);
        return wrapDrawable;
    }

    // show failure dialog with message and dismiss after milisecond
    public static void showFailDialog(BaseActivity activity, String string, int millisecond){
        QMUITipDialog tipDialog = new QMUITipDialog.Builder(activity)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                .setTipWord(string)
                .create();
        tipDialog.show();

        // The dismiss is posted to the main looper, so it runs on the UI thread whichever thread
        // the delay started from.
        new Handler(Looper.getMainLooper()).postDelayed(tipDialog::dismiss, millisecond);
    }

    /**
     * Reads from the named file, not the default preferences; defaultValue is returned when the
     * key has never been saved.
     */
    public static String readSharedSetting(Context ctx, String settingName, String defaultValue) {


        SharedPreferences sharedPref = ctx.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        return sharedPref.getString(settingName, defaultValue);
    }

    public static void saveSharedSetting(Context ctx, String settingName, String settingValue) {
        SharedPreferences sharedPref = ctx.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(settingName, settingValue);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after this call already sees the new value.
        editor.apply();
    }

    public static boolean isEmailValid(String email) {
        String regExn = "^[\\w.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";

        Pattern pattern = Pattern.compile(regExn, Pattern .CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);

        return(matcher.matches());
    }

    /**
     * True only when the key exists and holds a value other than JSON null.
     */
    public static boolean checkJsonNotNull(JSONObject jsonObject, String fieldName){
        if (!jsonObject.has(fieldName)) {
            return false;
        }
        else if (jsonObject.isNull(fieldName)) {
            return false;
        }
        return true;
    }

    /**
     * Resolves a code in three steps: a fixed table of leave codes, then a string resource whose
     * name is the code, then a title-cased form of the code itself; null or empty gives "".
     */
    public static String codeStringToReadString(Context context, String code){
        if (code == null || code.length() <= 0) {
            return "";
        }
        // leave type, time off type
        List<String> codeList = new ArrayList<>(
                Arrays.asList( "fd", "am", "pm", "before", "after", "time_off")
        );
        // codeList and resourceTextList are matched by index, so an entry added to one must go at
        // the same position in the other.
        if (codeList.contains(code)){
            List<Integer> resourceTextList = new ArrayList<>(
                    Arrays.asList(
                            R.string.full_day,
                            R.string.am,
                            R.string.pm,
                            R.string.before_shift,
                            R.string.after_shift,
                            R.string.type_time_off
                    )
            );
            int resourceCodeIdx = codeList.indexOf(code);
            return context.getResources().getString(resourceTextList.get(resourceCodeIdx));
        }
        else {
            String stringFromCode = codeStringToResourcesString(context, code);
            // Falls back to formatting when no resource has that name or the resource text is
            // empty.
            if (stringFromCode == null || stringFromCode.length() == 0) {
                // Traced for "late_n_early": underscores become spaces ("late n early"), " n "
                // becomes " & " ("late & early"), and the next line gives "Late & early".
                String stringCapitalized = code.replace("_", " ").replace(" n ", " & ");
                stringCapitalized = stringCapitalized.toUpperCase().charAt(0) + stringCapitalized.toLowerCase().substring(1);
                int i = 0;
                // capitalize the first letter of every word
                while (i < stringCapitalized.length()) {
                    // After each space that is not the last character, the following character is
                    // upper-cased; "late & early" ends as "Late & Early" (upper-casing '&' leaves
                    // it unchanged).
                    if (stringCapitalized.charAt(i) == ' ' && i < stringCapitalized.length() - 1){
                        // When the character after the space is the last one, only it is appended,
                        // because substring(i + 2) would start at the end.
                        if (i < stringCapitalized.length() - 2) {
                            stringCapitalized = stringCapitalized.substring(0, i + 1)
                                    + stringCapitalized.toUpperCase().charAt(i + 1)
                                    + stringCapitalized.toLowerCase().substring(i + 2);
                        }
                        else{
                            stringCapitalized = stringCapitalized.substring(0,i + 1)
                                    + stringCapitalized.toUpperCase().charAt(i + 1);
                        }
                    }
                    i++;
                }
                return stringCapitalized;
            }
            return stringFromCode;
        }
    }

    /**
     * Looks the code up as a string resource name in the app's package; getIdentifier returns 0
     * when nothing matches, which gives "".
     */
    public static String codeStringToResourcesString(Context context, String code){
        if (code == null || code.length() <= 0) {
            return "";
        }
        int resourceID = context.getResources().getIdentifier(code, "string", context.getPackageName());
        if (resourceID != 0) {
            return context.getResources().getString(resourceID);
        }
        return  "";
    }

    /**
     * Values without a dot come back unchanged, so "100" keeps its zeros.
     */
    public static String removeTrailingZero(String s){
        if (!s.contains(".")) {
            return s;
        }
        else{
            // Strips trailing zeros, then a bare trailing dot: "12.500" gives "12.5" and "12.000"
            // gives "12.".
            return s.replaceAll("0*$","").replaceAll("\\.$","");
        }
    }

    /**
     * Reads a number field. An empty field or an unfinished entry such as "." reads as 0, as the
     * forms show a missing value.
     */
    public static double parseDoubleOrZero(String s){
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Only an exact en_US locale gets the English text; every other locale, including other
     * English ones, gets the Chinese text.
     */
    public static String localizedStringEng_Zh(Context context, String string_eng, String string_zh){

        if (context.getResources().getConfiguration().locale.equals(Locale.US)) {
            return string_eng;
        }
        else{
            return string_zh;
        }
    }

    public static String getFormattedErrorMsg(Exception e){
        return "Error (" + e.getClass() + ") : " + e.getMessage();
    }

    /**
     * Inserts a break after a break character once enough units have passed since the last break.
     * A unit is a space when the string has any space, otherwise every character; a non-null
     * breakPoints replaces the default list, and each entry is compared with one character.
     */
    public static String stringBreakLine(String string, int lineLength, String[] breakPoints, String insertString){
        List<String> breakChars = new ArrayList<>(Arrays.asList(",", ".", "，", "。"));
        StringBuilder buffer = new StringBuilder(string);
        boolean hasSpace = string.contains(" ");
        if (breakPoints != null) {
            breakChars = new ArrayList<>(Arrays.asList(breakPoints));
        }
        int idx = 0;
        int i = 0;
        while (i < buffer.length()) {
            if (!hasSpace || buffer.charAt(i) == ' ') {
                idx++;
            }
            // Traced with no spaces, lineLength 3 and "abc,defgh,ij": at the first comma idx is 4,
            // so "\n" goes after it; counting restarts at 'd' and the second comma gives
            // "abc,\ndefgh,\nij".
            if (breakChars.contains(String.valueOf(buffer.charAt(i))) && idx > lineLength) {
                // skip over the inserted text
                i++;
                if (insertString != null) {
                    buffer.insert(i, insertString);
                }
                else {
                    buffer.insert(i, "\n");
                }
                // Counting restarts after each break, so the next break needs another lineLength
                // units.
                idx = 0;
            }
            i++;
        }
        return buffer.toString();
    }

    /**
     * Fires on both gaining and losing focus and hides the soft keyboard for any view whose
     * runtime class is not exactly EditText; the check compares classes, so subclasses of EditText
     * also take the hide path.
     */
    public static final View.OnFocusChangeListener editTextFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (v.getClass() != EditText.class) {
                if (mApplicationContext == null) {
                    return;
                }
                // Uses the stored application context, so setupUtil must have run.
                InputMethodManager inputManager = (InputMethodManager) mApplicationContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    };

    /**
     * Left-pads the decimal form of number with decimalChar up to numberCount characters:
     * completeInt(2, 7, '0') gives "07", and a number already as long or longer comes back
     * unchanged.
     */
    public static String completeInt(int numberCount, int number, char decimalChar){
        int numberLength = ("" + number).length();
        int diff = numberCount - numberLength;
        StringBuilder stringBuilder = new StringBuilder();
        while (diff > 0) {
            stringBuilder.append(decimalChar);
            diff--;
        }
        stringBuilder.append(number);
        return stringBuilder.toString();
    }

    /**
     * Builds a JSONObject by reflection over every declared field; an ArrayList becomes an object
     * keyed "0", "1" and so on, with each element converted by the same method.
     */
    public static JSONObject createJSONObjectFromClass(Object object){
        JSONObject jsonObject = new JSONObject();
        if (object.getClass() == ArrayList.class) {
            Field[] f = object.getClass().getDeclaredFields();
            for (Field field1 : f) {
                field1.setAccessible(true);
            }
            for (int i = 0; i < ((ArrayList<?>) object).size(); i++) {
                try {
                    // An element whose put throws is stored as JSON null under its index and the
                    // loop goes on to the next element.
                    jsonObject.put("" + i, Utils.createJSONObjectFromClass((((ArrayList<?>) object).get(i))));
                } catch (JSONException e) {
                    try {
                        jsonObject.put("" + i, (Object) null);
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                    continue;
                }
            }
            return jsonObject;
        }

        Field[] allFields = object.getClass().getDeclaredFields();
        for (Field field : allFields) {

            field.setAccessible(true);
            try {
                String fieldName = field.getName();
                Object value = field.get(object);
                if (fieldName.equals("stores")) {
                    Log.d("hi", "high");
                }
                if (value != null) {
                    // Values of final classes such as String and the boxed numbers are stored as
                    // they are; values of any other class are converted recursively into nested
                    // JSONObjects.
                    if (!Modifier.isFinal(value.getClass().getModifiers())) {
                        value = Utils.createJSONObjectFromClass(value);
                    }
                }
                else {
                    // Null fields are written as "" rather than JSON null.
                    value = "";
                }
                jsonObject.put(fieldName, value);
            } catch (IllegalAccessException | JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    /**
     * Shows the no-connection alert and returns false both when the activity reports no connection
     * and when the check itself throws; true means the check passed.
     */
    public static boolean checkInternetConnection(BaseActivity activity){
        try {
            if (!activity.isConnected()) {
                // show alert
                DialogHelper.ErrorMessageAlert(activity, null,  activity.getString(R.string.no_internet_connection));
                return false;
            }
        } catch (InterruptedException | IOException e) {
            e.printStackTrace();
            DialogHelper.ErrorMessageAlert(activity, null,  activity.getString(R.string.no_internet_connection));
            return false;
        }
        return true;
    }

    public static String getLocalizedTimesheetStatus(Context context,String status){
        if (status == null) {
            return "";
        }

        // Any status not matched below keeps this no-status text, and the default branch also logs
        // it under a tag read from a string resource.
        int resId = R.string.no_status;
        switch (status){
            case "invalid":
                resId = R.string.invalid;
                break;
            case "missing":
                resId = R.string.missing;
                break;
            case "not_started":
                resId = R.string.not_started;
                break;
            case "absent":
                resId = R.string.absent;
                break;
            case "on_time":
                resId = R.string.on_time;
                break;
            case "early_leave":
                resId = R.string.early_leave;
                break;
            case "late":
                resId = R.string.late;
                break;
            case "leave":
                resId = R.string.leave;
                break;
            case "unplanned_leave":
                resId = R.string.unplanned_leave;
                break;
            case "unplanned_shift":
                resId = R.string.unplanned_shift;
                break;
            case "late_n_early_leave":
                resId = R.string.late_n_early_leave;
                break;
            default:
                String developerName = context.getResources().getString(R.string.current_developer);
                Log.e(developerName, "new status: " + status);
        }

        return context.getResources().getString(resId);
    }

    /**
     * Expects "yyyy-MM-dd"; a null or unparsable value gives "".
     */
    public static String codeDateStringToReadDateString(Context context, String codeDate){
        if (codeDate == null) {
            return "";
        }
        Date date = null;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(codeDate);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (date == null) {
            return "";
        }

        String readDate = "";

        Locale currentLocale = context.getResources().getConfiguration().locale;

        if (currentLocale.equals(Locale.US)) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, d MMM", Locale.US);
            // For en_US the date shows as weekday, day and month abbreviation, upper-cased, with
            // no year.
            readDate = simpleDateFormat.format(date).toUpperCase();
        }
        else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("M月d日(E)", Locale.TAIWAN);
            readDate = simpleDateFormat.format(date);
            // Removes the first character after "(", shortening the weekday name that the Taiwan
            // locale produces inside the parentheses.
            readDate = readDate.substring(0, readDate.indexOf("(") + 1) + readDate.substring(readDate.indexOf("(")+2);
        }

        return readDate;
    }
    /**
     * Writes the same "yyyy-MM-dd" form that codeDateStringToReadDateString parses.
     */
    public static String localDateToString(LocalDate localDate){
        return localDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
    }

    /**
     * Uses 24-hour time, so 9:05 pm is written "21:05".
     */
    public static String localTimeToString(LocalTime localTime){
        return localTime.format(DateTimeFormatter.ofPattern("HH:mm"));
    }

    public static String localDateTimeToString(LocalDateTime localTime){
        return localTime.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }

    /**
     * y is the weighted brightness of the colour, from 0 to 255; at 196 or more the colour counts
     * as light. Pure yellow gives 225.93, so black text; pure red gives 76.245, so white text.
     */
    public static int getContrastColor(int color, boolean simpleMethod) {
        double y = (299 * Color.red(color) + 587 * Color.green(color) + 114 * Color.blue(color)) / 1000.0;
        if (simpleMethod) {
            return (y >= 196) ? Color.BLACK : Color.WHITE;
        }
        // The blend keeps some hue: light colours move 30% toward black, dark ones 80% toward
        // white.
        return y >= 196 ? ColorUtils.blendARGB(color, Color.BLACK, 0.3f) : ColorUtils.blendARGB(color, Color.WHITE, 0.8f);

    }

    /**
     * Inverts each RGB channel and forces full opacity: 0x336699 becomes 0xCC9966.
     */
    public static int getContrastColor(int colorToInvert) {
        return Color.argb(255, 255 - Color.red(colorToInvert), 255 - Color.green(colorToInvert), 255 - Color.blue(colorToInvert));
    }


    /**
     * Pads each channel to two lower-case hex digits and drops alpha: a red channel of 5 becomes
     * "05", so the result is always "#" plus six digits.
     */
    public static String getColorHexString(int color) {
        return "#" + String.format("%2s", Integer.toHexString(Color.red(color))).replace(' ', '0') + String.format("%2s", Integer.toHexString(Color.green(color))).replace(' ', '0') + String.format("%2s", Integer.toHexString(Color.blue(color))).replace(' ', '0');
    }

    /**
     * Reads the JSON written by setCurrentUser; when the key is absent getString returns null, and
     * Gson's fromJson returns null for null input.
     */
    public static User getCurrentUser(Context context){
        // Parsing uses a new plain Gson, not the shared gson with its registered adapters.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String currentUserJson = sharedPreferences.getString(prefs_user, null);

        Gson gson = new Gson();
        return gson.fromJson(currentUserJson, User.class);
    }

    public static void setCurrentUser(Context context, User currentUser){
        // Written with the shared gson, so the registered serializers apply to nested model types.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(prefs_user, Utils.gson.toJson(currentUser)).apply();
    }

    public static final String prefs_logged_in = "loggedIn";
    public static final String prefs_access_token = "access_token";
    public static final String prefs_user = "user";
    public static final String prefs_email_verified = "isEmailVerified";
    public static final String prefs_isAd = "isAd";
    public static final String prefs_end_date = "current_end_date";
    public static final String prefs_start_date = "current_start_date";
    public static final String prefs_time_range = "timeRange";
    public static final String prefs_token = "token";
    public static final String prefs_quick_tutor = "hasQuickTutor";
    public static final String prefs_quick_start = "isQuickStarted";
    public static final String prefs_is_enterprise = "isEnterPrise";
    public static final String prefs_is_direct_confirm_mode = "isDirectConfirmMode";

    public static final String prefs_mobile_manager_employee_search = "mobile-manager-employee-search";
    public static final String prefs_mobile_manager_employee_create = "mobile-manager-employee-create";
    public static final String prefs_mobile_manager_employee_edit = "mobile-manager-employee-edit";
    public static final String prefs_mobile_manager_leave_search = "mobile-manager-leave-search";
    public static final String prefs_mobile_manager_leave_approve = "mobile-manager-leave-approve";
    public static final String prefs_mobile_manager_leave_reject = "mobile-manager-leave-reject";
    public static final String prefs_mobile_manager_leave_cancel = "mobile-manager-leave-cancel";
    public static final String prefs_mobile_manager_timesheet_view = "mobile-manager-timesheet-view";
    public static final String prefs_mobile_manager_timesheet_create = "mobile-manager-timesheet-create";
    public static final String prefs_mobile_manager_timesheet_edit = "mobile-manager-timesheet-edit";
    public static final String prefs_mobile_manager_attendance_kiosk = "mobile-manager-attendance-kiosk";
    public static final String prefs_mobile_manager_roster_view = "mobile-manager-roster-view";
    public static final String prefs_mobile_manager_roster_edit = "mobile-manager-roster-edit";
    public static final String prefs_mobile_manager_roster_shift_edit = "mobile-manager-roster-shift-edit";
    /**
     * Groups the fourteen permission keys declared above into one list.
     */
    public static final ArrayList<String> prefs_permissions = new ArrayList<>(
            Arrays.asList(
                    prefs_mobile_manager_employee_search,
                    prefs_mobile_manager_employee_create,
                    prefs_mobile_manager_employee_edit,
                    prefs_mobile_manager_leave_search,
                    prefs_mobile_manager_leave_approve,
                    prefs_mobile_manager_leave_reject,
                    prefs_mobile_manager_leave_cancel,
                    prefs_mobile_manager_timesheet_view,
                    prefs_mobile_manager_timesheet_create,
                    prefs_mobile_manager_timesheet_edit,
                    prefs_mobile_manager_attendance_kiosk,
                    prefs_mobile_manager_roster_view,
                    prefs_mobile_manager_roster_edit,
                    prefs_mobile_manager_roster_shift_edit
            )
    );

    /**
     * Registers custom serializers for seven model types and pretty-prints its output;
     * setCurrentUser writes with it.
     */
    public static Gson gson = new GsonBuilder()
            .registerTypeAdapter(RosterType.class, new RosterType.Serializer())
            .registerTypeAdapter(Shift.class, new Shift.Serializer())
            .registerTypeAdapter(QuickSetUpEmployee.class, new QuickSetUpEmployee.Serializer())
            .registerTypeAdapter(QuicksetupDataWrapper.class, new QuicksetupDataWrapper.Serializer())
            .registerTypeAdapter(Store.class, new Store.Serializer())
            .registerTypeAdapter(TeamRosterSearchParams.class, new TeamRosterSearchParams.Serializer())
            .registerTypeAdapter(Roster.class, new Roster.Serializer())
            .setPrettyPrinting()
            .create();

    public static int getRandomColor(){
        Random random = new Random();
        // nextInt(256) gives 0 to 255 per channel, and alpha is fixed at 255, so the colour is
        // always opaque.
        return Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256));
    }

    public static void removeAllPrefs(){
        // Reads mApplicationContext, so setupUtil must have run first.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Utils.mApplicationContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        ArrayList<String> keepKeys = new ArrayList<>(
                Arrays.asList(
                        Utils.prefs_token,
                        Utils.prefs_quick_tutor
                )
        );

        // Deletes every key in the default preferences except prefs_token and prefs_quick_tutor.
        for (String key: sharedPreferences.getAll().keySet()) {
            if (!keepKeys.contains(key)) {
                editor.remove(key);
            }
        }

        editor.apply();
    }

    public static void logoutPrefsChange(Context context){

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // These values go into the in-memory preferences at once, so the removeAllPrefs call below
        // sees their keys and, apart from the two kept keys, removes them as well.
        editor.putBoolean(prefs_logged_in, false);
        editor.putString(prefs_access_token, null);
        editor.putString(prefs_user, null);
        editor.putBoolean(prefs_email_verified, false);
        editor.putBoolean(prefs_quick_start, false);
        editor.putBoolean(prefs_isAd, true);
        editor.apply();

        Utils.removeAllPrefs();
    }

    public static void forceLogout(AppCompatActivity activity){
        // The preferences are cleared before the new task starts.
        Utils.logoutPrefsChange(activity.getApplicationContext());
        // CLEAR_TASK with NEW_TASK starts OnBoardActivity as the root of a fresh task, and
        // finishAffinity then closes the remaining activities of this one.
        Intent bootstrapIntent = new Intent(activity, OnBoardActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(bootstrapIntent);
        activity.finishAffinity();
    }


    /**
     * No dismiss is scheduled, so the caller must keep the returned dialog and dismiss it.
     */
    public static QMUITipDialog showLoadingDialog(Activity activity) {
        QMUITipDialog tipDialog = new QMUITipDialog.Builder(activity)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(activity.getResources().getString(R.string.loading))
                .create();
        tipDialog.show();

        return tipDialog;
    }

    /**
     * Same timed tip as showFailDialog but without an icon.
     */
    public static void showTextDialog(Activity activity, String string, int millisecond) {
        QMUITipDialog tipDialog = new QMUITipDialog.Builder(activity)
                .setTipWord(string)
                .create();
        tipDialog.show();

        dismissDialogAfter(tipDialog, millisecond);
    }

    /**
     * The dismiss runs on the main thread after the given delay, whichever thread calls this.
     */
    public static void dismissDialogAfter(QMUITipDialog dialog, int millisecond){
        new Handler(Looper.getMainLooper()).postDelayed(dialog::dismiss, millisecond);
    }


}
