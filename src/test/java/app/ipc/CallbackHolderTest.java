/*
 * Checks under Robolectric that a CallbackHolder written to a Parcel and read back keeps a binder
 * that reaches the original object. A send on the copy must call the original's onCallback with
 * the same code and bundle. Reading two copies from two writes must also give the same underlying
 * binder.
 */
package app.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallbackHolderTest {

    static class Recorder extends CallbackHolder {
        /**
         * -1 means no callback has arrived yet.
         */
        int code = -1;
        Bundle data;

        Recorder() {
            super(Parcel.obtain());
        }

        @Override
        protected void onCallback(int statusCode, Bundle resultData) {
            code = statusCode;
            data = resultData;
        }
    }

    @Test
    public void sendOnAParcelledCopyReachesTheOriginal() throws Exception {
        Recorder holder = new Recorder();
        Parcel parcel = Parcel.obtain();
        holder.writeToParcel(parcel, 0);
        holder.writeToParcel(parcel, 0);
        // The parcel has to be rewound to its start before reading; otherwise createFromParcel
        // reads from the end of the written data.
        parcel.setDataPosition(0);
        CallbackHolder copy = CallbackHolder.CREATOR.createFromParcel(parcel);
        CallbackHolder second = CallbackHolder.CREATOR.createFromParcel(parcel);

        Bundle bundle = new Bundle();
        bundle.putString("result", "done");
        copy.binder.send(3, bundle);

        assertEquals(3, holder.code);
        assertEquals("done", holder.data.getString("result"));
        // Both copies were read from writes of the same holder, so they must wrap the same binder
        // object.
        assertSame(copy.binder.asBinder(), second.binder.asBinder());
    }
}
