// Device stand-in of the Gprinter SDK's BluetoothPort, written for this project: a printer reached over a classic
// Bluetooth (SPP) socket through Android's Bluetooth API. It sends what it is given, records it, forwards what the
// printer answers, and reports the connection's states to the devices' CallbackListener on the main thread.
package com.gprinter.io;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gprinter.bean.PrinterDevices;
import com.gprinter.utils.CallbackListener;
import com.gprinter.utils.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;
import java.util.Vector;

public class BluetoothPort extends PortManager {

    /** The serial port profile that Bluetooth printers offer. */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final PrinterDevices devices;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BluetoothSocket socket;
    private InputStream inputStream;
    private OutputStream outputStream;
    private volatile boolean connected;

    public BluetoothPort(PrinterDevices devices) {
        this.devices = devices;
    }

    @Override
    public boolean openPort() {
        report(new Callback() {
            @Override
            public void call(CallbackListener listener) {
                listener.onConnecting();
            }
        });
        try {
            BluetoothAdapter adapter = adapter();
            String mac = devices.getMacAddress();
            if (adapter == null || !adapter.isEnabled() || mac == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
                throw new IOException("no Bluetooth printer at " + mac);
            }
            BluetoothDevice device = adapter.getRemoteDevice(mac);
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            adapter.cancelDiscovery();
            socket.connect();
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
        } catch (IOException | SecurityException | IllegalArgumentException e) {
            closeSocket();
            report(new Callback() {
                @Override
                public void call(CallbackListener listener) {
                    listener.onFailure();
                }
            });
            return false;
        }
        connected = true;
        report(new Callback() {
            @Override
            public void call(CallbackListener listener) {
                listener.onCheckCommand();
                listener.onSuccess(devices);
            }
        });
        startReader();
        return true;
    }

    private BluetoothAdapter adapter() {
        Context context = devices.getContext();
        if (context != null) {
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (manager != null) {
                return manager.getAdapter();
            }
        }
        return BluetoothAdapter.getDefaultAdapter();
    }

    /** Forwards what the printer answers; a broken stream while connected is a disconnect. */
    private void startReader() {
        final InputStream in = inputStream;
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[1024];
                try {
                    int n;
                    while (connected && (n = in.read(buffer)) >= 0) {
                        if (n == 0) {
                            continue;
                        }
                        final byte[] data = Arrays.copyOf(buffer, n);
                        report(new Callback() {
                            @Override
                            public void call(CallbackListener listener) {
                                listener.onReceive(data);
                            }
                        });
                    }
                } catch (IOException ignored) {
                }
                if (connected) {
                    connected = false;
                    closeSocket();
                    report(new Callback() {
                        @Override
                        public void call(CallbackListener listener) {
                            listener.onDisconnect();
                        }
                    });
                }
            }
        }, "gprinter-bluetooth-reader");
        reader.setDaemon(true);
        reader.start();
    }

    @Override
    public boolean closePort() {
        connected = false;
        closeSocket();
        return true;
    }

    private void closeSocket() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
        socket = null;
        inputStream = null;
        outputStream = null;
    }

    @Override
    public boolean writeDataImmediately(Vector<Byte> data) throws IOException {
        OutputStream out = outputStream;
        if (!connected || out == null || data == null) {
            return false;
        }
        byte[] bytes = toArray(data);
        out.write(bytes);
        out.flush();
        record(bytes);
        return true;
    }

    @Override
    public boolean getConnectStatus() {
        return connected;
    }

    @Override
    public Command getCommand() {
        return devices.getCommand();
    }

    private interface Callback {
        void call(CallbackListener listener);
    }

    private void report(final Callback callback) {
        final CallbackListener listener = devices.getCallbackListener();
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.call(listener);
            }
        });
    }
}
