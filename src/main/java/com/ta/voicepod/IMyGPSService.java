package com.ta.voicepod;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The binder interface VoicepodUpdateService serves to its bound clients.
 */
public interface IMyGPSService extends IInterface {

	int getCounter() throws RemoteException;

	abstract class Stub extends Binder implements IMyGPSService {
		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
