/*
 * Static helpers shared across the app: files under a "SydeRo" folder in internal storage,
 * FileProvider URIs for them, dp to pixel conversion, date and hour formatting, night mode
 * detection, a typeface cache and colour luminance. All file helpers resolve their folder through
 * getAppDirectory, which creates it on demand, so clearing it is harmless for later calls. Two
 * fields hold process-wide state: the cached DPI scale and the typeface table.
 */
package com.sydero.affmlight.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.core.content.FileProvider;

import com.sydero.affmlight.framework.SydeRoApplication;
import com.sydero.affmlight.framework.Model;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Hashtable;

@SuppressWarnings("unused")
public class AppUtils {
    /**
     * Zero means not yet computed; dpToPixels fills it on first use and keeps it for the rest of
     * the process.
     */
    private static float dpiScale = 0;

    /**
     * Hashtable keyed by asset font name; loadTypeface also locks on it so a font is only created
     * once even with concurrent callers.
     */
    private static final Hashtable<String, Typeface> typefaceCache = new Hashtable<>();
    private static final String TAG = "Typefaces";

    public static void clearCacheDirectory(Context context) {
        // Deletes the app directory itself as well as its contents; getAppDirectory recreates it
        // on the next call.
        deleteRecursively(getAppDirectory(context));
    }

    /**
     * Depth-first: children are deleted before their parent, since a directory must be empty to be
     * removed.
     */
    private static void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursively(child);

        fileOrDirectory.delete();
    }

    /**
     * Copies the stream in 1024-byte chunks into a file of that name in the app directory; only
     * the output stream is closed here, so the caller still owns the input stream.
     */
    public static void writeStreamToFile(Context context, InputStream stream, String fileName) throws IOException {
        File newFile = new File(getAppDirectory(context), fileName);
        newFile.createNewFile();
        OutputStream outputStream = new FileOutputStream(newFile);
        byte[] buffer = new byte[1024];

        int read = 0;
        while ((read = stream.read(buffer)) > 0) {
            outputStream.write(buffer, 0, read);
        }
        outputStream.close();
    }

    public static Uri copyUriToCacheFile(Context context, String fileName, Uri input) {

        try {
            // The random number prefix makes the name differ between copies of files with the same
            // name.
            File output = new File(getAppDirectory(context), Model.getRandomLong() + "_" + fileName);
            InputStream is = context.getContentResolver().openInputStream(input);
            OutputStream os = new FileOutputStream(output);

            byte[] buffer = new byte[1024];
            int read = 0;
            while ((read = is.read(buffer)) > 0) {
                os.write(buffer, 0, read);
            }

            is.close();
            os.close();

            // Returns a file URI for the copy, or null when opening, reading or writing fails.
            return Uri.fromFile(output);
        } catch (IOException ex) {
            Logger.error(AppUtils.class.getCanonicalName(), ex.getMessage(), ex);
            return null;
        }
    }

    public static File createCacheFile(Context context, String filename) {
        try {
            File folder = getAppDirectory(context);
            File file = new File(folder, filename);

            // Any existing file is removed first, so callers always get a new empty file.
            if (file.exists())
                file.delete();

            if (file.createNewFile()) {
                return file;
            } else {
                // Thrown when createNewFile reports false, which is separate from the IOException
                // path that logs and returns null.
                throw new RuntimeException("Could not create new file");
            }
        } catch (IOException e) {
            Logger.error(AppUtils.class.getSimpleName(), e.getMessage(), e);
        }
        return null;
    }

    public static File getCacheFile(Context context, String filename) {
        return new File(getAppDirectory(context), filename);
    }

    public static String getFileExtension(String filename) {
        int index = filename.lastIndexOf('.');

        if (index == -1)
            return "";
        else
            return filename.substring(index + 1);
    }

    public static String getFileProviderAuthority(Context context) {
        return context.getApplicationContext().getPackageName() + ".provider";
    }

    public static Uri getFileUri(Context appContext, String fileName) {
        // Goes through createCacheFile, so any existing file with this name is deleted and the
        // returned URI points at a new empty file.
        return FileProvider.getUriForFile(appContext, getFileProviderAuthority(appContext), createCacheFile(appContext, fileName));
    }

    public static int dpToPixels(Context context, int dp) {
        if (dpiScale == 0)
            dpiScale = context.getResources().getDisplayMetrics().xdpi / (float) DisplayMetrics.DENSITY_DEFAULT;

        return Math.round(dp * dpiScale);
    }

    public static int dipToPixels(int dipValue) {
        DisplayMetrics metrics = SydeRoApplication.getContext().getResources().getDisplayMetrics();
        // Reads the current display metrics on each call; the cast truncates the fraction rather
        // than rounding.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    public static String formatCalendarDate(Calendar date, int style) {
        DateFormat dateFormatter = DateFormat.getDateInstance(style);
        // Formats in the calendar's own time zone rather than the device default.
        dateFormatter.setTimeZone(date.getTimeZone());
        return dateFormatter.format(date.getTime());
    }

    public static String formatDate(long date, int style) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date);
        return formatCalendarDate(cal, style);
    }

    public static String formatDecimalHours(double hours) {
        // Round to whole minutes so values like 1.15 are not truncated to 01:08
        int totalMinutes = (int) Math.round(hours * 60.0);
        int hoursDecimal = totalMinutes / 60;
        int minutes = totalMinutes % 60;
        return formatHoursMinutes(hoursDecimal, minutes);
    }

    public static String formatHoursMinutes(int hours, int minutes) {
        return String.format("%02d:%02d", hours, minutes);
    }

    public static double toDecimalHours(int hours, int minutes) {
        // Inverse of formatDecimalHours: 1 hour and 30 minutes gives 1.5.
        return hours + (minutes / 60.0);
    }

    public static String formatCalendarTime(Calendar time) {
        return String.format("%02d:%02d", time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
    }

    public static File getAppDirectory(Context context) {
        File dirToReturn = new File(context.getFilesDir(), "SydeRo");
        dirToReturn.mkdirs();
        return dirToReturn;
    }

    public static boolean isNightMode() {
        // Masks uiMode down to the night bits so other configuration flags don't affect the
        // comparison.
        int nightModeFlags =
                SydeRoApplication.getContext().getResources().getConfiguration().uiMode &
                        Configuration.UI_MODE_NIGHT_MASK;
        switch (nightModeFlags) {
            case Configuration.UI_MODE_NIGHT_YES:
                Logger.info(TAG, "night mode is on " + nightModeFlags);
                return true;

            case Configuration.UI_MODE_NIGHT_NO:
            case Configuration.UI_MODE_NIGHT_UNDEFINED:
                return false;

        }
        return false;
    }

    public static Typeface loadTypeface(Context context, String fontName) {
        synchronized (typefaceCache) {
            // A failed load returns null without caching, so the next call for the same font tries
            // the asset again.
            if (!typefaceCache.containsKey(fontName)) {
                try {
                    Typeface t = Typeface.createFromAsset(context.getAssets(), fontName);
                    typefaceCache.put(fontName, t);
                } catch (Exception e) {
                    Logger.info(TAG, "Could not get typeface '" + fontName + "' because " + e.getMessage());
                    return null;
                }
            }
            return typefaceCache.get(fontName);
        }
    }

    public static Typeface getIconTypeface(Context context) {
        return loadTypeface(context, "fontawesome-webfont.ttf");
    }

    public static boolean isBrighterThan(int colorRGB, int treshold) {
        return luminance(colorRGB) > treshold;
    }

    public static int luminance(int colorRGB) {
        // Weighted sum of the channels with weights adding to 1000, so results run from 0 for
        // black to 255 for white; pure red gives 299*255/1000 = 76.
        return (299 * Color.red(colorRGB) + 587 * Color.green(colorRGB) + 114 * Color.blue(colorRGB)) / 1000;
    }

    public static String getNightModeFlag() {

        return isNightMode()?"1":"0";
    }
}
