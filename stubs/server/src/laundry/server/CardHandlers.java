// Stand-in of the app's server (stubs/server): the endpoints of member cards, year cards and coupons.
package laundry.server;

final class CardHandlers {

    private CardHandlers() {
    }

    static void register() {
    }
}
