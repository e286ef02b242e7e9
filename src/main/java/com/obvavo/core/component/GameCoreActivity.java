package com.obvavo.core.component;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The game Activity base: asks for the phone permission that the ads need and hands the answer
 * to requestPermissionsResult.
 */
public abstract class GameCoreActivity extends Activity {
    protected static final int REQUEST_CODE_PERMISSION = 0x0A11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When already granted, the result is given inside onCreate, before a subclass's code that
        // follows super.onCreate.
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            requestPermissionsResult(true);
        } else {
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_CODE_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSION) {
            // An interrupted request gives empty results, which count as denied; other request
            // codes are left to super.
            requestPermissionsResult(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    /**
     * @param status true when the phone permission is granted
     */
    protected abstract void requestPermissionsResult(boolean status);
}
