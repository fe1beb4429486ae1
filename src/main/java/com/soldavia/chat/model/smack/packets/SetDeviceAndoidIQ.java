/*
 * Sends a set request that reports the client as android together with device and build details.
 * These go in a device_type attribute on an empty query.
 */
package com.soldavia.chat.model.smack.packets;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.soldavia.chat.SoldaviaApplication;

import org.jivesoftware.smack.packet.IQ;

public class SetDeviceAndoidIQ extends IQ {
    /**
     * Static, so every instance's XML uses the version read by the most recently constructed
     * instance.
     */
    public static String version = null;
    public SetDeviceAndoidIQ(Context ctx){
        super();
        try {
            // Reads the version name of the app's own package. If the package is not found, the
            // text unknown build is used instead.
            SetDeviceAndoidIQ.version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            SetDeviceAndoidIQ.version = "unknown build";
        }

        setType(Type.SET);
    }
    @Override
    public String getChildElementXML()
    {
        // Space separated: android, device name, SDK level, app version name, then
        // SoldaviaApplication.BuildVersion.
        String device_type=" device_type=\"android " + Build.DEVICE + " " + Build.VERSION.SDK_INT +  " " +  SetDeviceAndoidIQ.version +  " " + SoldaviaApplication.BuildVersion + "\" ";
        return "<query xmlns=\"com.soldavia.clienttype.set\"" + device_type + "/>";
    }

}
