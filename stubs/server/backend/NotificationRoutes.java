package backend;

class NotificationRoutes {
    static void register(Backend b) {
    }
}
