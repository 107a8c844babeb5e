package com.ixlerel.dev6373.app802892;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * Base of the app's screens. onCreate sets the screen's layout through setContentView() and, when
 * the screen wants one, makes the layout's Toolbar (R.id.toolbar) its action bar. Its Up button
 * returns to the first class of getParentClassNamesArray() when the parent is reachable.
 */
public abstract class AndromoActivity extends AppCompatActivity {
    private Toolbar toolbar;

    /**
     * Decides whether a screen's parent can be navigated to: the first of the screen's parent
     * classes must be an activity of this app.
     */
    public static class ParentChecker {

        /**
         * The theme family names the screen's look ("material"); every family navigates up the
         * same way here.
         */
        public boolean isReachable(Activity activity, String themeFamily) {
            if (!(activity instanceof AndromoActivity)) {
                return false;
            }
            String[] parents = ((AndromoActivity)activity).getParentClassNamesArray();
            if (parents == null || parents.length == 0) {
                return false;
            }
            try {
                activity.getPackageManager().getActivityInfo(new ComponentName(activity, parents[0]), 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView();
        if (this.isToolbarEnabled()) {
            this.toolbar = (Toolbar)this.findViewById(R.id.toolbar);
            if (this.toolbar != null) {
                this.setSupportActionBar(this.toolbar);
                ActionBar actionBar = this.getSupportActionBar();
                if (actionBar != null && this.isParentReachable()) {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                }
            }
        }
    }

    /**
     * Runs once the screen's own onCreate is done, so the views the swatch colours reach exist.
     * The toolbar's background and its theme's text colour make the swatch; -1 stands for a colour
     * the theme does not give.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (this.toolbar != null) {
            int backgroundColor = -1;
            Drawable background = this.toolbar.getBackground();
            if (background instanceof ColorDrawable) {
                backgroundColor = ((ColorDrawable)background).getColor();
            }
            int foregroundColor = -1;
            int toolbarTheme = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                foregroundColor = ThemeUtils.getTextColor(ThemeUtils.wrapTheme(this, toolbarTheme));
            }
            this.onToolbarSwatchReady(backgroundColor, foregroundColor);
        }
        // Ads may load once the first frame is on its way.
        this.getWindow().getDecorView().post(new Runnable() {

            @Override
            public void run() {
                if (!AndromoActivity.this.isFinishing()) {
                    AndromoActivity.this.onDelayedAdLoad();
                }
            }
        });
    }

    /** Sets the screen's layout; called by onCreate. */
    protected abstract void setContentView();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isParentReachable();

    protected abstract boolean isDetailActivity();

    /** Class names of the screens this one may return to, the first one being the Up target. */
    public abstract String[] getParentClassNamesArray();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    /** Whether the screen colours its window itself. */
    protected abstract boolean getHandleCustomWindowColor();

    /** The toolbar's colours; -1 is a colour the theme does not give. */
    protected void onToolbarSwatchReady(int backgroundColor, int foregroundColor) {
    }

    /** Called after the screen is shown, when ads may load. */
    public void onDelayedAdLoad() {
    }

    void setToolbarTitle(int resId) {
        this.setTitle(resId);
    }

    /** The screen's menu is inflated by the caller; showMenu says whether it is shown. */
    public boolean onCreateOptionsMenu(MenuInflater menuInflater, Menu menu, boolean showMenu) {
        return super.onCreateOptionsMenu(menu) && showMenu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && this.isParentReachable()) {
            Intent intent = new Intent();
            intent.setClassName(this, this.getParentClassNamesArray()[0]);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(intent);
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
