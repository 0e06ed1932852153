/*
 * Shows news images in a full-screen swipeable pager and lets the user close it or save the
 * current image to shared storage. onCreateView copies the image list and the optional league or
 * club from the arguments, wires the pager and both buttons, and locks the side menus. Closing, by
 * the quit button or by Back, unlocks the menus, removes the fragment with a slide-down animation
 * and animates the status bar from black back to the color saved in onResume. Saving checks the
 * storage write permission and asks for it with request code 11 if it is missing. With the
 * permission granted, ImageDownloadTask streams the image into a timestamped file and then opens a
 * confirmation activity.
 */
package com.peltara.fba.footaddict.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltara.fba.footaddict.adapter.SlideshowPagerAdapter;
import com.peltara.fba.footaddict.model.ListEntry;
import com.peltara.fba.footaddict.model.Match;
import com.peltara.fba.footaddict.model.Team;
import com.peltara.fba.footaddict.ui.DialogOneButtonActivity;
import com.peltara.fba.footaddict.ui.MainActivity;
import com.peltara.fba.footaddict.util.ColorUtils;
import com.peltara.fba.footaddict.util.EventTracker;
import com.peltara.fba.footaddict.util.PicassoProvider;
import com.peltara.fba.rugbyaddict.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The fragment is its own page-change and click listener, so the pager and both buttons report to
 * the methods below.
 */
public class PhotoViewerFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener{

    private ViewPager viewPager;

    private ImageView quitButton, saveButton, sourceLogo;
    private TextView sourceNameView;

    /**
     * Starts empty so the pager has a list even when no arguments arrive. Otherwise it is replaced
     * by a shallow copy of the argument list, so later changes to the caller's list don't reach
     * the pager.
     */
    private ArrayList<ListEntry> images = new ArrayList<>();

    /**
     * Holds 0 until the first Lollipop-or-later resume captures the real color. Both close paths
     * animate back to this value.
     */
    private int statusBarColor;
    private View rootView;

    /**
     * league and club are optional, read from the "ligue" and "club" arguments. Only their names
     * are used, as the label of the save tracking event.
     */
    private Team league;
    private Match club;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_photo_viewer, container, false);

        int index = 0;
        Bundle bundle = getArguments();
        if ((bundle != null) && (bundle.containsKey("newsImages"))) {
            images = (ArrayList<ListEntry>) ((ArrayList<ListEntry>) bundle.getSerializable("newsImages"))
                    .clone();
            // Bundle.getInt gives 0 when "position" is absent, which leaves the first page.
            index = bundle.getInt("position");
            if (bundle.containsKey("ligue")) {
                league = (Team) bundle.getSerializable("ligue");
            }
            if (bundle.containsKey("club")) {
                club = (Match) bundle.getSerializable("club");
            }
        }

        quitButton = (ImageView) rootView.findViewById(R.id.quit);
        quitButton.setOnClickListener(this);
        saveButton = (ImageView) rootView.findViewById(R.id.save);
        saveButton.setOnClickListener(this);

        sourceLogo = (ImageView) rootView.findViewById(R.id.sourceLogo);
        sourceNameView  = (TextView) rootView.findViewById(R.id.sourceName);

        SlideshowPagerAdapter pagerAdapter = new SlideshowPagerAdapter (getActivity(),
                images);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);

        // Page 0 is already the pager's default, so only a later page that exists is selected. For
        // example, position 3 with 3 images is out of range and stays on page 0.
        if (index != 0 && images.size() > index) {
            viewPager.setCurrentItem(index);
        }

        // Menus are locked while the viewer is open so that swipes reach the pager. Both close
        // paths unlock them.
        setMenuSlidingEnabled(false);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Saved before animating so the quit button can animate back to it, on the first
            // resume only: a later one finds the black set here. The window status bar color
            // calls exist only from Lollipop on.
            if (statusBarColor == 0) statusBarColor = getActivity().getWindow().getStatusBarColor();
            ColorUtils.animateStatusBarColor(getActivity(), getActivity().getWindow().getStatusBarColor(), getActivity().getResources().getColor(android.R.color.black));
        }
        // The root view takes focus so that it receives key events, which lets this listener catch
        // Back.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                // Only the release of Back is handled, and returning true consumes it. Any other
                // key event returns false and is left to other handlers.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK ) {
                    setMenuSlidingEnabled(true);
                    getActivity().getFragmentManager().beginTransaction().
                            setCustomAnimations( R.animator.slide_in_from_bottom, R.animator.slide_out_to_bottom ).
                            remove(PhotoViewerFragment.this).commit();
                    // Gives the status bar its color back, as the quit button does.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ColorUtils.animateStatusBarColor(getActivity(), getActivity().getResources().getColor(android.R.color.black), statusBarColor);
                    }
                    return true;
                }
                return false;
            }
        } );
    }

    @Override
    public void onClick(View v) {
        // The quit button runs the same steps as Back: unlock the menus, remove the fragment with
        // the slide-down animation and animate the status bar back.
        if(R.id.quit == v.getId()) {
            setMenuSlidingEnabled(true);
            getActivity().getFragmentManager().beginTransaction().
                    setCustomAnimations(R.animator.slide_in_from_bottom, R.animator.slide_out_to_bottom).
                    remove(PhotoViewerFragment.this).commit();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ColorUtils.animateStatusBarColor(getActivity(), getActivity().getResources().getColor(android.R.color.black), statusBarColor);
            }
        } else if(R.id.save == v.getId()) {
            saveImage();
        }
    }

    private void saveImage() {
        if (viewPager != null)
        {
            // The permission is checked on every save attempt. On M and later a missing permission
            // is requested with code 11, which onRequestPermissionsResult matches. Below M, a
            // denied permission does nothing.
            if (android.support.v4.app.ActivityCompat.checkSelfPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                // The league's name is used if present, otherwise the club's. With neither, the
                // image is still saved but nothing is tracked.
                if (league != null) {
                    EventTracker.trackGaEvent(getActivity(),
                            "Vue - Diaporama images",
                            league.getName(),
                            "Enregistrement");
                } else if (club != null) {
                    EventTracker.trackGaEvent(getActivity(), "Vue - Diaporama images",
                            club.getName(),
                            "Enregistrement");
                }
                // The entry's name holds the URL that is downloaded. The pager's current page
                // picks the entry.
                String imageUrl = images.get(viewPager.getCurrentItem()).getName();
                // The activity is passed rather than the fragment, and the task keeps it only
                // through a weak reference.
                new ImageDownloadTask(getActivity()).execute(new String[]{imageUrl});
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE"}, 11);
            }

        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode)
        {
            case 11:
                // Only a granted first result retries the save. saveImage then checks the write
                // permission again before downloading.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                {
                    saveImage();
                    break;
                }
        }
    }

    private void setMenuSlidingEnabled(boolean enabled) {
        // The host is cast to MainActivity, so a host of any other type throws ClassCastException
        // here. Each menu, right and left, is toggled only if its presenter and its sliding menu
        // both exist.
        if (((MainActivity) getActivity()).rightMenuPresenter != null &&
                ((MainActivity) getActivity()).rightMenuPresenter.slidingMenu != null)
            ((MainActivity) getActivity()).rightMenuPresenter.slidingMenu
                    .setSlidingEnabled(enabled);

        if (((MainActivity) getActivity()).leftMenuPresenter != null &&
                ((MainActivity) getActivity()).leftMenuPresenter.slidingMenu != null)
            ((MainActivity) getActivity()).leftMenuPresenter.slidingMenu
                    .setSlidingEnabled(enabled);
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Shows the source of the selected entry: its name as text, and its logo loaded through
        // Picasso into sourceLogo.
        ListEntry article = images.get(position);
        sourceNameView.setText(article.getSource().getName());
        PicassoProvider.getPicasso(getActivity())
                .load(article.getSource().getImageUrl()).into(sourceLogo);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * A raw AsyncTask. The URL string goes in, and a String result comes back: "success" when the
     * copy finished, otherwise null. A progress dialog stays up from onPreExecute until the result
     * is handled.
     */
    class ImageDownloadTask extends AsyncTask
    {
        ProgressDialog progressDialog;

        /**
         * Held weakly so that a running download does not keep a closed activity alive. showResult
         * checks that it is still present before using it.
         */
        WeakReference<Activity> activityRef;

        @Override
            protected Object doInBackground(Object[] params) {
                return downloadImage((String[]) params);
            }

        @Override
            protected void onPostExecute(Object result) {
                showResult((String) result);
            }

        public ImageDownloadTask(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(activityRef.get());
            // The dialog can't be dismissed by the user, so it stays until showResult closes it.
            progressDialog.setCancelable(false);
            progressDialog.setTitle(R.string.loading);
            progressDialog.show();
        }

        protected String downloadImage(String... url) {
            String result = null;

            try {
                URL imageUrl = new URL(url[0]);

                // This connection is used only to get the content length. The bytes are read
                // through a second connection opened by openStream below.
                URLConnection sizeConnection = imageUrl.openConnection();

                sizeConnection.connect();

                // The file name is the current local time, to the second, with fields joined by
                // underscores and a .png suffix.
                String date = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date());

                String imgName = date + ".png";

                int fileLength = sizeConnection.getContentLength();

                File root = Environment.getExternalStorageDirectory();

                // The target folder is DCIM/Football-Addict/ under the external storage root.
                // mkdir creates only that last folder. If creating it fails, opening the output
                // stream throws and the catch leaves the result null.
                String pathName = new File(root.getAbsolutePath() + "/DCIM")
                        .getPath().toString()
                        + "/Football-Addict/";

                File folder = new File(pathName);

                if (!folder.exists()) {
                    folder.mkdir();
                }

                // Both streams are closed when the copy ends, and when it fails.
                try (InputStream inputStream = new BufferedInputStream(
                        imageUrl.openStream());
                     OutputStream outputStream = new FileOutputStream(
                        pathName + imgName)) {

                    byte data[] = new byte[1024];

                    long total = 0;

                    int count;
                    // The image is copied in 1 KB chunks until read returns -1 at the end of the
                    // stream.
                    while ((count = inputStream.read(data)) != -1) {
                        total += count;

                        // The percentage is computed in long before the int cast, so the
                        // multiplication can't overflow. For example, 512 of 2048 bytes gives 25.
                        publishProgress((int) ((total * 100) / fileLength));

                        outputStream.write(data, 0, count);
                    }

                    outputStream.flush();
                }

                // This is reached only after the whole copy. Any exception above skips it, so null
                // is returned.
                result = "success";

            } catch (Exception e) {

                e.printStackTrace();
            }

            return result;
        }

        protected void showResult(String result) {
            super.onPostExecute(result);

            // The dialog is dismissed whatever the result. Only a success with a live,
            // non-finishing activity goes on to open the confirmation.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (result != null && result.equals("success")) {
                if ((activityRef.get() == null) || (activityRef.get().isFinishing())) {
                    return;
                }

                Intent intent = new Intent(activityRef.get(),
                        DialogOneButtonActivity.class);
                intent.putExtra("image", true);
                // Started from the activity: the viewer may have been closed meanwhile.
                activityRef.get().startActivity(intent);
            }

        }
    }

}
