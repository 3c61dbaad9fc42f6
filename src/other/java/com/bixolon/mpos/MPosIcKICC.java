/*
 * Drives an IC card reader over the device connection inherited from MPosControllerDevices. Each
 * request method checks that the service is open, builds a command in the buffer returned by
 * Kicc.getInstance(), packs it with the device id in Bgate mode, writes it through printerControl
 * and waits for one reply. openService must succeed first: while the service is closed, every
 * request returns null with result code 1006. Callers read the outcome from resultCode, which each
 * request sets to 1000 up front and to 0 only when a non-empty reply arrives.
 */
package com.bixolon.mpos;

import android.content.Context;

import com.bixolon.commonlib.emul.van.Kicc;
import com.bixolon.mpos.event.StatusUpdateEvent;

/**
 * KICC IC OPEN Service Manager
 */
public class MPosIcKICC extends MPosControllerDevices {
    private String TAG = MPosIcKICC.class.getSimpleName();

    /**
     * The defaults make this a device of type and id 10, and printerControl starts null.
     */
    public MPosIcKICC() {
        deviceType = 10;
        deviceId = 10;
        deviceTypeMaxId = POSPRINTER_END;
        textEncoding = 437;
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
        // In Bgate mode the id must lie between 10 and deviceTypeMaxId inclusive; for example, id
        // 9 returns 1004 before the parent open is attempted.
        if(isBgateMode()) {
            if(deviceId < 10 || deviceId > this.deviceTypeMaxId) {
                return (resultCode = 1004L);
            }
        }

        resultCode = super.openService(deviceId, context);

        // Listeners get status 2001 only after a successful open, and a failed open just returns
        // its code.
        if(resultCode == 0L) {
            eventCallbacks.fireStatusUpdateEvent(new StatusUpdateEvent(this, 2001));
        }

        return resultCode;
    }


    /**
     * KICC IC Reader 장치 정보 조회
     * @return response data, or null
     */
    public byte[] getDeviceInformation() {
        if(!isOpen()) {
            resultCode = 1006L;
            return null;
        }

        byte[] returnData = null;
        // Any path that does not receive a non-empty reply leaves this 1000, so a failed write and
        // a silent reader report the same code.
        resultCode = 1000L;

        Kicc hmsKicc = Kicc.getInstance();

        hmsKicc.BufferClear();
        hmsKicc.AddDeviceInfo();
        // In Bgate mode the command is packed with the target device id before it is sent.
        if(isBgateMode()) {
            hmsKicc.Pack(1, deviceId);
        }

        // Direct read is switched on for the write and read pair and switched back afterwards,
        // whether or not the write returned 0.
        printerControl.setDirectRead(true);

        if(0L == printerControl.write(hmsKicc.PopAll())) {
            // A null or empty reply keeps result 1000 and is returned as it is.
            returnData = printerControl.getReadData(READ_TIMEOUT);
            if(returnData != null && returnData.length > 0) {
                // Success
                resultCode = 0L;
            }
        }

        printerControl.setDirectRead(false);

        return returnData;
    }

    /**
     * KICC IC Reader 무결성 검사
     * @return response data, or null
     */
    public byte[] checkIntegrity() {
        if(!isOpen()) {
            resultCode = 1006L;
            return null;
        }

        byte[] returnData = null;
        resultCode = 1000L;

        Kicc hmsKicc = Kicc.getInstance();

        hmsKicc.BufferClear();
        hmsKicc.AddIntegrity();
        if(isBgateMode()) {
            hmsKicc.Pack(1, deviceId);
        }

        printerControl.setDirectRead(true);

        // This is the same exchange as getDeviceInformation, with an integrity command in the
        // buffer.
        if(0L == printerControl.write(hmsKicc.PopAll())) {
            returnData = printerControl.getReadData(READ_TIMEOUT);
            if(returnData != null && returnData.length > 0) {
                // Success
                resultCode = 0L;
            }
        }

        printerControl.setDirectRead(false);

        return returnData;
    }

    /**
     * KICC IC 신용카드 결제 요청
     * @param amount : 결제 금액
     * @param userData : TID
     * @return response data, or null
     */
    public byte[] creditTransaction(int amount, String userData) {
        if(!isOpen()) {
            resultCode = 1006L;
            return null;
        }

        // An amount of zero passes, and only negative amounts or a null or empty userData are
        // rejected with 1004 before anything is sent.
        if(amount < 0) {
            resultCode = 1004L;
            return null;
        }
        if(userData == null || userData.isEmpty()) {
            resultCode = 1004L;
            return null;
        }

        byte[] returnData = null;
        resultCode = 1000L;

        Kicc hmsKicc = Kicc.getInstance();

        hmsKicc.BufferClear();
        hmsKicc.AddCreditTransaction(amount, userData);
        if(isBgateMode()) {
            hmsKicc.Pack(1, deviceId);
        }

        printerControl.setDirectRead(true);

        if(0L == printerControl.write(hmsKicc.PopAll())) {
            // A payment waits ten times READ_TIMEOUT for its reply instead of READ_TIMEOUT once.
            returnData = printerControl.getReadData(READ_TIMEOUT  * 10);
            if(returnData != null && returnData.length > 0) {
                // Success
                resultCode = 0L;
            }
        }

        printerControl.setDirectRead(false);

        return returnData;
    }

    /**
     * KICC IC 신용카드 취소요청
     * @return response data, or null
     */
    public byte[] cancelTransaction() {
        if(!isOpen()) {
            resultCode = 1006L;
            return null;
        }

        byte[] returnData = null;
        resultCode = 1000L;

        Kicc hmsKicc = Kicc.getInstance();

        hmsKicc.BufferClear();
        // Cancel sends no arguments and uses the normal READ_TIMEOUT.
        hmsKicc.AddCancelTransaction();
        if(isBgateMode()) {
            hmsKicc.Pack(1, deviceId);
        }

        printerControl.setDirectRead(true);

        if(0L == printerControl.write(hmsKicc.PopAll())) {
            returnData = printerControl.getReadData(READ_TIMEOUT);
            if(returnData != null && returnData.length > 0) {
                // Success
                resultCode = 0L;
            }
        }

        printerControl.setDirectRead(false);

        return returnData;
    }


}
