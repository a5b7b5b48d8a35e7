package com.nokia.mid.ui;

/**
 * Stand-in for the Nokia UI API's DeviceControl, which no registry serves. The vibrator is a
 * device, so starting it does nothing here.
 */
public class DeviceControl {
   public static void startVibra(int frequency, long duration) {
   }
}
