/*
 * Defines a two-call Binder interface, runTrans and modifyConfig, that each take a Bundle. On the
 * caller side, Proxy writes the interface token, a presence flag and the Bundle into a Parcel and
 * sends it with a transaction code. On the service side, Stub.onTransact reads the same layout,
 * calls the matching method and writes an exception header followed by the result. asInterface
 * returns the Stub object itself when caller and service share a process, and otherwise wraps the
 * remote binder in a Proxy.
 */
package com.selnebex.uniterm.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IUnitermService extends IInterface
{
	/**
	 * Run a transaction with the request Bundle.
	 * @param request Bundle of the request (contains key/value pairs).
	 * @return Bundle of the response.
	 */
	Bundle runTrans(Bundle request) throws RemoteException;

	boolean modifyConfig(Bundle settings) throws RemoteException;

	public static abstract class Stub extends Binder implements
			IUnitermService
	{
		private static final String DESCRIPTOR = "com.selnebex.uniterm.service.IUnitermService";
		/**
		 * Stub and Proxy must use the same codes; runTrans is FIRST_CALL_TRANSACTION and
		 * modifyConfig is the next code above it.
		 */
		static final int TRANSACTION_runTrans = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_modifyConfig = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub()
		{
			// Registering under DESCRIPTOR lets queryLocalInterface find this object when the
			// caller is in the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IUnitermService asInterface(IBinder obj)
		{
			if ((obj == null))
			{
				return null;
			}
			// In the same process this returns the Stub, so calls run directly without any Parcel;
			// across processes it returns null and a Proxy is built.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			return ((iin != null) && (iin instanceof IUnitermService)) ? ((IUnitermService) iin)
					: new Proxy(obj);
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException
		{
			switch (code)
			{
			// Callers send this code to ask which interface the binder implements, so the
			// descriptor is the only reply.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_runTrans:
			{
				// Checks the token that Proxy wrote with writeInterfaceToken; a different
				// descriptor throws a SecurityException before anything else is read.
				data.enforceInterface(DESCRIPTOR);
				Bundle arg0 = null;
				// An int of 0 stands for a null Bundle and any other value means a Bundle follows,
				// matching the 1 or 0 that Proxy writes.
				if ((0 != data.readInt()))
				{
					arg0 = Bundle.CREATOR.createFromParcel(data);
				}
				Bundle result = runTrans(arg0);
				// The exception header must come before the result, because Proxy calls
				// readException before it reads the flag.
				reply.writeNoException();
				if (result != null)
				{
					reply.writeInt(1);
					result.writeToParcel(reply,
							Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				}
				else
				{
					reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_modifyConfig:
			{
				data.enforceInterface(DESCRIPTOR);
				Bundle arg0 = null;
				if ((0 != data.readInt()))
				{
					arg0 = Bundle.CREATOR.createFromParcel(data);
				}
				boolean _result = this.modifyConfig(arg0);
				reply.writeNoException();
				// The boolean travels as an int, and Proxy treats any nonzero value as true.
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			}
			// Codes this switch does not handle fall through to the default Binder handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IUnitermService
		{
			private IBinder remote;
			Proxy(IBinder remote)
			{
				this.remote = remote;
			}
			@Override
			public IBinder asBinder() { return this.remote; }
			@Override
			public Bundle runTrans(Bundle request) throws RemoteException
			{
				// Both Parcels come from a pool and are recycled in the finally block, even when
				// transact or readException throws.
				Parcel dataIn = Parcel.obtain();
				Parcel dataOut = Parcel.obtain();
				Bundle result;
				try
				{
					dataIn.writeInterfaceToken(DESCRIPTOR);
					if (request != null)
					{
						dataIn.writeInt(1);
						request.writeToParcel(dataIn, 0);
					}
					else
					{
						dataIn.writeInt(0);
					}
					// Flags of 0 make this a blocking call that returns only after the service
					// writes its reply.
					remote.transact(TRANSACTION_runTrans, dataIn, dataOut, 0);
					// Rethrows any exception the service wrote into the reply before the result is
					// parsed.
					dataOut.readException();
					if ((0 != dataOut.readInt()))
					{
						result = Bundle.CREATOR.createFromParcel(dataOut);
					}
					else
					{
						result = null;
					}
				} finally {
					dataOut.recycle();
					dataIn.recycle();
				}
				return result;
			}
			@Override
			public boolean modifyConfig(Bundle settings) throws RemoteException
			{
				Parcel dataIn = Parcel.obtain();
				Parcel dataOut = Parcel.obtain();
				boolean result;
				try
				{
					dataIn.writeInterfaceToken(DESCRIPTOR);
					if (settings!=null)
					{
						dataIn.writeInt(1);
						settings.writeToParcel(dataIn, 0);
					}
					else
					{
						dataIn.writeInt(0);
					}
					remote.transact(TRANSACTION_modifyConfig, dataIn, dataOut, 0);
					dataOut.readException();
					result = (0 != dataOut.readInt());
				}
				finally
				{
					dataOut.recycle();
					dataIn.recycle();
				}
				return result;
			}
		}
	}
}
