package com.bixolon.mpos;

import android.content.Context;

import com.bixolon.mpos.event.StatusUpdateEvent;

public class MPosControllerTTYUSB extends MPosControllerDevices {
    private String TAG = MPosControllerTTYUSB.class.getSimpleName();

    public MPosControllerTTYUSB() {
        // deviceId starts equal to deviceType, so openService(Context) opens id 100, the lowest id
        // the bgate range check accepts.
        deviceType = 100;
        deviceId = 100;
        deviceTypeMaxId = UNUSB_SERIAL_END;
        printerControl = null;
        resultCode = 0L;
        interfaceType = 0;
        commandMode = 0;
        transactionMode = 0;
        timeout = 3;
        address = "";
        port = DEFAULT_PORT;
    }

    @Override
    public long openService(Context context) {
        return openService(deviceId, context);
    }

    /**
     * Opens the device with the given id and reports the online status on success
     * @param deviceId Device id to open
     * @param context Activity or service context
     * @return result code
     */
    @Override
    public long openService(int deviceId, Context context) {
        if(isBgateMode()) {
            // This checks the parameter, not the field. An id outside 100..deviceTypeMaxId returns
            // 1004 without calling super.
            if(deviceId < 100 || deviceId > this.deviceTypeMaxId) {
                return (resultCode = 1004L);
            }
        }

        resultCode = super.openService(deviceId, context);

        if(resultCode == 0L) {
            eventCallbacks.fireStatusUpdateEvent(new StatusUpdateEvent(this, 2001));
        }

        return resultCode;
    }
}
