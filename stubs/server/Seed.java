// Stand-in of the app's server: its initial state.
package server;

import java.util.List;

/**
 * Two companies. Harbour Cafe: its owner Anna (verified, quick-started, no permission limits) and
 * a store manager Ben (verified, quick-started, four listed permissions). Lantern Books: its owner
 * Carmen (verified, quick setup not done). Every plan is "trial". The release on offer is the
 * app's own (2.21, version code 28), so there is no update.
 */
final class Seed {
    private Seed() {
    }

    static void seed(State state) {
        Company harbour = state.addCompany("harbour", "Harbour Cafe");
        Account anna = state.addAccount(harbour, "anna@harbourcafe.test", "harbour1", "Anna Lee");
        anna.username = "anna";
        anna.emailVerifiedAt = "2024-03-01 09:00:00";
        anna.quickStarted = true;

        Account ben = state.addAccount(harbour, "ben@harbourcafe.test", "harbour2", "Ben Chan");
        ben.username = "ben";
        ben.emailVerifiedAt = "2024-03-04 10:30:00";
        ben.quickStarted = true;
        ben.primary = false;
        ben.directPermissions = List.of("mobile-manager-employee-search", "mobile-manager-leave-search",
                "mobile-manager-leave-approve", "mobile-manager-roster-view");

        Company lantern = state.addCompany("lantern", "Lantern Books");
        Account carmen = state.addAccount(lantern, "carmen@lanternbooks.test", "lantern1", "Carmen Wu");
        carmen.username = "carmen";
        carmen.emailVerifiedAt = "2024-05-20 14:00:00";

        state.release = new Release("2.21", 28, false, false);
        Records.load(state);
    }
}
