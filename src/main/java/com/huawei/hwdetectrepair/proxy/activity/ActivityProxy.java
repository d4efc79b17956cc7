package com.huawei.hwdetectrepair.proxy.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import java.util.Optional;

/**
 * basic activity proxy interface
 */
public interface ActivityProxy {
    /**
     * Each method mirrors the Activity callback of the same name, and AbstractHostActivity calls it
     * from that callback.
     *
     * @param savedInstanceState saved state
     */
    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onSaveInstanceState(Bundle outState);

    void onRestoreInstanceState(Bundle savedInstanceState);

    void onConfigurationChanged(Configuration newConfig);

    boolean onCreateOptionsMenu(Menu menu);

    boolean onOptionsItemSelected(MenuItem item);

    /**
     * Returns true when the key is consumed; the host then skips its own handling.
     *
     * @param keyCode key code
     * @param event key event
     * @return true if consumed
     */
    boolean onKeyDown(int keyCode, KeyEvent event);

    /**
     * The handler that fragments of this screen post their results to, if the proxy has one.
     *
     * @return the handler
     */
    Optional<Handler> getHandler();
}
