package com.miretor.wingdriver.ui.base;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.miretor.wingdriver.ui.BaseActivity2;
import com.thabit.driver.R;

/**
 * A screen with the navigation drawer: its layout holds a DrawerLayout (drawer_layout), opened
 * from the action bar's home button.
 */
public abstract class BaseActivity extends BaseActivity2 {

    private DrawerLayout drawer;
    private ActionBarDrawerToggle drawerToggle;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        drawer = findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawer, R.string.open_menu, R.string.close_menu);
        drawer.addDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (drawerToggle != null) drawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) || super.onOptionsItemSelected(item);
    }

    public void closeDrawer() {
        drawer.closeDrawer(GravityCompat.START);
    }
}
