// Stand-in of the app's server (stubs/server): the endpoints of receiving clothes and creating orders (price list, customers, order creation).
package laundry.server;

final class OrderHandlers {

    private OrderHandlers() {
    }

    static void register() {
    }
}
