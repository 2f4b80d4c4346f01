// Small replacement of the Gprinter SDK's PrinterDevices, written for this project from the calls its code makes.
package com.gprinter.bean;

import android.content.Context;

import com.gprinter.utils.CallbackListener;
import com.gprinter.utils.Command;
import com.gprinter.utils.ConnMethod;

/** Which printer to reach and how: the connection method, the address, the command language and the listener. */
public class PrinterDevices {

    private final Context context;
    private final ConnMethod connMethod;
    private final String macAddress;
    private final Command command;
    private final CallbackListener callbackListener;

    private PrinterDevices(Build build) {
        context = build.context;
        connMethod = build.connMethod;
        macAddress = build.macAddress;
        command = build.command;
        callbackListener = build.callbackListener;
    }

    public Context getContext() {
        return context;
    }

    public ConnMethod getConnMethod() {
        return connMethod;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public Command getCommand() {
        return command;
    }

    public CallbackListener getCallbackListener() {
        return callbackListener;
    }

    @Override
    public String toString() {
        return "PrinterDevices{connMethod=" + connMethod + ", macAddress='" + macAddress + "', command=" + command + "}";
    }

    public static class Build {
        private Context context;
        private ConnMethod connMethod;
        private String macAddress;
        private Command command;
        private CallbackListener callbackListener;

        public Build setContext(Context context) {
            this.context = context;
            return this;
        }

        public Build setConnMethod(ConnMethod connMethod) {
            this.connMethod = connMethod;
            return this;
        }

        public Build setMacAddress(String macAddress) {
            this.macAddress = macAddress;
            return this;
        }

        public Build setCommand(Command command) {
            this.command = command;
            return this;
        }

        public Build setCallbackListener(CallbackListener callbackListener) {
            this.callbackListener = callbackListener;
            return this;
        }

        public PrinterDevices build() {
            return new PrinterDevices(this);
        }
    }
}
