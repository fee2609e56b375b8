/*
 * Checks the restart and exit paths of the game activity through the launcher activity. A restart
 * passes bundle tags from the game to the launcher and back, leaves the launcher running, and
 * starts a new game instance tagged 400. An exit finishes both activities, tags the launcher -1,
 * and records a close time that blocks an immediate restart until enough time has passed.
 */
package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartRestartExitTest {
    private StartHost host;

    @Before
    public void setUp() throws Exception {
        host = new StartHost();
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void restartGoesThroughTheLauncher() throws Exception {
        MobaGameMainActivityWithExtractor main = host.launch();
        MobaGameUnityActivity game = host.get(MobaGameUnityActivity.class);
        AndroidUtileImpl.ReStart(game, 0);
        host.idle(0);      // 3000 reaches the game, which hands 2000 to the launcher and ends
        host.idle(20);     // the launcher starts the game again with 400
        MobaGameUnityActivity again = host.get(MobaGameUnityActivity.class);
        assertTrue(game.isFinishing());
        assertNotSame(game, again);
        // The new game instance carries the tag that the launcher handed it.
        assertEquals(400, Utile.GetBuddleTag(again));
        assertFalse(main.isFinishing());
    }

    @Test
    public void exitEndsBothActivitiesAndHoldsOffAQuickRestart() throws Exception {
        MobaGameMainActivityWithExtractor main = host.launch();
        MobaGameUnityActivity game = host.get(MobaGameUnityActivity.class);
        AndroidUtileImpl.ExitGame(game);
        host.idle(0);
        assertTrue(game.isFinishing());
        assertTrue(main.isFinishing());
        // A tag of -1 on the launcher marks the exit.
        assertEquals(-1, Utile.GetBuddleTag(main));
        // started again at once, the game refuses (the close is too recent)
        assertFalse(Utile.canRestart(main));
        // Backdating the close time in tmpCloseTime.dat by 2500 ms makes canRestart true, so the
        // hold-off is shorter than 2500 ms.
        Utile.setCloseTime(main, System.currentTimeMillis() - 2500, "tmpCloseTime.dat");
        assertTrue(Utile.canRestart(main));
    }
}
