// Stand-in for Google's AIDL base Binder stub (com.google.android.aidl.BaseStub) that the
// maps/model/internal delegate stubs extend.
package com.google.android.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public class BaseStub extends Binder implements IInterface {

    @Override
    public IBinder asBinder() {
        return this;
    }
}
