// Stand-in for Play Services' obfuscated base Binder stub (BaseStub) that the first-commit
// maps/model/a stubs extend.
package com.google.android.gms.c;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public class gp extends Binder implements IInterface {

    @Override
    public IBinder asBinder() {
        return this;
    }
}
