/*
 * Holds one shared instance whose methods are almost all native calls, implemented outside Java
 * through JNI. The Add methods return a long, while Buffer, PopAll, BufferSize, BufferClear,
 * PushBack and Pack work with a buffer held on the native side. The Create methods take byte-array
 * inputs and return a new byte array. The two Java-bodied overloads drop their boolean and forward
 * to the native versions.
 */
package com.bixolon.commonlib.emul.van;

public class Nice {
    /**
     * volatile makes sure a thread that reads a non-null value also sees the fully constructed
     * object, which the double-checked locking below depends on.
     */
    private static volatile Nice vanNice = null;

    public static Nice getInstance() {
        // This first check runs without a lock, so calls after the instance exists skip
        // synchronization.
        if (vanNice == null) {
            synchronized (Nice.class) {
                // The second check under the lock stops two threads that both passed the first
                // check from each creating an instance.
                if (vanNice == null)
                    vanNice = new Nice();

            }
        }
        return vanNice;
    }



    public native byte[] Buffer();

    public native byte[] PopAll();

    public native int BufferSize();

    public native void BufferClear();

    public native long PushBack(byte[] buf, int pbBufLen);

    public native void Pack(int messageID, int messageLen);

    public native long AddDeviceInfo();

    public native long AddReset(int resetSoftKey);

    public native long AddIntegrity();

    public native long AddMessageSessionKey(byte[] pbMSK);

    public native long AddInitMutualAuth(byte[] pbMSK);

    public native long AddCompleteMutualAuth(byte[] pbSessionKey);

    public native long AddSafeCardKeySync(byte pbKmsMode, String pbKIA);

    public native long AddSafeCardKeyDownload(byte pbKCertVersion, byte[] pbKID, String pbKCV, byte[] pbKCertData, byte[] pbRND, byte[] pbSKR, byte[] pbDerivationID, byte[] pbDerivationMAC);

    public native long AddCreditTransaction(int timeout, int price, String tid, byte paymentType);

    // is8bin is accepted for API compatibility but not passed to the native layer
    public long AddCreditTransaction(int timeout, int price, String tid, byte paymentType, boolean is8bin) {
        return AddCreditTransaction(timeout, price, tid, paymentType);
    }

    public native long AddFallbackTransaction(int timeout);

    // is8bin is accepted for API compatibility but not passed to the native layer
    public long AddFallbackTransaction(int timeout, boolean is8bin) {
        return AddFallbackTransaction(timeout);
    }

    public native long AddSecondGenerate(byte[] pbRsPubKeyID, byte[] pbRsPubKeyHasingValue, byte[] pbRsData, byte[] pbRsSignData, byte[] pbRsAppVersion);

    public native long AddCancelTransaction();

    public native byte[] CreateRandomNum();

    public native byte[] CreateMSK(byte[] pbMSK, byte[] pbRSID, byte[] pbPrivateKey);

    public native byte[] CreateAuthSessionKey(byte[] pbMSK, byte[] pbHRND, byte[] pbResponseRND);

    public native byte[] CreateEncryptedRND(byte[] pbInitRND, byte[] pbMSK, byte[] pbRSID);
}
