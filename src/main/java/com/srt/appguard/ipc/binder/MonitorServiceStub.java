/*
 * Unpacks a monitored app's binder call into a Message and passes it to logMessage, which a
 * subclass supplies. The caller must write the interface token, an int presence flag and then the
 * parceled message, in that order.
 */
package com.srt.appguard.ipc.binder;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import com.srt.appguard.monitor.log.Message;

/**
 * Receiving side of the monitor service's binder interface: a monitored app's call carries one
 * log message, which onTransact unmarshals and hands to logMessage.
 */
public abstract class MonitorServiceStub extends Binder {
	public static final String DESCRIPTOR = "com.srt.appguard.ipc.binder.MonitorService";

	public abstract void logMessage(Message message);

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		if (code != FIRST_CALL_TRANSACTION) {
			return super.onTransact(code, data, reply, flags);
		}
		// Throws a SecurityException if the caller wrote a different interface token, so a
		// mismatched client never reaches logMessage.
		data.enforceInterface(DESCRIPTOR);
		Message message = data.readInt() != 0 ? Message.CREATOR.createFromParcel(data) : null;
		logMessage(message);
		// reply is null for one-way calls, which expect no answer.
		if (reply != null) {
			reply.writeNoException();
		}
		return true;
	}
}
