package backend;

class SyncRoutes {
    static void register(Backend b) {
    }
}
