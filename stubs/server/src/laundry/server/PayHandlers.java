// Stand-in of the app's server (stubs/server): the endpoints of online orders and courier logistics, settlement and payment.
package laundry.server;

final class PayHandlers {

    private PayHandlers() {
    }

    static void register() {
    }
}
