/*
 * Main list screen: on top of the base theme logic it goes fullscreen, loads the VideoLibrary
 * fragment into its container, and wires a separate search toolbar whose text filters
 * VideoLibrary's adapter. Several views, the fragment manager, the preferences and the dark-theme
 * flag are kept in public static fields, so other classes can reach them; they always hold
 * whichever instance ran onCreate last. Hiding the search toolbar uses a circular reveal on
 * Lollipop and later and plain GONE below that, and the animated hide restores the quilizer image,
 * hamburger and Home text views.
 */
package com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019.AppCOmpact;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019.R;
import com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019.VideoLibrary;

import java.lang.reflect.Field;
import java.util.Locale;

public class VideoListviewAppCompact extends BaseThemeActivity {
    public static FragmentManager fragmentManager;
    public static FragmentTransaction fragmentTransaction;
    private SwitchCompat themeSwitch;
    public static View hamburgerView;
    public static Toolbar toolbar;
    public static Toolbar searchToolbar;
    private Menu searchMenu;
    private ImageView quilizerImage;
    private TextView homeTextView;
    public static SharedPreferences prefs;
    public static boolean isDarkTheme;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.appcompact_video_listview);
        quilizerImage = findViewById(R.id.imageview_quilizer);
        hamburgerView = findViewById(R.id.imageview_content_hamburger);
        toolbar = findViewById(R.id.custome_tool_bar);
        homeTextView = findViewById(R.id.textview_Home);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Theme mode 2 marks the flag dark and 1 marks it light. Any other stored value, including
        // the default 0, leaves the static flag at whatever it already held, which is false on
        // first load.
        if (prefs.getInt(getString(R.string.prefs_theme_key), 0) == 2) {
            isDarkTheme = true;
            if (themeSwitch != null) {
                themeSwitch.setChecked(isDarkTheme);
            }
        } else if (prefs.getInt(getString(R.string.prefs_theme_key), 0) == 1) {
            isDarkTheme = false;
            if (themeSwitch != null) {
                themeSwitch.setChecked(isDarkTheme);
            }
        }

        fragmentManager = getSupportFragmentManager();
        setupSearchToolbar();
        VideoLibrary videoLibrary = new VideoLibrary();
        // The library fragment replaces whatever is in replace1 and is recorded on the back stack
        // under Item_fragment.
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.replace1, videoLibrary);
        fragmentTransaction.addToBackStack("Item_fragment");
        fragmentTransaction.commit();


    }


    /**
     * Does nothing when the layout has no searchtoolbar view, leaving searchMenu null;
     * configureSearchView is reached only inside this check.
     */
    private void setupSearchToolbar() {
        searchToolbar = findViewById(R.id.searchtoolbar);
        if (searchToolbar != null) {
            //Initialize the toolbar
            searchToolbar.inflateMenu(R.menu.search_menu);
            searchMenu = searchToolbar.getMenu();
            //Setting an OnClickListener for the Navigation Icon
            searchToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //If the Android Version is Lollipop or Greater
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Hides the toolbar with the circular reveal, measured as if it holds one
                        // action button plus an overflow button; createCircularReveal needs API
                        // 21, hence the version check.
                        revealSearchToolbar(R.id.searchtoolbar, 1, true, false);
                    } else {
                        searchToolbar.setVisibility(View.GONE);
                    }
                }
            });

            final MenuItem searchItem = searchMenu.findItem(R.id.action_search_find);
            MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
                // Returning true lets the search view expand. Collapsing hides the toolbar the
                // same way the navigation button does and also allows the collapse.
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        revealSearchToolbar(R.id.searchtoolbar, 1, true, false);
                    } else {
                        searchToolbar.setVisibility(View.GONE);
                    }

                    return true; // Return true to collapse action view
                }
            });
            configureSearchView();
        }
    }

    /**
     * Requires searchMenu from setupSearchToolbar and a SearchView as the action view of
     * action_search_find; the close button and text field are looked up by the SearchView's
     * internal ids.
     */
    private void configureSearchView() {
        final MenuItem searchItem = searchMenu.findItem(R.id.action_search_find);
        SearchView searchView = (SearchView)searchItem.getActionView();

        searchView.setSubmitButtonEnabled(false);
        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        closeButton.setImageResource(R.drawable.close_icon);
        final EditText searchText = searchView.findViewById(R.id.search_src_text);
        searchText.setHint("Search..");
        searchText.setHintTextColor( getResources().getColor(R.color.serachcolor));
        searchText.setTextColor(getResources().getColor(R.color.white));

        // This is the same view as searchText, fetched again with the AutoCompleteTextView type.
        AutoCompleteTextView searchTextView = searchView.findViewById(R.id.search_src_text);
        // Sets the cursor drawable by writing TextView's private mCursorDrawableRes field; if the
        // field is missing or inaccessible, the exception is printed and the default cursor stays.
        try {
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(searchTextView, R.drawable.seach_white); //Sets the cursor drawable through reflection
        } catch (Exception e) {
            e.printStackTrace();
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Returning true marks the submit as handled; filtering happens only as the text
            // changes.
            @SuppressLint("RestrictedApi")
            @Override
            public boolean onQueryTextSubmit(String s) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // This filters on the EditText content in lower case by the default locale, not on
                // the s argument. VideoLibrary.adapter must be set before the first
                // keystroke.
                VideoLibrary.adapter.filter(searchText.getText().toString().toLowerCase(Locale.getDefault()));
                return true;
            }

        });
    }

    //Show or hide the SearchToolbar With a Circular Reveal Animation
    public void revealSearchToolbar(int searchtoolbar, int menuItemNum, boolean containOverflow, boolean show) {
        //Get the Coordinates (x,y) for the center of the Menu icon located in the Main Toolbar
        final View view = findViewById(searchtoolbar);
        // The centre x is the view width minus the button widths. For example, with width 1080, a
        // minimum action button width of 144, an overflow width of 108 and one item: 1080 - (144 -
        // 72) - 108 = 900. So cx is 900, the circle's full radius is also 900, and cy sits at half
        // the height.
        int width = view.getWidth();
        if (menuItemNum > 0) {
            width -= (getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_material) * menuItemNum) -
                    (getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_material) / 2);
        }
        if (containOverflow) {
            width -= getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_overflow_material);
        }
        int cx = width;
        int cy = view.getHeight() / 2;
        Animator anim;
        if (show)
            anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, width);
        else
            anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, width, 0);

        anim.setDuration(500);

        // make the view invisible when the animation is done
        anim.addListener(new AnimatorListenerAdapter() {
            // Only the hide direction acts at the end: the toolbar becomes invisible rather than
            // gone, and the quilizer, hamburger and Home views return to visible. Showing leaves
            // those views as they are.
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!show) {
                    super.onAnimationEnd(animation);
                    view.setVisibility(View.INVISIBLE);
                    quilizerImage.setVisibility(View.VISIBLE);
                    hamburgerView.setVisibility(View.VISIBLE);
                    homeTextView.setVisibility(View.VISIBLE);

                }

            }
        });

        // make the view visible and start the animation
        if (show)
            view.setVisibility(View.VISIBLE);
        // start the animation
        anim.start();
    }
    /**
     * Finishes the activity directly instead of popping the fragment back stack, so Back never
     * pops the Item_fragment entry added in onCreate.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

}
