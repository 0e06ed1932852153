/*
 * Builds the terms-of-service prompt and opens the login screen. The prompt's only button leads to
 * TosActivity, which shows the agreement page for the current language.
 */
package com.peltara.fba.footaddict.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.peltara.fba.footaddict.session.SessionManager;
import com.peltara.fba.footaddict.ui.LoginActivity;
import com.peltara.fba.footaddict.ui.TosActivity;
import com.peltara.fba.rugbyaddict.R;

public class TosDialogs {

    /**
     * The dialog can be cancelled and has a single button. Its click builds the agreement URL from
     * SessionManager.getLanguageCode and starts TosActivity for a result, which returns to the
     * calling activity's onActivityResult under request code 321.
     */
    public static AlertDialog createTosDialog(final Activity activity, View.OnClickListener clickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setCancelable(true);
        builder.setTitle(R.string.tos_dialog_title);
        builder.setMessage(R.string.tos_dialog_msg);

        builder.setNegativeButton(R.string.btn_go_to_tos, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                String url = "http://www.sports-app.example/agreement_" + SessionManager.getLanguageCode() + ".html";

                Intent intent = new Intent(activity, TosActivity.class);
                intent.setData(Uri.parse(url));
                activity.startActivityForResult(intent, 321);
                dialog.dismiss();
            }
        });

        return builder.create();
    }

    public static void openLoginScreen(final Context context) {
        Intent loginIntent = new Intent(context, LoginActivity.class);
        // Sets the boolean extra fromMain to true for LoginActivity to read.
        loginIntent.putExtra("fromMain", true);
        context.startActivity(loginIntent);
    }
}
