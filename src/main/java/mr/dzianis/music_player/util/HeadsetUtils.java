/*
 * Detects whether a wired headset or Bluetooth A2DP output is connected, choosing between two
 * methods by API level. On API 23 (M) and newer, each method scans the output devices from
 * AudioManager.getDevices. Older versions use the AudioManager on-flags. Only TYPE_WIRED_HEADSET,
 * TYPE_WIRED_HEADPHONES and TYPE_BLUETOOTH_A2DP count; other outputs such as the speaker or
 * Bluetooth SCO are ignored.
 */
package mr.dzianis.music_player.util;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;

public class HeadsetUtils {
    /**
     * Same action string as the platform broadcast sent when a wired headset is plugged in or
     * removed.
     */
    public static final String ACTION_HEADSET_PLUG = "android.intent.action.HEADSET_PLUG";

    /**
     * @return 0 for none, 1 for a wired headset, 2 for a bluetooth one
     */
    public static int getHeadsetType(AudioManager audioManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Wired outranks Bluetooth: an A2DP device sets 2, but a wired device found later in
            // the array still turns the result into 1.
            AudioDeviceInfo[] outDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            int type = 0;
            for (AudioDeviceInfo outDevice : outDevices) {
                int kind = outDevice.getType();
                if (kind == AudioDeviceInfo.TYPE_WIRED_HEADSET
                        || kind == AudioDeviceInfo.TYPE_WIRED_HEADPHONES) {
                    type = 1;
                    break;//top kind, stop searching
                } else if (kind == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
                    type = 2;//continue search
                }
            }
            return type;

        } else {
            // The same priority holds on old versions, because the wired flag is checked before
            // the A2DP flag.
            return audioManager.isWiredHeadsetOn() ? 1 :
                    (audioManager.isBluetoothA2dpOn() ? 2 :
                            0);
        }
    }

    /**
     * @return isWiredHeadsetConnected || isBluetoothA2dpConnected
     */
    public static boolean isHeadsetConnected(AudioManager audioManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Returns at the first matching output; an empty device array gives false.
            AudioDeviceInfo[] outDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for (AudioDeviceInfo outDevice : outDevices) {
                int kind = outDevice.getType();
                if (kind == AudioDeviceInfo.TYPE_WIRED_HEADSET
                        || kind == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                        || kind == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
                    return true;
                }
            }
            return false;

        } else {
            return audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn();
        }
    }

    /**
     * @return isBluetoothA2dpOn instead of deprecated method
     */
    public static boolean isBluetoothA2dpConnected(AudioManager audioManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only A2DP outputs count here.
            AudioDeviceInfo[] outDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for (AudioDeviceInfo outDevice : outDevices) {
                if (outDevice.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
                    return true;
                }
            }
            return false;

        } else {
            return audioManager.isBluetoothA2dpOn();
        }
    }

    /**
     * @return isWiredHeadsetOn instead of deprecated method
     */
    public static boolean isWiredHeadsetConnected(AudioManager audioManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both wired headset and wired headphone types count, the same pair getHeadsetType
            // treats as wired.
            AudioDeviceInfo[] outDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for (AudioDeviceInfo outDevice : outDevices) {
                int kind = outDevice.getType();
                if (kind == AudioDeviceInfo.TYPE_WIRED_HEADSET
                        || kind == AudioDeviceInfo.TYPE_WIRED_HEADPHONES) {
                    return true;
                }
            }
            return false;

        } else {
            return audioManager.isWiredHeadsetOn();
        }
    }
}
