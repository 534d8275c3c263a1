package com.norvario.core.base.coordinators;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.norvario.core.base.Coordinator;
import com.norvario.core.base.CoordinatorActivity;

/**
 * Permissions by request code: 41 is fine location, 42 coarse location.
 */
public class PermissionCoordinator extends Coordinator
{
    public PermissionCoordinator(CoordinatorActivity activity)
    {
        super(activity);
    }

    /**
     * True when the permission is granted; otherwise it is asked for and false is returned.
     */
    public boolean requestPermission(int code)
    {
        String permission = code == 41 ? Manifest.permission.ACCESS_FINE_LOCATION : Manifest.permission.ACCESS_COARSE_LOCATION;
        if (ContextCompat.checkSelfPermission(mAct, permission) == PackageManager.PERMISSION_GRANTED)
        {
            return true;
        }
        ActivityCompat.requestPermissions(mAct, new String[]{permission}, code);
        return false;
    }

    public boolean requestPermissionWithForce(int code)
    {
        return requestPermission(code);
    }
}
