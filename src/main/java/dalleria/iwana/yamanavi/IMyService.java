/*
 * Binder interface with one call, setMessage, that behaves the same within a process or across
 * processes. A service extends Stub and implements setMessage. A client passes its IBinder to
 * asInterface, which returns the Stub itself when it is local and a Proxy otherwise. The Proxy
 * writes the string into a Parcel and onTransact reads it back, so both sides must write and read
 * in the same order under the same transaction code.
 */
package dalleria.iwana.yamanavi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/*
 * AIDLで生成される IMyService.javaでは
 * IMyService クラスがインタフェースに、
 * IMyService.Stub クラスが Binder を継承する抽象クラスになっています。
 */
public interface IMyService extends IInterface {

    void setMessage(String msg) throws RemoteException;

    // IMyService の実装を Binder として提供する IMyService.Stub
    abstract class Stub extends Binder implements IMyService {

    	// Binderが識別する一意のトークンは、クラス名を使っておくのが慣習らしい
        private static final String DESCRIPTOR = "dalleria.iwana.yamanavi.IMyService";

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // finds it and skips the Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        // IPC か同一プロセスかを意識させないためのオブジェクト取得メソッド
        public static IMyService asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof IMyService))
                return (IMyService) iin;
            return new IMyService.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        // 下位クラスの Proxy からの呼び出しをディスパッチするメソッド
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }

            case TRANSACTION_setMessage: {
                // Rejects a parcel whose interface token does not match DESCRIPTOR, which is the
                // token the Proxy writes first.
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                setMessage(_arg0);
                // The Proxy's readException expects this header before any result.
                reply.writeNoException();
                return true;
            }
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        // 別プロセスの場合に Binder 経由で呼び出しを転送する Proxy
        private static class Proxy implements IMyService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void setMessage(String msg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(msg);
                    mRemote.transact(Stub.TRANSACTION_setMessage, _data, _reply, 0);
                    // Rethrows on the client any exception the Stub reported in the reply.
                    _reply.readException();
                } finally {
                    // Parcels come from a pool, so both are returned to it even when transact
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        // メソッドの実体に一意の ID を振っておく
        static final int TRANSACTION_setMessage = (IBinder.FIRST_CALL_TRANSACTION);
    }
}
