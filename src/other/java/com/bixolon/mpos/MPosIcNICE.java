/*
 * Drives an IC card module through an open port by sending framed commands and returning the
 * module's raw reply. It also derives SEED session keys locally. Each device command follows the
 * same steps. It checks that the port is open and the arguments are valid, then marks resultCode
 * as pending (1000). It builds the frame in the shared Nice buffer, wrapping it with Pack only in
 * Bgate mode. It writes the frame with direct read enabled and reads the reply. The local key
 * steps chain together: the MSK from the three-argument createMessageSessionKey keys
 * createAuthenticationSessionKey, and that method's ASK keys createEncryptedRND.
 */
package com.bixolon.mpos;

import android.content.Context;

import com.bixolon.commonlib.emul.van.Nice;
import com.bixolon.mpos.event.StatusUpdateEvent;
import com.bixolon.mpos.util.SeedEncryption;

/**
 * Keeps no device state of its own; the id, port settings, resultCode and printerControl are
 * inherited fields set up here and in openService.
 */
public class MPosIcNICE extends MPosControllerDevices {

    private String TAG = MPosIcNICE.class.getSimpleName();


    /**
     * 생성자
     */
    public MPosIcNICE() {
        // deviceType and deviceId start at 10, which is also the lowest id that openService
        // accepts in Bgate mode.
        deviceType        = 10;
        deviceId          = 10;
        // Upper bound of the id range that openService checks in Bgate mode.
        deviceTypeMaxId   = POSPRINTER_END;

        textEncoding      = 437;

        // Starts as null; the command methods only touch printerControl after isOpen() has
        // returned true.
        printerControl    = null;

        resultCode        = 0L;

        interfaceType     = 0;
        commandMode       = 0;
        transactionMode   = 0;
        timeout           = 3;
        address           = "";
        port              = DEFAULT_PORT;

    }

    /**
     * provides to open Port. currently the parameters are not affected to any settings.
     *
     * @param context run condition
     */
    @Override
    public long openService(Context context) {
        // Passes the current deviceId field, which is 10 as set by the constructor, to the
        // two-argument overload.
        return openService(deviceId, context);
    }

    /**
     * provides to open Port. currently the parameters are not affected to any settings.
     *
     * @param deviceId device id, interface type
     * @param context  run condition
     */
    @Override
    public long openService(int deviceId, Context context) {
        // In Bgate mode an id outside 10..deviceTypeMaxId is rejected with 1004 before the
        // superclass is reached; outside Bgate mode any id goes on to the superclass.
        if (isBgateMode() && ((deviceId < 10 || deviceId > deviceTypeMaxId))) {
            resultCode = 1004L;
            return resultCode;
        }

        resultCode = super.openService(deviceId, context);
        if (resultCode == 0L) {
            // Listeners get status 2001 only when the superclass open returned 0; a failed open
            // fires no event.
            eventCallbacks.fireStatusUpdateEvent(new StatusUpdateEvent(this, 2001));
        }

        return resultCode;
    }

    /**
     * IC 모듈의 장치 정보를 요청한다.
     *
     * @return response data or null
     */
    public byte[] getDeviceInformation() {
        // Every command method starts with this check and returns null with 1006 when the port is
        // not open.
        if (!isOpen()) {
            resultCode = 1006L;
            return null;
        }

        // Pending value: it is replaced by 0 only when a non-empty reply arrives, so a failed
        // write or an empty read leaves 1000 as the result.
        resultCode = 1000L;

        byte[] response;

        // Nice is a shared singleton, so its buffer is cleared first to keep bytes from any
        // earlier command out of this frame.
        Nice nice = Nice.getInstance();
        nice.BufferClear();
        nice.AddDeviceInfo();

        if (isBgateMode()){
            // Pack runs after the command is added and before PopAll, so it applies to the whole
            // frame; in non-Bgate mode the bare command is sent.
            nice.Pack(1, deviceId);
        }

        // Direct read is switched on before the write so getReadData can collect the reply, and it
        // is switched back off after both the success and the failure branch.
        printerControl.setDirectRead(true);
        if (0L == printerControl.write(nice.PopAll()))
        {
            response = printerControl.getReadData(READ_TIMEOUT);
            // Only a non-null reply with at least one byte counts as success; an empty array is
            // still returned to the caller, with resultCode left at 1000.
            if (response != null && response.length > 0)
            {
                resultCode = 0L;
            }
        } else {
            // A failed write skips the read entirely and returns null.
            response = null;
        }
        printerControl.setDirectRead(false);

        return response;
    }

    /**
     * IC Master Reset
     *
     * @param rebootType reboot after specific times
     * @return readData execution successful or failure
     */
    public byte[] reset(int rebootType) {
        if (!isOpen()) {
            resultCode = 1006L;
            return null;
        }
        // rebootType must be 0 to 9; for example, 10 or -1 returns null with 1004 and nothing is
        // sent.
        if (rebootType < 0 || rebootType > 9) {
            resultCode = 1004L;
            return null;
        }

        resultCode = 1000L;

        byte[] response;

        Nice nice = Nice.getInstance();
        nice.BufferClear();
        nice.AddReset(rebootType);

        if (isBgateMode()){
            nice.Pack(1, deviceId);
        }

        printerControl.setDirectRead(true);
        if (0L == printerControl.write(nice.PopAll()))
        {
            response = printerControl.getReadData(READ_TIMEOUT);
            if (response != null && response.length > 0)
            {
                resultCode = 0L;
            }
        } else {
            response = null;
        }
        printerControl.setDirectRead(false);

        return response;
    }

    /**
     *  IC Master Integrity check
     * @return response data or null
     */
    public byte[] checkIntegrity() {
        if (!isOpen()) {
            resultCode = 1006L;
            return null;
        }

        // Same send-and-read sequence as getDeviceInformation, with the integrity command as the
        // payload.
        resultCode = 1000L;

        byte[] response;

        Nice nice = Nice.getInstance();
        nice.BufferClear();
        nice.AddIntegrity();

        if (isBgateMode()){
            nice.Pack(1, deviceId);
        }

        printerControl.setDirectRead(true);
        if (0L == printerControl.write(nice.PopAll()))
        {
            response = printerControl.getReadData(READ_TIMEOUT);
            if (response != null && response.length > 0)
            {
                resultCode = 0L;
            }
        } else {
            response = null;
        }
        printerControl.setDirectRead(false);

        return response;
    }

    /**
     *
     * @return success data or failure(null)
     */
    public byte[] createMessageSessionKey(byte[] RND_P1) {
        if (!isOpen()) {
            resultCode = 1006L;
            return null;
        }
        // Exactly 8 random bytes are required; a 7- or 9-byte array returns null with 1004.
        if( RND_P1 == null || RND_P1.length != 8 ) {
            resultCode = 1004L;
            return null;
        }

        resultCode = 1000L;

        byte[] response;

        Nice nice = Nice.getInstance();
        nice.BufferClear();
        // This overload only sends P1 to the module and returns its reply; the local MSK
        // derivation is the three-argument overload.
        nice.AddMessageSessionKey(RND_P1);

        if (isBgateMode()){
            nice.Pack(1, deviceId);
        }

        printerControl.setDirectRead(true);
        if (0L == printerControl.write(nice.PopAll()))
        {
            response = printerControl.getReadData(READ_TIMEOUT);
            if (response != null && response.length > 0)
            {
                resultCode = 0L;
            }
        } else {
            response = null;
        }
        printerControl.setDirectRead(false);

        return response;
    }

    /**
     * IC 메세지 내부 암호화 Key 생성
     *
     * @return MSK
     */
    public byte[] createMessageSessionKey(byte[] RND_P1, byte[] RND_R1, byte[] DIKNumber) {
        // No bytes are exchanged with the device here, yet an open port is still required.
        if (!isOpen()) {
            resultCode = 1006L;
            return null;
        }
        if( RND_P1 == null || RND_P1.length != 8 ) {
            resultCode = 1004L;
            return null;
        }
        if( RND_R1 == null || RND_R1.length != 8 ) {
            resultCode = 1004L;
            return null;
        }
        // The 16-byte DIKNumber is the 128-bit SEED key used to derive the MSK.
        if( DIKNumber == null || DIKNumber.length != 16 ) {
            resultCode = 1004L;
            return null;
        }

        // SEED runs 16 rounds with two 32-bit subkeys each, so the schedule holds 32 ints.
        final int ROUND_KEY_SIZE = 32;

        int[] tmpRk = new int[ROUND_KEY_SIZE];
        // The plaintext is one 16-byte SEED block, built from the two 8-byte randoms.
        byte[] RND_FROM = new byte[16];
        byte[] MSK = new byte[16];

        int offset = 0;

        // Interleaved seed block R1[0..3] P1[4..7] P1[0..3] R1[4..7], matching the module's order
        System.arraycopy(RND_R1, 0, RND_FROM, offset, 4);
        offset += 4;
        System.arraycopy(RND_P1, 4, RND_FROM, offset, 4);
        offset += 4;
        System.arraycopy(RND_P1, 0, RND_FROM, offset, 4);
        offset += 4;
        System.arraycopy(RND_R1, 4, RND_FROM, offset, 4);

        // Expands DIKNumber into round keys first, because SeedEncrypt needs the filled schedule
        // to encrypt RND_FROM into MSK.
        SeedEncryption.SeedRoundKey(tmpRk, DIKNumber);
        SeedEncryption.SeedEncrypt(RND_FROM, tmpRk, MSK);

        // The result is set to 0 directly, since there is no I/O that could fail.
        resultCode = 0L;

        return MSK;
    }

    /**
     * send to IC Data, IC 확인을 위해 RND 값을 송수신 한다.
     *
     * @param RND_P2 Random Number 8byte
     * @return response
     */
    public byte[] initMutualAuth(byte[] RND_P2) {
        if (!isOpen()) {
            resultCode = 1006L;
            return null;
        }
        // RND_P2 must be exactly 8 bytes, the same size that createAuthenticationSessionKey and
        // createEncryptedRND later require for it.
        if( RND_P2 == null || RND_P2.length != 8 ) {
            resultCode = 1004L;
            return null;
        }

        resultCode = 1000L;

        byte[] response;

        Nice nice = Nice.getInstance();
        nice.BufferClear();
        // Sends P2 to the module and returns its raw reply.
        nice.AddInitMutualAuth(RND_P2);

        if (isBgateMode()){
            nice.Pack(1, deviceId);
        }

        printerControl.setDirectRead(true);
        if (0L == printerControl.write(nice.PopAll()))
        {
            response = printerControl.getReadData(READ_TIMEOUT);
            if (response != null && response.length > 0)
            {
                resultCode = 0L;
            }
        } else {
            response = null;
        }
        printerControl.setDirectRead(false);

        return response;
    }

    /**
     * 인증된 카드 세션키 생성
     *
     * @return ASK
     */
    public byte[] createAuthenticationSessionKey(byte[] RND_P2, byte[] RND_R2, byte[] MSK) {
        if (!isOpen()) {
            resultCode = 1006L;
            return null;
        }
        if( RND_P2 == null || RND_P2.length != 8 ) {
            resultCode = 1004L;
            return null;
        }
        if( RND_R2 == null || RND_R2.length != 8 ) {
            resultCode = 1004L;
            return null;
        }
        // MSK must be the 16-byte output of the three-argument createMessageSessionKey.
        if( MSK == null || MSK.length != 16 ) {
            resultCode = 1004L;
            return null;
        }

        final int ROUND_KEY_SIZE = 32;

        int[] tmpRk = new int[ROUND_KEY_SIZE];
        byte[] RND_FROM2 = new byte[16];
        byte[] ASK = new byte[16];

        // The block layout is R2[0..3], P2[4..7], R2[4..7], P2[0..3]; this order differs from the
        // MSK block, so the same bytes in another order give a different key.
        System.arraycopy(RND_R2, 0, RND_FROM2, 0, 4);
        System.arraycopy(RND_P2, 4, RND_FROM2, 4, 4);
        System.arraycopy(RND_R2, 4, RND_FROM2, 8, 4);
        System.arraycopy(RND_P2, 0, RND_FROM2, 12, 4);

        // The MSK is the SEED key here, which chains this step onto the message session key.
        SeedEncryption.SeedRoundKey(tmpRk, MSK);
        SeedEncryption.SeedEncrypt(RND_FROM2, tmpRk, ASK);

        resultCode = 0L;

        return ASK;
    }

    /**
     * 인증된 카드 세션키 암호화
     *
     * @return ENC_RND2
     */
    public byte[] createEncryptedRND(byte[] RND_P2, byte[] RND_R2, byte[] ASK) {
        if (!isOpen()) {
            resultCode = 1006L;
            return null;
        }
        if( RND_P2 == null || RND_P2.length != 8 ) {
            resultCode = 1004L;
            return null;
        }
        if( RND_R2 == null || RND_R2.length != 8 ) {
            resultCode = 1004L;
            return null;
        }
        // ASK must be the 16-byte result of createAuthenticationSessionKey.
        if( ASK == null || ASK.length != 16 ) {
            resultCode = 1004L;
            return null;
        }

        final int ROUND_KEY_SIZE = 32;

        int[] tmpRk = new int[ROUND_KEY_SIZE];
        byte[] RND_FORM2 = new byte[16];
        byte[] ENC_RND2 = new byte[16];

        // The block layout is P2[0..3], R2[4..7], P2[4..7], R2[0..3]. The inputs match the ASK
        // step, but this order makes a different plaintext.
        System.arraycopy(RND_P2, 0, RND_FORM2, 0, 4);
        System.arraycopy(RND_R2, 4, RND_FORM2, 4, 4);
        System.arraycopy(RND_P2, 4, RND_FORM2, 8, 4);
        System.arraycopy(RND_R2, 0, RND_FORM2, 12, 4);

        // Encrypting under ASK gives ENC_RND2, the 16-byte value that completeMutualAuth can carry
        // to the module.
        SeedEncryption.SeedRoundKey(tmpRk, ASK);
        SeedEncryption.SeedEncrypt(RND_FORM2, tmpRk, ENC_RND2);

        resultCode = 0L;

        return ENC_RND2;
    }

    /**
     * 단말기에서 계산된 암호화된 RND 데이터를 전송하면 결과값을 수신한다.
     *
     * @param RND_ENC 암호화된 Random Number
     * @return null or response
     */
    public byte[] completeMutualAuth(byte[] RND_ENC) {
        if (!isOpen()) {
            resultCode = 1006L;
            return null;
        }
        // Any non-empty length is accepted here, unlike the fixed 8- and 16-byte checks of the
        // earlier steps.
        if( RND_ENC == null || RND_ENC.length == 0 ) {
            resultCode = 1004L;
            return null;
        }

        resultCode = 1000L;

        byte[] response;

        Nice nice = Nice.getInstance();
        nice.BufferClear();
        nice.AddCompleteMutualAuth(RND_ENC);

        if (isBgateMode()){
            nice.Pack(1, deviceId);
        }

        printerControl.setDirectRead(true);
        if (0L == printerControl.write(nice.PopAll()))
        {
            response = printerControl.getReadData(READ_TIMEOUT);
            if (response != null && response.length > 0)
            {
                resultCode = 0L;
            }
        } else {
            response = null;
        }
        printerControl.setDirectRead(false);

        return response;
    }

    /**
     * 단말기 Key 동기화 정보를 전달하면 SAFE 카드 내부의 Key Image 에 SAM 이
     * 가지고 있는 Key Image 를 최신화 시키고 관련 Key Sync 값을 Response 로 전달
     *
     * @return response
     */
    public byte[] safeCardKeySync(byte CMD, String Info) {
        if (!isOpen()) {
            resultCode = 1006L;
            return null;
        }
        // CMD must be 0x31 or 0x32, the ASCII digits '1' and '2'; any other byte returns null with
        // 1004.
        if( CMD != 0x31 && CMD != 0x32 ) {
            resultCode = 1004L;
            return null;
        }
        // A null or empty Info string is rejected before the frame is built.
        if( Info == null || Info.isEmpty() ) {
            resultCode = 1004L;
            return null;
        }

        resultCode = 1000L;

        byte[] response;

        Nice nice = Nice.getInstance();
        nice.BufferClear();
        nice.AddSafeCardKeySync(CMD, Info);

        if (isBgateMode()){
            nice.Pack(1, deviceId);
        }

        printerControl.setDirectRead(true);
        if (0L == printerControl.write(nice.PopAll()))
        {
            response = printerControl.getReadData(READ_TIMEOUT);
            if (response != null && response.length > 0)
            {
                resultCode = 0L;
            }
        } else {
            response = null;
        }
        printerControl.setDirectRead(false);

        return response;
    }

    /**
     * 단말기에서 전달받은 Key 값을 SAFE 카드 내부의 Key Image 영역 및 관련
     * 정보를 최신화 시키는 경우 사용한다.
     *
     * @param CMD "1" - DEK, FLD, APP Key<br/>"2" - Hash Table<br/>
     * @return response
     */
    public byte[] safeCardKeyDownload(byte CMD, byte[] VanID, String TID, byte[] DIKNumber, byte[] PDMKNumber,
                                      byte[] ENC, byte[] ValidityPeriod, byte[] DecommisioningList) {
        if (!isOpen()) {
            resultCode = 1006L;
            return null;
        }
        // The same two-value CMD rule applies as in safeCardKeySync, matching the "1"/"2" choices
        // in the javadoc.
        if( CMD != 0x31 && CMD != 0x32 ) {
            resultCode = 1004L;
            return null;
        }
        // Each remaining argument is only checked for null or empty; its length is not checked, so
        // its size is left to the module.
        if( VanID == null || VanID.length == 0 ) {
            resultCode = 1004L;
            return null;
        }
        if( TID == null || TID.isEmpty() ) {
            resultCode = 1004L;
            return null;
        }
        if( DIKNumber == null || DIKNumber.length == 0 ) {
            resultCode = 1004L;
            return null;
        }
        if( PDMKNumber == null || PDMKNumber.length == 0 ) {
            resultCode = 1004L;
            return null;
        }
        if( ENC == null || ENC.length == 0 ) {
            resultCode = 1004L;
            return null;
        }
        if( ValidityPeriod == null || ValidityPeriod.length == 0 ) {
            resultCode = 1004L;
            return null;
        }
        if( DecommisioningList == null || DecommisioningList.length == 0 ) {
            resultCode = 1004L;
            return null;
        }

        resultCode = 1000L;

        byte[] response;

        Nice nice = Nice.getInstance();
        nice.BufferClear();
        // All eight values go into one frame in the order given; the reply comes back unparsed.
        nice.AddSafeCardKeyDownload(CMD, VanID, TID, DIKNumber, PDMKNumber, ENC, ValidityPeriod, DecommisioningList);

        if (isBgateMode()){
            nice.Pack(1, deviceId);
        }

        printerControl.setDirectRead(true);
        if (0L == printerControl.write(nice.PopAll()))
        {
            response = printerControl.getReadData(READ_TIMEOUT);
            if (response != null && response.length > 0)
            {
                resultCode = 0L;
            }
        } else {
            response = null;
        }
        printerControl.setDirectRead(false);

        return response;
    }

    /**
     * IC 모듈에 기간계 승인 정보를 전달하면 SAM이 이를 EMV 프로토콜 정보로 변환하여
     * 신용카드 거래를 진행시키는 기능으로 접촉, 비접촉 카드 거래가 모두 가능한 신용 거래를 진행
     *
     * @param TimeoutSeconds IC 칩 Read 를 기다리는 Timeout 값
     * @param amount 거래 금액
     * @param TID 기간계로 전송할 Terminal ID 정보
     * @param AppOption "0" - EMV Application(K330) 클리어 카드
     *                       "1" - Fallback 거래 수행 카드
     * @return response
     */
    public byte[] creditTransaction(int TimeoutSeconds, int amount, String TID, byte AppOption) {
        if (!isOpen()) {
            resultCode = 1006L;
            return null;
        }
        // A zero or negative timeout is replaced with 10 rather than rejected; for example, -5
        // becomes 10 before it goes into the frame.
        if( TimeoutSeconds <= 0 ) {
            TimeoutSeconds = 10;
        }
        // A zero amount passes; only negative amounts are refused.
        if( amount < 0 ) {
            resultCode = 1004L;
            return null;
        }
        if( TID == null || TID.isEmpty() ) {
            resultCode = 1004L;
            return null;
        }
        // AppOption must be 0x30 or 0x31, the ASCII '0' or '1' from the javadoc.
        if( AppOption != 0x30 && AppOption != 0x31 ) {
            resultCode = 1004L;
            return null;
        }

        resultCode = 1000L;

        byte[] response;

        Nice nice = Nice.getInstance();
        nice.BufferClear();
        nice.AddCreditTransaction(TimeoutSeconds, amount, TID, AppOption);

        if (isBgateMode()){
            nice.Pack(1, deviceId);
        }

        printerControl.setDirectRead(true);
        if (0L == printerControl.write(nice.PopAll()))
        {
            // The read still waits READ_TIMEOUT; TimeoutSeconds only travels inside the frame to
            // the module.
            response = printerControl.getReadData(READ_TIMEOUT);
            if (response != null && response.length > 0)
            {
                resultCode = 0L;
            }
        } else {
            response = null;
        }
        printerControl.setDirectRead(false);

        return response;
    }

    /**
     * 넘어온 승인 응답 정보를 이용하여 Gen ac2 처리 및 스크립트 처리
     *
     * @return response
     */
    public byte[] secondGenerate(byte[] telLength, byte[] rspCode, byte[] addRspData, byte[] iad, byte[] issuerScript) {
        if (!isOpen()) {
            resultCode = 1006L;
            return null;
        }
        // All five response fields must be non-empty, or the method returns null with 1004 before
        // any bytes are sent.
        if( telLength == null || telLength.length == 0 ) {
            resultCode = 1004L;
            return null;
        }
        if( rspCode == null || rspCode.length == 0 ) {
            resultCode = 1004L;
            return null;
        }
        if( addRspData == null || addRspData.length == 0 ) {
            resultCode = 1004L;
            return null;
        }
        if( iad == null || iad.length == 0 ) {
            resultCode = 1004L;
            return null;
        }
        if( issuerScript == null || issuerScript.length == 0 ) {
            resultCode = 1004L;
            return null;
        }

        resultCode = 1000L;

        byte[] response;

        Nice nice = Nice.getInstance();
        nice.BufferClear();
        // The fields are packed in argument order, and the module's reply comes back unparsed.
        nice.AddSecondGenerate(telLength, rspCode, addRspData, iad, issuerScript);

        if (isBgateMode()){
            nice.Pack(1, deviceId);
        }

        printerControl.setDirectRead(true);
        if (0L == printerControl.write(nice.PopAll()))
        {
            response = printerControl.getReadData(READ_TIMEOUT);
            if (response != null && response.length > 0)
            {
                resultCode = 0L;
            }
        } else {
            response = null;
        }
        printerControl.setDirectRead(false);

        return response;
    }

    /**
     * Fallback 거래를 인식시키는 카드 정보 수집
     *
     * @param TimeoutSeconds IC 칩 Read 를 기다리는 Timeout 값
     * @return response
     */
    public byte[] fallbackTransaction(int TimeoutSeconds) {
        if (!isOpen()) {
            resultCode = 1006L;
            return null;
        }
        // The same fallback as creditTransaction applies here: a timeout of 0 is sent as 10.
        if( TimeoutSeconds <= 0 ) {
            TimeoutSeconds = 10;
        }

        resultCode = 1000L;

        byte[] response;

        Nice nice = Nice.getInstance();
        nice.BufferClear();
        // Only the timeout goes into this frame; the returned bytes are the module's raw reply.
        nice.AddFallbackTransaction(TimeoutSeconds);

        if (isBgateMode()){
            nice.Pack(1, deviceId);
        }

        printerControl.setDirectRead(true);
        if (0L == printerControl.write(nice.PopAll()))
        {
            response = printerControl.getReadData(READ_TIMEOUT);
            if (response != null && response.length > 0)
            {
                resultCode = 0L;
            }
        } else {
            response = null;
        }
        printerControl.setDirectRead(false);

        return response;
    }
}
