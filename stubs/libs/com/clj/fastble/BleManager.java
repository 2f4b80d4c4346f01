// Small replacement of the FastBle library's BleManager, written for this project from the calls its code makes.
// It scans and connects through Android's own Bluetooth LE API; every callback arrives on the main thread.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BleManager {

    /**
     * The scan and connect timeouts are fixed at 10 seconds here. FastBle lets them be set,
     * through its scan rule and setConnectOverTime, and uses 10 seconds by default.
     */
    private static final long SCAN_TIMEOUT = 10000;
    private static final long CONNECT_TIMEOUT = 10000;

    private static final BleManager INSTANCE = new BleManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Application context;
    private BluetoothAdapter bluetoothAdapter;

    private BleScanCallback scanCallback;
    private ScanCallback platformScanCallback;
    private final Map<String, BleDevice> scanResults = new LinkedHashMap<>();
    private final Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            cancelScan();
        }
    };

    private final Map<String, Connection> connections = new HashMap<>();

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        if (context == null && app != null) {
            context = app;
            BluetoothManager manager = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = manager != null ? manager.getAdapter() : BluetoothAdapter.getDefaultAdapter();
        }
    }

    private BluetoothAdapter adapter() {
        return bluetoothAdapter != null ? bluetoothAdapter : BluetoothAdapter.getDefaultAdapter();
    }

    /** Scans for 10 seconds; one scan at a time. */
    public void scan(final BleScanCallback callback) {
        // A null callback is silently ignored here, unlike FastBle, which throws
        // IllegalArgumentException. There are no scan rules: every advertised device is reported,
        // with no filtering by name, address or service.
        if (callback == null) {
            return;
        }
        BluetoothAdapter adapter = adapter();
        BluetoothLeScanner scanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null || scanCallback != null) {
            callback.onScanStarted(false);
            return;
        }
        scanResults.clear();
        platformScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, final ScanResult result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onFound(callback, result);
                    }
                });
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                for (ScanResult result : results) {
                    onScanResult(0, result);
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        cancelScan();
                    }
                });
            }
        };
        try {
            scanner.startScan(platformScanCallback);
        } catch (SecurityException e) {
            platformScanCallback = null;
            callback.onScanStarted(false);
            return;
        }
        scanCallback = callback;
        callback.onScanStarted(true);
        mainHandler.postDelayed(scanTimeout, SCAN_TIMEOUT);
    }

    private void onFound(BleScanCallback callback, ScanResult result) {
        if (scanCallback != callback || result.getDevice() == null) {
            return;
        }
        BleDevice device = new BleDevice(result.getDevice(), result.getRssi(), result.getTimestampNanos());
        callback.onLeScan(device);
        if (!scanResults.containsKey(device.getMac())) {
            scanResults.put(device.getMac(), device);
            callback.onScanning(device);
        }
    }

    /** Stops the running scan, which then reports what it found. */
    public void cancelScan() {
        mainHandler.removeCallbacks(scanTimeout);
        BleScanCallback callback = scanCallback;
        if (callback == null) {
            return;
        }
        stopPlatformScan();
        callback.onScanFinished(new ArrayList<>(scanResults.values()));
    }

    private void stopPlatformScan() {
        BluetoothAdapter adapter = adapter();
        BluetoothLeScanner scanner = adapter != null ? adapter.getBluetoothLeScanner() : null;
        if (scanner != null && platformScanCallback != null) {
            try {
                scanner.stopScan(platformScanCallback);
            } catch (SecurityException | IllegalStateException ignored) {
            }
        }
        platformScanCallback = null;
        scanCallback = null;
    }

    /** Calls onStartConnect at once, then onConnectSuccess once the services are discovered, or onConnectFail. */
    public BluetoothGatt connect(final BleDevice bleDevice, final BleGattCallback callback) {
        // A null callback is tolerated here, unlike FastBle, which throws
        // IllegalArgumentException. This method also never checks that Bluetooth is on, a case
        // FastBle reports through onConnectFail before connecting.
        if (callback != null) {
            callback.onStartConnect();
        }
        BluetoothDevice device = bleDevice != null ? bleDevice.getDevice() : null;
        if (device == null || context == null) {
            fail(bleDevice, callback, new BleException(BleException.ERROR_CODE_OTHER,
                    device == null ? "Not Found Device Exception Occurred!" : "BleManager not initialised"));
            return null;
        }
        final Connection connection = new Connection(bleDevice, callback);
        Connection old = connections.put(bleDevice.getMac(), connection);
        if (old != null) {
            old.close();
        }
        try {
            connection.gatt = device.connectGatt(context, false, connection);
        } catch (SecurityException e) {
            connections.remove(bleDevice.getMac());
            fail(bleDevice, callback, new BleException(BleException.ERROR_CODE_OTHER, e.toString()));
            return null;
        }
        if (connection.gatt == null) {
            connections.remove(bleDevice.getMac());
            fail(bleDevice, callback, new BleException(BleException.ERROR_CODE_GATT, "connectGatt returned null"));
            return null;
        }
        mainHandler.postDelayed(connection.timeout, CONNECT_TIMEOUT);
        return connection.gatt;
    }

    private void fail(final BleDevice bleDevice, final BleGattCallback callback, final BleException exception) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onConnectFail(bleDevice, exception);
            }
        });
    }

    /** Disconnects a connected device; its callback then gets onDisConnected(true, ...). */
    public void disconnect(BleDevice bleDevice) {
        Connection connection = bleDevice != null ? connections.get(bleDevice.getMac()) : null;
        if (connection != null && connection.gatt != null) {
            connection.activeDisconnect = true;
            try {
                connection.gatt.disconnect();
            } catch (SecurityException ignored) {
            }
        }
    }

    /** Stops scanning and closes every connection without further callbacks. */
    public void destroy() {
        mainHandler.removeCallbacks(scanTimeout);
        stopPlatformScan();
        for (Connection connection : new ArrayList<>(connections.values())) {
            connection.close();
        }
        connections.clear();
    }

    private class Connection extends BluetoothGattCallback {
        final BleDevice bleDevice;
        final BleGattCallback callback;
        BluetoothGatt gatt;
        boolean connected;
        boolean activeDisconnect;
        boolean closed;
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                if (!connected && !closed) {
                    close();
                    connections.remove(bleDevice.getMac());
                    if (callback != null) {
                        callback.onConnectFail(bleDevice, new BleException(BleException.ERROR_CODE_TIMEOUT, "Timeout Exception Occurred!"));
                    }
                }
            }
        };

        Connection(BleDevice bleDevice, BleGattCallback callback) {
            this.bleDevice = bleDevice;
            this.callback = callback;
        }

        void close() {
            closed = true;
            mainHandler.removeCallbacks(timeout);
            if (gatt != null) {
                try {
                    gatt.disconnect();
                    gatt.close();
                } catch (SecurityException ignored) {
                }
            }
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (closed) {
                        return;
                    }
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        try {
                            g.discoverServices();
                        } catch (SecurityException e) {
                            onDropped(g, status);
                        }
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        onDropped(g, status);
                    }
                }
            });
        }

        private void onDropped(BluetoothGatt g, int status) {
            boolean wasConnected = connected;
            close();
            connections.remove(bleDevice.getMac());
            if (callback == null) {
                return;
            }
            if (wasConnected) {
                callback.onDisConnected(activeDisconnect, bleDevice, g, status);
            } else {
                callback.onConnectFail(bleDevice, new BleException(BleException.ERROR_CODE_GATT, "Gatt Exception Occurred! status " + status));
            }
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (closed || connected) {
                        return;
                    }
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        onDropped(g, status);
                        return;
                    }
                    connected = true;
                    mainHandler.removeCallbacks(timeout);
                    if (callback != null) {
                        callback.onConnectSuccess(bleDevice, g, status);
                    }
                }
            });
        }
    }
}
