/*
 * Defines a two-way Binder contract between a client and a service in another process: the client
 * calls start, stop and the notify methods, and registers a RemoteServiceCallback through which
 * the service reports back. RemoteServiceStub is the receiving side; a service subclasses it, and
 * onTransact unpacks each incoming Parcel by transaction code and calls the matching abstract
 * method. asInterface gives callers either that local stub or a RemoteServiceProxy, which packs
 * the same arguments into a Parcel in the same order and waits for the reply. The transaction
 * codes and argument order must agree on both sides, since the stub routes only on the code and
 * reads arguments positionally.
 */
package net.dalnebex.havana.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface whose descriptor "net.dalnebex.havana.aidl.RemoteService" must match in the
 * stub, the proxy and both processes. It differs from the Java package, so leave it as it is even
 * if the package is renamed.
 */
public interface RemoteService extends IInterface {
	/**
	 * The callback crosses the process boundary as its binder, so the service side receives a
	 * proxy to it, not the caller's object.
	 */
	public abstract void registerCallback(RemoteServiceCallback callback) throws RemoteException;
	public abstract void unregisterCallback(RemoteServiceCallback callback) throws RemoteException;

	public abstract void start() throws RemoteException;
	/**
	 * The proxy sends code and then message, and the stub reads them back in that order; a null
	 * message is carried through as null by writeString and readString.
	 */
	public abstract void notifyEvent(int code, String message) throws RemoteException;
	public abstract void notifyUpdate(int code, String message) throws RemoteException;
	public abstract void stop() throws RemoteException;
	
	public static abstract class RemoteServiceStub extends Binder implements RemoteService {
		
		public RemoteServiceStub() {
	    	// Registers this object under the descriptor so queryLocalInterface on this binder
	    	// returns it, which lets asInterface skip the proxy inside the same process.
	    	this.attachInterface(this, "net.dalnebex.havana.aidl.RemoteService");
	    }
		
		/**
		 * A null binder gives null; a binder living in this process gives its own stub, so calls
		 * run directly without parceling; any other binder is wrapped in a new proxy on every
		 * call.
		 */
		public static RemoteService asInterface(IBinder obj) {
		    if (obj == null) {
	            return null;
	        }
	        IInterface iin = obj.queryLocalInterface("net.dalnebex.havana.aidl.RemoteService");
	        if (iin != null && iin instanceof RemoteService) {
	            return ((RemoteService)iin);
	        }
	        return new RemoteServiceProxy(obj);
		}
		
		public IBinder asBinder() {
	        return this;
	    }
		
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException{
			switch (code) {
		        case INTERFACE_TRANSACTION: {
			        // Answers the framework's descriptor query, which reports which interface this
			        // binder implements.
			        reply.writeString("net.dalnebex.havana.aidl.RemoteService");
			        return true;
			    }
		        case TRANSACTION_registerCallback: {
			        // Checks the interface token the proxy wrote first, so a mismatched descriptor
			        // fails before any argument is read.
			        data.enforceInterface("net.dalnebex.havana.aidl.RemoteService");
			        // The callback stub's asInterface wraps the binder, so the implementation
			        // receives a RemoteServiceCallback proxy, or null if the caller passed null.
			        this.registerCallback(RemoteServiceCallback.RemoteServiceCallbackStub.asInterface(data.readStrongBinder()));
			        reply.writeNoException();
			        return true;
			    }
				case TRANSACTION_unregisterCallback: {
					data.enforceInterface("net.dalnebex.havana.aidl.RemoteService");
					// Each call builds a fresh proxy, so this is not the same object that
					// registerCallback received; an implementation matching the two must compare
					// asBinder() results.
					this.unregisterCallback(RemoteServiceCallback.RemoteServiceCallbackStub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_start: {
		            data.enforceInterface("net.dalnebex.havana.aidl.RemoteService");
		            this.start();
		            reply.writeNoException();
		            return true;
		        }
		        case TRANSACTION_notifyEvent: {
		            data.enforceInterface("net.dalnebex.havana.aidl.RemoteService");
		            int arg0 = data.readInt();
		            String arg1 = data.readString();
		            this.notifyEvent(arg0, arg1);
		            reply.writeNoException();
		            return true;
		        }
		        case TRANSACTION_notifyUpdate: {
		            data.enforceInterface("net.dalnebex.havana.aidl.RemoteService");
		            int arg0 = data.readInt();
		            String arg1 = data.readString();
		            this.notifyUpdate(arg0, arg1);
		            reply.writeNoException();
		            return true;
		        }
		        case TRANSACTION_stop: {
		            data.enforceInterface("net.dalnebex.havana.aidl.RemoteService");
		            this.stop();
		            reply.writeNoException();
		            return true;
		        }
		    }
		    return super.onTransact(code, data, reply, flags);
		}
		
		private static class RemoteServiceProxy implements RemoteService {
			private IBinder remote;
			
			RemoteServiceProxy(IBinder remote) {
				this.remote = remote;
			}
			
			@Override
		    public IBinder asBinder() {
		        return this.remote;
		    }
			
			@Override
			public void registerCallback(RemoteServiceCallback callback) throws RemoteException {
				// Both parcels come from the Parcel pool and go back in finally, even when
				// transact or readException throws.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
		        try {
		            // The token must be written first, because the stub's enforceInterface reads
		            // it before any argument.
		            data.writeInterfaceToken("net.dalnebex.havana.aidl.RemoteService");
		            data.writeStrongBinder((callback != null ? callback.asBinder() : null));
		            // Flags 0 makes the call synchronous, so reply is filled before transact
		            // returns.
		            this.remote.transact(TRANSACTION_registerCallback, data, reply, 0);
		            // Rethrows an exception the service side recorded in the reply; after
		            // writeNoException it returns quietly.
		            reply.readException();
		        }
		        finally {
		            reply.recycle();
		            data.recycle();
		        }
			}

			@Override
			public void unregisterCallback(RemoteServiceCallback callback) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
		        
				try {
		            data.writeInterfaceToken("net.dalnebex.havana.aidl.RemoteService");
		            data.writeStrongBinder((callback != null ? callback.asBinder() : null));
		            this.remote.transact(TRANSACTION_unregisterCallback, data, reply, 0);
		            reply.readException();
		        }
		        finally {
		            reply.recycle();
		            data.recycle();
		        }
			}

			@Override
			public void start() throws RemoteException {
	            Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            
	            try {
	                data.writeInterfaceToken("net.dalnebex.havana.aidl.RemoteService");
	                this.remote.transact(TRANSACTION_start, data, reply, 0);
	                reply.readException();
	            }
	            finally {
	                reply.recycle();
	                data.recycle();
	            }
	        }

			@Override
			public void notifyEvent(int code, String message) throws RemoteException {
	            Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            
	            try {
	                data.writeInterfaceToken("net.dalnebex.havana.aidl.RemoteService");
	                data.writeInt(code);
	                data.writeString(message);
	                this.remote.transact(TRANSACTION_notifyEvent, data, reply, 0);
	                reply.readException();
	            }
	            finally {
	                reply.recycle();
	                data.recycle();
	            }
	        }

			@Override
			public void notifyUpdate(int code, String message) throws RemoteException {
	            Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            
	            try {
	                data.writeInterfaceToken("net.dalnebex.havana.aidl.RemoteService");
	                data.writeInt(code);
	                data.writeString(message);
	                this.remote.transact(TRANSACTION_notifyUpdate, data, reply, 0);
	                reply.readException();
	            }
	            finally {
	                reply.recycle();
	                data.recycle();
	            }
	        }

			@Override
			public void stop() throws RemoteException {
	            Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            
	            try {
	                data.writeInterfaceToken("net.dalnebex.havana.aidl.RemoteService");
	                this.remote.transact(TRANSACTION_stop, data, reply, 0);
	                reply.readException();
	            }
	            finally {
	                reply.recycle();
	                data.recycle();
	            }
	        }
		}
		
		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION, running from + 0 for registerCallback to
		 * + 5 for stop; renumbering one breaks any peer built with the old numbers.
		 */
		public static final int TRANSACTION_registerCallback = (FIRST_CALL_TRANSACTION + 0);
		public static final int TRANSACTION_unregisterCallback = (FIRST_CALL_TRANSACTION + 1);
		public static final int TRANSACTION_start = (FIRST_CALL_TRANSACTION + 2);
		public static final int TRANSACTION_notifyEvent = (FIRST_CALL_TRANSACTION + 3);
		public static final int TRANSACTION_notifyUpdate = (FIRST_CALL_TRANSACTION + 4);
		public static final int TRANSACTION_stop = (FIRST_CALL_TRANSACTION + 5);
	}
}
