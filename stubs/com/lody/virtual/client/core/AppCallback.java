// A small stand-in for VirtualApp (com.lody.virtual), which the registry does not serve: VirtualApp is a whole
// host program that runs other apps inside this one; only its callback interface is kept here.
package com.lody.virtual.client.core;

import android.app.Application;
import android.content.Context;

/**
 * Told by the host before an app is started and before and after its Application is created.
 */
public interface AppCallback {
    void beforeStartApplication(String packageName, String processName, Context context);

    void beforeApplicationCreate(String packageName, String processName, Application application);

    void afterApplicationCreate(String packageName, String processName, Application application);
}
