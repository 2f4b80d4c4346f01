// Stand-in of the app's server (stubs/server): the endpoints of order detail and order lists, remarks, cancellations, photos, compensation.
package laundry.server;

final class OrderDetailHandlers {

    private OrderDetailHandlers() {
    }

    static void register() {
    }
}
