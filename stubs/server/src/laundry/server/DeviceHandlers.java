// Stand-in of the app's server (stubs/server): the endpoints of printing, printers and devices; messages and settings.
package laundry.server;

final class DeviceHandlers {

    private DeviceHandlers() {
    }

    static void register() {
    }
}
