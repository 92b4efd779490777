/*
 * Reads this app's own manifest meta-data and version name, clears the content of views, and
 * reports exceptions as toasts. Each meta-data getter looks up this package's ApplicationInfo with
 * GET_META_DATA, reads one key and catches any exception, so the caller gets a default value
 * instead of a throw. The view-clearing helpers either act on a single view or walk a ViewGroup
 * tree recursively, clearing each child of the selected kinds.
 */
package my.com.quavero.moneyxpress.android.ui.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rensano.android.common.util.Util;

public class Common {

    /**
     * Returns the .APP_ID meta-data value as text, or the initial empty string if the package
     * lookup or meta-data access throws. If the key is absent, get returns null and String.valueOf
     * turns that into the text null.
     */
    public static String getAppId(Context ctx) {
        String retVal = "";

        try {

            ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            retVal = String.valueOf(ai.metaData.get(".APP_ID"));

        } catch (Exception e) {

        }

        return retVal;
    }

    public static boolean isAppV2uAndroid(Context ctx) {
        // The comparison ignores case, so an APP_ID of v2u.android also matches, and a failed
        // lookup simply gives false.
        return Common.getAppId(ctx).equalsIgnoreCase("V2u.Android");
    }

    public static boolean isAppMoneyXpressAndroid(Context ctx) {
        return Common.getAppId(ctx).equalsIgnoreCase("MoneyXpress.Android");
    }

    public static String getAppVersionName(Context ctx) {
        String retVal = "";

        try {

            retVal = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;

        } catch (Exception e) {

        }

        return retVal;
    }

    public static String getCarserWsVersion(Context ctx) {
        String retVal = "";

        try {

            ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            retVal = String.valueOf(ai.metaData.get(".CARSERWS_VERSION"));

        } catch (Exception e) {

        }

        return retVal;
    }

    public static String getVisa2uMobileDbName(Context ctx) {
        String retVal = "";

        try {

            ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            retVal = String.valueOf(ai.metaData.get(".VISA2U_MOBILE_DB_NAME"));

        } catch (Exception e) {

        }

        return retVal;
    }

    public static int getVisa2uMobileDbVersion(Context ctx) {
        int retVal = 0;

        try {

            ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            // The value is turned into text and then parsed. A missing key gives the text null,
            // parseInt throws NumberFormatException, and the catch leaves the result at 0, as it
            // does for any non-numeric value.
            retVal = Integer.parseInt(String.valueOf(ai.metaData.get(".VISA2U_MOBILE_DB_VERSION")));

        } catch (Exception e) {

        }

        return retVal;
    }

    // clear EditText
    public static void clearEditText(EditText editText) {
        editText.setText("");
    }

    // clear TextView
    public static void clearTextView(TextView textView) {
        textView.setText("");
    }

    // clear ImageView
    public static void clearImageView(ImageView imageView) {
        // Sets the transparent system colour as the image, so the view keeps its place in the
        // layout but draws nothing.
        imageView.setImageResource(android.R.color.transparent);
    }

    // clear ListView
    public static void clearListView(ListView listView) {
        listView.setAdapter(null);
    }

    // clear common View
    public static void clearViewGroup(ViewGroup viewGroup) {
        // Clears all four kinds of view in the whole subtree.
        Common.clearViewGroup(viewGroup, true, true, true, true);
    }

    // clear common View
    public static void clearViewGroup(ViewGroup viewGroup, Boolean clearEditText, Boolean clearTextView, Boolean clearImageView, Boolean clearListView) {

        // The walk is skipped when every flag is false. The flags are boxed Booleans, so a null
        // flag throws NullPointerException when it is unboxed.
        if (clearEditText || clearTextView || clearImageView || clearListView) {

            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++)
            {
                View view = viewGroup.getChildAt(i);

                if (clearEditText && view instanceof EditText)
                    ((EditText)view).setText("");

                // EditText is a subclass of TextView, so with only clearTextView set, EditText
                // fields are cleared too, and with both flags set an EditText is cleared by both
                // checks.
                if (clearTextView && view instanceof TextView)
                    ((TextView)view).setText("");

                if (clearImageView && view instanceof ImageView)
                    ((ImageView)view).setImageResource(android.R.color.transparent);

                if (clearListView && view instanceof ListView)
                    ((ListView)view).setAdapter(null);

                // Recurses with the same flags into any child container that has children, so
                // nested layouts at any depth are cleared. A ListView is itself a ViewGroup and is
                // descended into as well when it has child views.
                if (view instanceof ViewGroup && ((ViewGroup)view).getChildCount() > 0)
                    Common.clearViewGroup(((ViewGroup)view), clearEditText, clearTextView, clearImageView, clearListView);
            }

        }

    }

    // handle exception
    public static void handleException(Context context, Exception ex) {

        String exMsg = ex.getMessage();

        // When the message is null or empty, the toast shows toString instead, which for a
        // standard Throwable gives at least the class name.
        if (Util.StringIsNullOrEmpty(exMsg))
            exMsg = ex.toString();

        Toast.makeText(context, exMsg, Toast.LENGTH_LONG).show();

    }

}
