/*
 * Carries an ICallback binder across processes inside a Parcel. On the sending side, writeToParcel
 * lazily creates one local CallbackStub and writes its binder. On the receiving side, the Parcel
 * constructor wraps the binder it reads with ICallback.Stub.asInterface. When send reaches the
 * stub, it is forwarded to onCallback, which subclasses override. Because handler is final and
 * null, send always calls onCallback directly on whatever thread delivered it.
 */
package app.ipc;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base class for IPC callbacks.
 * Subclasses override onCallback(int, Bundle) to receive the result.
 */
@SuppressLint("BanParcelableUsage")
public class CallbackHolder implements Parcelable {
    final Handler handler = null;
    ICallback binder;

    /**
     * Receiving side: binder becomes whatever asInterface returns for the strong binder read from
     * the parcel.
     */
    CallbackHolder(Parcel in) {
        binder = ICallback.Stub.asInterface(in.readStrongBinder());
    }

    protected void onCallback(int statusCode, Bundle resultData) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Locking makes concurrent parcel writes create a single stub, so every parcel written
        // from this holder carries the same binder.
        synchronized (this) {
            if (binder == null) {
                binder = new CallbackStub();
            }
            out.writeStrongBinder(binder.asBinder());
        }
    }

    public static final Creator<CallbackHolder> CREATOR = new Creator<CallbackHolder>() {
        public CallbackHolder createFromParcel(Parcel in) {
            return new CallbackHolder(in);
        }

        public CallbackHolder[] newArray(int size) {
            return new CallbackHolder[size];
        }
    };

    class CallbackStub extends ICallback.Stub {
        @Override
        public void send(int statusCode, Bundle resultData) {
            // handler is fixed at null, so this always takes the else branch and calls onCallback
            // on the caller's thread.
            if (handler != null) {
                handler.post(new CallbackRunnable(statusCode, resultData));
            } else {
                onCallback(statusCode, resultData);
            }
        }
    }

    class CallbackRunnable implements Runnable {
        final int code;
        final Bundle data;

        CallbackRunnable(int resultCode, Bundle resultData) {
            code = resultCode;
            data = resultData;
        }

        @Override
        public void run() {
            onCallback(code, data);
        }
    }
}
