// Stand-in of the app's server (stubs/server): the endpoints of wash marks, shelving, finding clothes, consolidation, handover and collection points.
package laundry.server;

final class WashHandlers {

    private WashHandlers() {
    }

    static void register() {
    }
}
