/*
 * Defines the reverse channel through which the service reports started, event, update and stopped
 * back to a registered client. The client subclasses RemoteServiceCallbackStub and passes it to
 * RemoteService.registerCallback; the service side gets a RemoteServiceCallbackProxy from
 * asInterface and calls it. Every proxy call is one-way: the parcel goes out with FLAG_ONEWAY and
 * the proxy returns without waiting, and the stub writes nothing to the reply.
 */
package net.dalnebex.havana.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RemoteServiceCallback extends IInterface {
	public abstract void onStarted() throws RemoteException;
	public abstract void onEvent(int code, String message) throws RemoteException;
	public abstract void onUpdate(int code, String message) throws RemoteException;
	public abstract void onStopped() throws RemoteException;
	
	/**
	 * Client-side base class; when the service calls from another process, the subclass's methods
	 * run on a binder thread of the client process.
	 */
	public static abstract class RemoteServiceCallbackStub extends Binder implements RemoteServiceCallback {
	    
		public RemoteServiceCallbackStub() {
	    	this.attachInterface(this, "net.dalnebex.havana.aidl.RemoteServiceCallback");
	    }
		
		/**
		 * A null binder gives null, a binder from this process gives the stub itself, and any
		 * other is wrapped in a new proxy, so two calls with one binder yield two distinct
		 * proxies.
		 */
		public static RemoteServiceCallback asInterface(IBinder obj) {
		    if (obj == null) {
	            return null;
	        }
		    IInterface iin = obj.queryLocalInterface("net.dalnebex.havana.aidl.RemoteServiceCallback");
	        if (iin != null && iin instanceof RemoteServiceCallback) {
	            return ((RemoteServiceCallback)iin);
	        }
	        return new RemoteServiceCallbackProxy(obj);
		}
		
		public IBinder asBinder() {
	        return this;
	    }
		
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException{
			switch (code) {
		        case INTERFACE_TRANSACTION: {
			        reply.writeString("net.dalnebex.havana.aidl.RemoteServiceCallback");
			        return true;
			    }
				case TRANSACTION_onStarted: {
					data.enforceInterface("net.dalnebex.havana.aidl.RemoteServiceCallback");
					// No writeNoException follows, because the caller sent this one-way and never
					// reads a reply; an exception thrown here does not reach the service.
					this.onStarted();
					return true;
				}
				case TRANSACTION_onEvent: {
					data.enforceInterface("net.dalnebex.havana.aidl.RemoteServiceCallback");
					int arg0 = data.readInt();
					String arg1 = data.readString();
					this.onEvent(arg0, arg1);
					return true;
				}
				case TRANSACTION_onUpdate: {
					data.enforceInterface("net.dalnebex.havana.aidl.RemoteServiceCallback");
					int arg0 = data.readInt();
					String arg1 = data.readString();
					this.onUpdate(arg0, arg1);
					return true;
				}
				case TRANSACTION_onStopped: {
					data.enforceInterface("net.dalnebex.havana.aidl.RemoteServiceCallback");
					this.onStopped();
					return true;
				}
		    }
		    return super.onTransact(code, data, reply, flags);
		}
		
		/**
		 * Used by the service to call back into a client process; each method sends its parcel and
		 * returns at once.
		 */
		private static class RemoteServiceCallbackProxy implements RemoteServiceCallback {
			private IBinder remote;
			
			RemoteServiceCallbackProxy(IBinder remote) {
				this.remote = remote;
			}
			
			@Override
		    public IBinder asBinder() {
		        return this.remote;
		    }
			
			@Override
			public void onStarted() throws RemoteException {
	            // Only a data parcel is needed, since one-way calls pass null as the reply.
	            Parcel data = Parcel.obtain();
	            
	            try {
	                data.writeInterfaceToken("net.dalnebex.havana.aidl.RemoteServiceCallback");
	                // FLAG_ONEWAY queues the call and returns without waiting for the client to
	                // run onStarted, so a slow client cannot stall the service; one-way calls to
	                // one binder still arrive in the order sent.
	                this.remote.transact(TRANSACTION_onStarted, data, null, IBinder.FLAG_ONEWAY);
	            }
	            finally {
	                data.recycle();
	            }
	        }
			
			@Override
			public void onEvent(int code, String message) throws RemoteException {
	            Parcel data = Parcel.obtain();
	            
	            try {
	                data.writeInterfaceToken("net.dalnebex.havana.aidl.RemoteServiceCallback");
	                // Written as int then string, the order the stub reads them in.
	                data.writeInt(code);
	                data.writeString(message);
	                this.remote.transact(TRANSACTION_onEvent, data, null, IBinder.FLAG_ONEWAY);
	            }
	            finally {
	                data.recycle();
	            }
	        }

			@Override
			public void onUpdate(int code, String message) throws RemoteException {
	            Parcel data = Parcel.obtain();
	            
	            try {
	                data.writeInterfaceToken("net.dalnebex.havana.aidl.RemoteServiceCallback");
	                data.writeInt(code);
	                data.writeString(message);
	                this.remote.transact(TRANSACTION_onUpdate, data, null, IBinder.FLAG_ONEWAY);
	            }
	            finally {
	                data.recycle();
	            }
	        }
			
			@Override
	        public void onStopped() throws RemoteException {
	            Parcel data = Parcel.obtain();
	            
	            try {
	                data.writeInterfaceToken("net.dalnebex.havana.aidl.RemoteServiceCallback");
	                this.remote.transact(TRANSACTION_onStopped, data, null, IBinder.FLAG_ONEWAY);
	            }
	            finally {
	                data.recycle();
	            }
	        }
		}
		
		/**
		 * These four codes number independently of RemoteService's, starting again at
		 * FIRST_CALL_TRANSACTION, since each stub only sees codes sent to its own binder.
		 */
		public static final int TRANSACTION_onStarted = IBinder.FIRST_CALL_TRANSACTION + 0;
		public static final int TRANSACTION_onEvent = IBinder.FIRST_CALL_TRANSACTION + 1;
		public static final int TRANSACTION_onUpdate = IBinder.FIRST_CALL_TRANSACTION + 2;
		public static final int TRANSACTION_onStopped = IBinder.FIRST_CALL_TRANSACTION + 3;
	}
}
