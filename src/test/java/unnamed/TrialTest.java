/*
 * Checks that the launch header RecordStorage keeps in store "jms" survives a reopen, and how
 * isDue judges a trial by days, by launches (a negative limit) or by a clock set back. Both tests
 * share RecordStorage's static fields and the store opened once beforehand.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The launch header in record 1 of "jms" and the trial rules the membership check rests on.
 */
public class TrialTest {
    private static final long DAY = 24L * 60L * 60L * 1000L;

    @BeforeClass
    public static void openStore() throws Exception {
        TestDevice.init();
        RecordStorage.openStore(Config.SAVE_SIZE, "jms", null);
    }

    @Test
    public void headerIsWrittenAndReadBack() throws Exception {
        RecordStorage.activated = false;
        RecordStorage.recordLaunch(true);
        RecordStorage.recordLaunch(false);
        long first = RecordStorage.firstLaunchTime;
        // Zeroing the fields before reopening proves the values come back from the stored record.
        RecordStorage.firstLaunchTime = 0L;
        RecordStorage.launchCount = 0;
        RecordStorage.openStore(Config.SAVE_SIZE, "jms", null);
        assertEquals(first, RecordStorage.firstLaunchTime);
        assertEquals(2, RecordStorage.launchCount);
    }

    @Test
    public void trialIsDueAfterItsDaysOrLaunchesOrWithTheClockSetBack() throws Exception {
        long now = System.currentTimeMillis();
        RecordStorage.lastLaunchTime = now;
        // Thirty days elapsed is within a 31-day limit; thirty-two is past it.
        RecordStorage.firstLaunchTime = now - 30L * DAY;
        assertFalse(RecordStorage.isDue(31));
        RecordStorage.firstLaunchTime = now - 32L * DAY;
        assertTrue(RecordStorage.isDue(31));
        RecordStorage.firstLaunchTime = now;
        // A last launch later than now means the clock went back, which makes the trial due.
        RecordStorage.lastLaunchTime = now + DAY;
        assertTrue(RecordStorage.isDue(31));
        RecordStorage.launchCount = 2;
        // A limit of -3 counts launches: two are allowed, three make it due.
        assertFalse(RecordStorage.isDue(-3));
        RecordStorage.launchCount = 3;
        assertTrue(RecordStorage.isDue(-3));
        RecordStorage.activated = false;
        // recordLaunch(true) restarts the count at one and clears the due state.
        RecordStorage.recordLaunch(true);
        assertEquals(1, RecordStorage.launchCount);
        assertFalse(RecordStorage.isDue(31));
    }
}
