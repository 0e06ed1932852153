/*
 * Static UI helpers that turn an HTML fragment into plain text, render a timestamp as relative
 * text plus a clock time, show a long toast in the app's green and white, and start a background
 * FetchTask for one URL with a given listener.
 */
package com.peltara.fba.footaddict.util;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.peltara.fba.footaddict.adapter.NewsListAdapter;
import com.peltara.fba.footaddict.task.FetchTask;
import com.peltara.fba.rugbyaddict.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AppUtils {

    public static String formatDescription(String in) {
        // Jsoup parses the fragment and text() keeps only the visible text, so "<p>Hi
        // <b>there</b></p>" becomes "Hi there".
        return org.jsoup.Jsoup.parse(in).text();
    }

    /**
     * Returns null when parsing or formatting throws, because out is assigned only at the end of
     * the try block.
     */
    public static String formatRelativeDate(String dateString, String dateFormat) {
        String out = null;

        // The input needs a 'T' between date and time and a numeric zone offset with no colon,
        // such as +0200.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        try {
            Date dateStarts = sdf.parse(dateString);
            String[] time = NewsListAdapter.formatTime(dateStarts);
            // The first two entries of formatTime's result are joined with "h".
            String dateTime = time[0] + "h" + time[1];
            // A minimum resolution of 0 lets the span use the smallest fitting unit, and the
            // result reads "<span>, <first>h<second>".
            String timeInText = DateUtils.getRelativeTimeSpanString(dateStarts
                    .getTime(), System.currentTimeMillis(), 0).toString();
            out = timeInText + ", " + dateTime;
        } catch (Exception e) {
            Log.d("FootAddict", "exception = " + e.getMessage());
            e.printStackTrace();
        }
        return out;
    }

    public static void showToast(Context context, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        // When getView returns null, the toast is shown with its default look.
        View toastView = toast.getView();
        if (toastView != null) {
            toastView.setBackgroundResource(R.color.green_menu_background);
            TextView text1 = (TextView) toastView.findViewById(android.R.id.message);
            text1.setTextColor(context.getResources().getColor(android.R.color.white));
        }
        toast.show();
    }

    public static void loadInBackground(String url, FetchTask.Listener listener)
    {
        FetchTask fetchTask = new FetchTask(listener);
        // The URL goes in as the only element of the parameter array.
        fetchTask.execute(new String[] {url});
    }

}
