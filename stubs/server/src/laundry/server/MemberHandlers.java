// Stand-in of the app's server (stubs/server): the endpoints of members: lists, search, add, edit, delete, groups, photos.
package laundry.server;

final class MemberHandlers {

    private MemberHandlers() {
    }

    static void register() {
    }
}
