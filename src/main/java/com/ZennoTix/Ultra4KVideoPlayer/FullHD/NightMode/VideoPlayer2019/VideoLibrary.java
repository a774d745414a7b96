/*
 * Lists the device's videos in a searchable grid, with banner and interstitial ads, and opens a
 * tapped video in the player activity. loadVideos queries MediaStore on a worker thread, keeps the
 * static cursor, and hands files that still exist to updateVideoList. updateVideoList refills the
 * static videoList on the UI thread and refreshes the adapter. VideoAdapter shows videoList itself
 * until a search gives it a separate filtered list, and its row menu deletes, shares or describes
 * a file. A tap stores position and either shows a loaded interstitial, whose dismissal opens the
 * video, or calls openVideo at once.
 */
package com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019.AppCOmpact.PlayerViewAppCompact;
import com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019.util.AdHolder;
import com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019.util.AdManager;
import com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019.util.FileSizeFormatter;
import com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019.util.ProfilePreferences;
import com.bumptech.glide.Glide;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoLibrary extends Fragment {

    public TextView nameDetailView;
    public TextView pathDetailView;
    public TextView sizeDetailView;
    TextView searchTextView;
    /**
     * Static, so the adapter, grid, list and cursor are shared by every instance of this fragment
     * and can be reached from other classes.
     */
    public static VideoAdapter adapter;
    public static GridView gridView;
    /**
     * The list the library fills. updateVideoList clears and refills it in place, so the adapter's
     * allItems, which is this same list, keeps seeing current data.
     */
    public static ArrayList<VideoItem> videoList = new ArrayList<>();
    private Uri contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    /**
     * Set by each loadVideos run on its worker thread and read by openVideo. Its rows include
     * entries whose file is gone, unlike videoList.
     */
    public static Cursor cursor;
    public static String currentPath;
    /**
     * loadVideos reads columns by index into this array, so the order matters: 0 is the id, 1 the
     * display name, 2 the file path and 3 the duration.
     */
    public static final String[] PROJECTION = new String[]{
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DURATION,
    };
    public static FrameLayout frameLayout;
    public static LinearLayout linearLayout;
    /**
     * Stays null when there was no network during onViewCreated; in that case a tap opens the
     * video directly.
     */
    private InterstitialAd fbInterstitial;

    public VideoLibrary() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_item_listview, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        gridView = view.findViewById(R.id.grid_video);
        // The adapter wraps videoList before loadVideos starts, so updateVideoList finds it and
        // refreshes the grid when the query returns.
        adapter = new VideoAdapter(getActivity(), videoList);
        searchTextView = view.findViewById(R.id.textview_Serach);
        gridView.setAdapter(adapter);
        loadVideos();
        // Ads are set up only when the network is available. Every unit id comes from
        // ProfilePreferences and defaults to an empty string.
        if (AdManager.isNetworkAvailable(getContext())) {
            String fbBanner = ProfilePreferences.loadString(getContext(), "FBADSBANNER", "");
            RelativeLayout adViewContainer = view.findViewById(R.id.adViewContainer);
            AdView fbBannerAd = new AdView(getContext(), fbBanner, AdSize.BANNER_HEIGHT_50);

            adViewContainer.addView(fbBannerAd);
            fbBannerAd.loadAd();

            String banner = ProfilePreferences.loadString(getContext(), "BANNER", "");
            final RelativeLayout adViewRel = view.findViewById(R.id.adViewRel);
            // The request object comes from the AdHolder singleton rather than being built here.
            com.google.android.gms.ads.AdRequest adRequest = AdHolder.getInstance().getAdRequest();
            final com.google.android.gms.ads.AdView mAdView = new com.google.android.gms.ads.AdView(getContext());
            mAdView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
            mAdView.setAdUnitId(banner);
            mAdView.loadAd(adRequest);
            adViewRel.addView(mAdView);
            mAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdOpened() {
                    super.onAdOpened();

                }

                // This override hides the banner container and logs the error code it receives.
                // onAdLoaded below shows the container again.
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    adViewRel.setVisibility(View.GONE);
                    Log.e("error", "" + errorCode);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adViewRel.setVisibility(View.VISIBLE);
                }
            });
            String fbInter = ProfilePreferences.loadString(getContext(), "FBADSINTERSTITIAL", "");
            fbInterstitial = new InterstitialAd(getContext(), fbInter);
            fbInterstitial.setAdListener(new InterstitialAdListener() {
                @Override
                public void onAdLoaded(com.facebook.ads.Ad ad) {

                }

                @Override
                public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {

                }

                @Override
                public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                    // Once the ad closes, the video the user tapped is opened and the next
                    // interstitial is loaded, so a later tap can show one again.
                    openVideo();
                    fbInterstitial.loadAd();
                }

                @Override
                public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {

                }

                @Override
                public void onAdClicked(com.facebook.ads.Ad ad) {

                }

                @Override
                public void onLoggingImpression(com.facebook.ads.Ad ad) {

                }
            });
            // First load. A tap shows the ad only once isAdLoaded reports true.
            fbInterstitial.loadAd();
        }
        this.linearLayout = view.findViewById(R.id.firstlinear);
        try {
            // When the static frameLayout is non-null, this section takes weight 3 in its parent.
            // Any exception raised while doing so is ignored.
            if (frameLayout != null) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.weight = 3.0f;
                linearLayout.setLayoutParams(params);
            }
        } catch (Exception e) {

        }
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view1, final int pos, long id) {
                // The tapped row's place in the library's list, which a search may differ from.
                // Stored before the branch so the interstitial's dismissed listener can open the
                // same row.
                position = videoList.indexOf(adapter.filteredItems.get(pos));
                // Without a loaded interstitial, or when offline, the video opens straight away.
                if (fbInterstitial != null && fbInterstitial.isAdLoaded())
                    fbInterstitial.show();
                else {
                    openVideo();
                }
            }
        });
    }

    /**
     * Written by the grid click and read by openVideo, which may run later from the interstitial
     * listener.
     */
    int position;

    /**
     * Opens the row at position, from a grid click or once the interstitial it showed is dismissed.
     */
    private void openVideo() {
        // Nothing happens if position lies outside the cursor's rows.
        if (cursor.moveToPosition(position)) {
            // The cursor also holds the rows of missing files, so the name is taken
            // from the library's list, as the path is.
            String name = videoList.get(position).title;
            currentPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
            currentPath = videoList.get(position).path;
            // Settings.canDrawOverlays exists only from API 23, hence this guard; below it the
            // overlay right comes with the install.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getActivity())) {
                // Uses request code 2. The user is sent to the overlay settings for this package,
                // and no video opens on this tap.
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getActivity().getPackageName())), 2);
            } else {
                // With a floating player already running, the activity just closes instead of
                // starting another player.
                if (PlayerViewAppCompact.floatingActive) getActivity().finish();
                else {
                    // The player gets the path, the list index and the title under these extra
                    // keys, and this activity finishes behind it.
                    Intent intent = new Intent(getActivity(), PlayerViewAppCompact.class);
                    intent.putExtra("videoFilePath", currentPath);
                    intent.putExtra("pos", position);
                    intent.putExtra("title", name);
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        }
    }

    /**
     * Adapts the video list to grid rows. filteredItems is what the grid shows, allItems is the
     * source that filter searches, and query is the last search text.
     */
    public class VideoAdapter extends BaseAdapter {
        public Context context;
        public List<VideoItem> filteredItems;
        LayoutInflater inflater = null;
        public ArrayList<VideoItem> allItems;
        String query = "";
        ViewHolder holder;

        /**
         * The copy made first is replaced on the next line, so both filteredItems and allItems
         * start out as the passed list itself.
         */
        public VideoAdapter(Context activity, ArrayList<VideoItem> items) {
            this.context = activity;
            this.filteredItems = new ArrayList<>(items);
            this.allItems = items;
            this.filteredItems = items;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            allItems.addAll(filteredItems);
        }

        @Override
        public int getCount() {
            return filteredItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the VideoItem; the item is read from filteredItems
            // instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // Each call inflates a new row and creates a new holder; convertView is not reused.
            holder = new ViewHolder();

            View rowView = LayoutInflater.from(context).inflate(R.layout.video_item_list, parent, false);
            VideoItem item = filteredItems.get(position);
            holder.thumbnail = rowView.findViewById(R.id.player_image_view_video);
            holder.durationView = rowView.findViewById(R.id.player_textview_Duration);
            holder.sizeView = rowView.findViewById(R.id.player_textview_Size);
            holder.frameLayout = rowView.findViewById(R.id.frameLayout_video);
            holder.moreButton = rowView.findViewById(R.id.imageview_more_main);

            // Glide draws a frame from the local file as the thumbnail, showing the play icon
            // while loading or when the file cannot be decoded.
            Glide.with(context).load(new File(item.path)).placeholder(R.drawable.play_icon_transfer).error(R.drawable.play_icon_transfer).centerCrop().into(holder.thumbnail);

            // The view named durationView shows the title; the duration itself is not displayed.
            holder.durationView.setText(item.title);
            holder.sizeView.setText("Size: " + FileSizeFormatter.formatFileSize(item.size));


            // position is the filtered index captured for this row, so every menu action works on
            // filteredItems at that index.
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        PopupMenu popupMenu = new PopupMenu(context, v);
                        MenuInflater menuInflater = popupMenu.getMenuInflater();
                        menuInflater.inflate(R.menu.item_menu, popupMenu.getMenu());
                        popupMenu.show();
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                // The rename entry opens the read-only details dialog. Share is
                                // the last case, so it needs no break.
                                switch (menuItem.getItemId()) {
                                    case R.id.delete:
                                        delete();
                                        break;
                                    case R.id.rename:
                                        showDetails();
                                        break;
                                    case R.id.share:
                                        share();
                                }

                                // Returning true marks the click as handled for all entries.
                                return true;
                            }

                            private void delete() {
                                File file = new File(filteredItems.get(position).path);
                                // deleteFile returns true while the file is still on disk.
                                if (deleteFile(getActivity(), file))
                                    Toast.makeText(context, "Delete failed", Toast.LENGTH_SHORT).show();
                                else Toast.makeText(context, "Delete Succesfully...", Toast.LENGTH_SHORT).show();

                                // Reloading re-queries MediaStore, and updateVideoList then
                                // re-runs the current search, so the grid drops the deleted row.
                                loadVideos();
                            }

                            private void showDetails() {

                                AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
                                View detailsView = getLayoutInflater().inflate(R.layout.video_details_dailog, null);
                                mBuilder.setView(detailsView);
                                nameDetailView = detailsView.findViewById(R.id.textview_Name_Detail_video);
                                pathDetailView = detailsView.findViewById(R.id.textview_Path_Detail_video);
                                sizeDetailView = detailsView.findViewById(R.id.textview_Size_Detail_video);
                                pathDetailView.setText("" + filteredItems.get(position).path);
                                nameDetailView.setText("" + filteredItems.get(position).title);
                                sizeDetailView.setText("" + Formatter.formatFileSize(getActivity(), filteredItems.get(position).size));
                                // Done only closes the dialog.
                                mBuilder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                });
                                mBuilder.create().show();
                            }


                            private void share() {
                                // Installs an empty VM policy, which replaces whatever StrictMode
                                // VM checks were active for the whole process.
                                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                                StrictMode.setVmPolicy(builder.build());
                                File video = new File(filteredItems.get(position).path);
                                Uri videoURI = null;
                                // From Android N a content URI is shared, built by the
                                // FileProvider whose authority is the package name plus .provider;
                                // older versions share a plain file URI.
                                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    videoURI = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", video);
                                } else {
                                    videoURI = Uri.fromFile(video);
                                }
                                Intent videoshare = new Intent();
                                videoshare.setAction(Intent.ACTION_SEND);
                                videoshare.setType("video/*");
                                videoshare.putExtra(Intent.EXTRA_STREAM, videoURI);
                                videoshare.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(Intent.createChooser(videoshare, ""));
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            return rowView;
        }

        /**
         * Keeps titles that contain the query, ignoring case. For example, "Cat" becomes "cat" and
         * keeps a title "My cat clip.mp4" but not "Dog.mp4".
         */
        public void filter(String query) {
            // The parameter is lowercased before it is stored, so updateVideoList re-runs filter
            // with the lowercase text.
            query = query.toLowerCase(Locale.getDefault());
            this.query = query;
            Log.d("hello", "" + allItems);
            // Copying and then clearing leaves a fresh empty list, so after any search
            // filteredItems is no longer videoList; updateVideoList checks exactly that identity.
            this.filteredItems = new ArrayList<VideoItem>(allItems);
            filteredItems.clear();
            Log.d("hello", "" + allItems);
            Log.d("hello", query);
            // An empty query shows every item.
            if (query.length() == 0) {

                filteredItems.addAll(allItems);
                Log.d("hello1", query);
            } else {
                for (VideoItem item : allItems) {
                    if (item.title.toLowerCase(Locale.getDefault()).contains(query)) {
                        Log.d("hello2", query);
                        filteredItems.add(item);
                    }
                }
            }
            // The search text view appears only when nothing matches.
            if (filteredItems.isEmpty()) {
                searchTextView.setVisibility(View.VISIBLE);
            } else {
                searchTextView.setVisibility(View.GONE);
            }
            notifyDataSetChanged();
        }

        /**
         * Deletes the MediaStore files row whose DATA equals the absolute path, and once more if
         * the file is still there. It never calls File.delete itself. The result is file.exists()
         * afterwards, so true means the file survived.
         */
        public boolean deleteFile(Context context, File file) {
            String where = MediaStore.MediaColumns.DATA + "=?";
            String[] selectionArgs = new String[]{
                    file.getAbsolutePath()
            };
            final ContentResolver contentResolver = context.getContentResolver();
            final Uri filesUri = MediaStore.Files.getContentUri("external");
            contentResolver.delete(filesUri, where, selectionArgs);
            if (file.exists()) {
                contentResolver.delete(filesUri, where, selectionArgs);
            }
            return file.exists();

        }

        public class ViewHolder {
            ImageView thumbnail;
            TextView durationView;
            TextView sizeView;
            FrameLayout frameLayout;
            ImageView moreButton;
        }
    }

    public void loadVideos() {
        // Each call creates its own single-thread executor, so the query runs off the UI thread.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.submit(new Callable<Object>() {
            public Object call() {
                // Rows are sorted by DATE_ADDED, newest first, and walked forward, so the cursor
                // rows and the list share one order.
                cursor = getActivity().getContentResolver().query(contentUri, PROJECTION, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
                // The capacity is the row count, an upper bound, because rows for missing files
                // are skipped.
                ArrayList<VideoItem> temp = new ArrayList<>(cursor.getCount());

                // walk from the newest entry to the oldest
                if (cursor.moveToFirst()) {
                    do {
                        // Columns are looked up by the names in PROJECTION, so these four reads
                        // depend on its order.
                        long id = cursor.getLong(cursor.getColumnIndex(PROJECTION[0]));
                        String title = cursor.getString(cursor.getColumnIndex(PROJECTION[1]));
                        String path = cursor.getString(cursor.getColumnIndex(PROJECTION[2]));
                        int duration = cursor.getInt(cursor.getColumnIndex(PROJECTION[3]));
                        File video = new File(path);
                        // Only files still on disk are listed. The size is the file's current
                        // length, not a MediaStore value.
                        if (video.exists())
                            temp.add(new VideoItem(id, title, path, false, "video", duration, video.length()));

                    } while (cursor.moveToNext());

                }
                // Hands the list to the UI thread. The cursor stays open in the static field for
                // openVideo.
                updateVideoList(temp);
                return null;
            }


        });
        // The worker ends once the query above is done.
        executorService.shutdown();
    }


    /**
     * Copies the new items into videoList on the UI thread instead of swapping the reference, so
     * the adapter's allItems, which is videoList, sees them.
     */
    private void updateVideoList(final ArrayList<VideoItem> videos) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (videos != null) {
                    if (videoList == null) {
                        videoList = new ArrayList<>();
                    }
                    videoList.clear();
                    videoList.addAll(videos);
                    if (adapter != null) {
                        // After a search the grid shows its own list, so the search is run again.
                        if (adapter.filteredItems != videoList) adapter.filter(adapter.query);
                        else adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }


}
