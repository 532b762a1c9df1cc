/*
 * Stand-in for the device vendor's hidden torch service interface, which no SDK or registry
 * serves. No such service runs on this host: ServiceManager has no "hardware" binder, so
 * Stub.asInterface gives null and CameraLED falls back to the brightness node and the camera.
 */
package android.os;

public interface IHardwareService extends IInterface {

    boolean isTorchLightExist() throws RemoteException;

    int getTorchBrightness() throws RemoteException;

    void setTorchBrightness(int brightness) throws RemoteException;

    abstract class Stub {
        private static final String DESCRIPTOR = "android.os.IHardwareService";

        /** The service in this process behind the binder, or null where there is none. */
        public static IHardwareService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IHardwareService ? (IHardwareService) local : null;
        }
    }
}
