package com.bixolon.mpos;

import android.content.Context;

import com.bixolon.commonlib.emul.van.KsNet;
import com.bixolon.mpos.event.StatusUpdateEvent;

public class MPosIcKSNET extends MPosControllerDevices {
    private String TAG = MPosIcKSNET.class.getSimpleName();


    public MPosIcKSNET() {
        // deviceId starts equal to deviceType, so openService(Context) opens id 10, the lowest id
        // the bgate range check accepts.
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
        if(isBgateMode()) {
            // This uses the parameter, not the field. Ids outside 10..POSPRINTER_END return 1004
            // before super is called.
            if(deviceId < 10 || deviceId > this.deviceTypeMaxId) {
                return (resultCode = 1004L);
            }
        }

        resultCode = super.openService(deviceId, context);

        if(resultCode == 0L) {
            eventCallbacks.fireStatusUpdateEvent(new StatusUpdateEvent(this, 2001));
        }

        return resultCode;
    }


    /**
     * KSNET IC Reader 장치 정보 조회
     * @return response data, or null
     */
    public byte[] getDeviceInformation() {
        if(!isOpen()) {
            resultCode = 1006L;
            return null;
        }

        byte[] returnData = null;
        // Stays 1000 unless the write returns 0 and a non-empty reply arrives. An empty reply
        // array is still returned.
        resultCode = 1000L;

        KsNet ksNet = KsNet.getInstance();

        // Order: clear, add the request, Pack only in bgate mode, then PopAll for the write.
        ksNet.BufferClear();
        ksNet.AddDeviceInfo();
        if(isBgateMode()) {
            ksNet.Pack(1, deviceId);
        }

        // Direct read is on only for this exchange. It is switched off on every later return path,
        // even after a failed write or read.
        printerControl.setDirectRead(true);

        if(0L == printerControl.write(ksNet.PopAll())) {
            returnData = printerControl.getReadData(READ_TIMEOUT);
            if(returnData != null && returnData.length > 0) {
                resultCode = 0L;
            }
        }

        printerControl.setDirectRead(false);

        return returnData;
    }

    /**
     * KSNET IC Reader 무결성 검사
     * @return response data, or null
     */
    public byte[] checkIntegrity(String cid, byte programType) {
        // isOpen is checked before the arguments, so a closed device reports 1006 even for invalid
        // input.
        if(!isOpen()) {
            resultCode = 1006L;
            return null;
        }
        if(cid == null || cid.isEmpty()) {
            resultCode = 1004L;
            return null;
        }
        if(programType != 75 && programType != 83) // 'K' || 'S'
        {
            resultCode = 1004L;
            return null;
        }

        byte[] returnData = null;
        resultCode = 1000L;

        KsNet ksNet = KsNet.getInstance();

        ksNet.BufferClear();
        ksNet.AddIntegrity(cid, programType);
        if(isBgateMode()) {
            ksNet.Pack(1, deviceId);
        }

        printerControl.setDirectRead(true);

        if(0L == printerControl.write(ksNet.PopAll())) {
            returnData = printerControl.getReadData(READ_TIMEOUT);
            if(returnData != null && returnData.length > 0) {
                resultCode = 0L;
            }
        }

        printerControl.setDirectRead(false);

        return returnData;
    }

    /**
     * KSNET IC 신용카드 결제 요청
     * @param amount : 결재 금액
     * @param timeout :Timeout duration (Unit : seconds)
     * @return response data, or null
     */
    public byte[] creditTransaction(int amount, int timeout) {
        if(!isOpen()) {
            resultCode = 1006L;
            return null;
        }

        if(amount < 0) {
            resultCode = 1004L;
            return null;
        }
        // Zero or negative means no value was given. The default of 10 s makes the read wait
        // 1000*10 + 1000 = 11000 ms.
        if(timeout <= 0) {
            timeout = 10; // 초 미입력 시 10초 설정
        }

        byte[] returnData = null;
        resultCode = 1000L;

        KsNet ksNet = KsNet.getInstance();

        ksNet.BufferClear();
        // The same seconds value goes into the request and sets the read wait below. For example,
        // 30 gives 31000 ms.
        ksNet.AddCreditTransaction(amount, timeout);

        if(isBgateMode()) {
            ksNet.Pack(1, deviceId);
        }

        printerControl.setDirectRead(true);

        if(0L == printerControl.write(ksNet.PopAll())) {

            // timeout in second must be converted as millisecond (1000*sec)
            // and add 1000ms(=1sec) for response time
            returnData = printerControl.getReadData(1000*timeout + 1000);
            if(returnData != null && returnData.length > 0) {
                resultCode = 0L;
            }
        }

        printerControl.setDirectRead(false);

        return returnData;
    }

    /**
     * KSNET IC 신용카드 Fallback 거래 요청
     * @param errCode : 오류 코드
     * @param timeout : Timeout duration (Unit : seconds)
     * @return response data, or null
     */
    public byte[] fallbackTransaction(int errCode, int timeout) {
        if(!isOpen()) {
            resultCode = 1006L;
            return null;
        }

        // errCode 0 is accepted. Only negatives return 1004.
        if(errCode < 0) {
            resultCode = 1004L;
            return null;
        }
        if(timeout <= 0) {
            timeout = 10; // 초 미입력 시 10초 설정
        }

        byte[] returnData = null;
        resultCode = 1000L;

        KsNet ksNet = KsNet.getInstance();

        ksNet.BufferClear();
        ksNet.AddFallbackTransaction(errCode, timeout);

        if(isBgateMode()) {
            ksNet.Pack(1, deviceId);
        }

        printerControl.setDirectRead(true);

        if(0L == printerControl.write(ksNet.PopAll())) {
            // timeout in second must be converted as millisecond (1000*sec)
            // and add 1000ms(=1sec) for response time
            returnData = printerControl.getReadData(1000*timeout + 1000);
            if(returnData != null && returnData.length > 0) {
                resultCode = 0L;
            }
        }

        printerControl.setDirectRead(false);

        return returnData;
    }

    /**
     * KSNET IC 신용카드 거래 완료 요청
     * @return response data, or null
     */
    public byte[] secondGenerate(byte[] secondGenerateRequest,
                                 int amount,
                                 byte[] responseCode,
                                 byte[] authNumber,
                                 byte[] timeoutDuration) {
        if(!isOpen()) {
            resultCode = 1006L;
            return null;
        }

        if(amount < 0) {
            resultCode = 1004L;
            return null;
        }

        // Every byte array must be non-null and non-empty, or 1004 is returned. An amount of 0
        // passes.
        if(secondGenerateRequest == null || secondGenerateRequest.length == 0) {
            resultCode = 1004L;
            return null;
        }

        if(responseCode == null || responseCode.length == 0) {
            resultCode = 1004L;
            return null;
        }

        if(authNumber == null || authNumber.length == 0) {
            resultCode = 1004L;
            return null;
        }

        if(timeoutDuration == null || timeoutDuration.length == 0) {
            resultCode = 1004L;
            return null;
        }

        byte[] returnData = null;
        resultCode = 1000L;

        KsNet ksNet = KsNet.getInstance();

        ksNet.BufferClear();
        // timeoutDuration's own length is passed as the count. The read below still waits
        // READ_TIMEOUT, not this value.
        ksNet.AddSecondGenerate(secondGenerateRequest, amount, responseCode,
                authNumber, timeoutDuration, timeoutDuration.length);
        if(isBgateMode()) {
            ksNet.Pack(1, deviceId);
        }

        printerControl.setDirectRead(true);

        if(0L == printerControl.write(ksNet.PopAll())) {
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
     * KSNET IC 신용카드 취소요청
     * @return write result
     */
    public long cancelTransaction() {
        // Only writes the cancel request: there is no direct read and no reply is read. resultCode
        // is set only when the device is closed, and the write result is returned.
        if(!isOpen()) {
            return (resultCode = 1006L);
        }

        KsNet ksNet = KsNet.getInstance();

        ksNet.BufferClear();
        ksNet.AddCancelTransaction();
        if(isBgateMode()) {
            ksNet.Pack(1, deviceId);
        }

        return printerControl.write(ksNet.PopAll());
    }


}
