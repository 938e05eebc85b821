package com.ixronix.mobisecurity.recivers;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device administrator that UninstallationProtectionActivityNew activates: while it is active
 * the app cannot be uninstalled.
 */
public class UninstallReceiver extends DeviceAdminReceiver
{
}
