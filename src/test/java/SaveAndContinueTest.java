/*
 * Wins three 1-0 matches in a three-match championship to reach the qualification round (matchType
 * 1), then saves it and stops the run. The static teamPlace table is overwritten so that only a
 * real load can bring it back. A fresh start then plays a friendly match, so Продолжить must
 * restore the saved championship and not the friendly one. The restored game is compared field by
 * field, and its next match must be a championship game against a team of the qualification group.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 9: Сохранение writes the championship; after a new start and a friendly match Продолжить restores it. */
public class SaveAndContinueTest {

    @BeforeClass
    public static void home() throws Exception {
        HockeyRun.freshHome();
    }

    @Test
    public void aChampionshipSavedInTheQualificationRoundContinuesAfterANewStart() throws Exception {
        HockeyRun run = HockeyRun.championship(3);
        run.choose("Старт");
        for (int match = 1; match <= 3; match++) {
            run.finishMatch(1, 0);
            run.leaveTable();
            if (match < 3) {
                run.choose("Следующий Матч");
            }
        }
        CGame saved = run.game;
        assertEquals("the qualification round is next", 1, saved.matchType);
        run.choose("Сохранение...");
        // Once the save is done, the menu holds two items.
        assertEquals(2, ((Byte) HockeyRun.get(run.menu, "itemCount")).intValue());
        // teamPlace is static and is checked after the restore, so its saved content is cloned
        // before the run stops.
        byte[] places = CGame.teamPlace.clone();
        run.stop();

        // a new start loads the game's classes anew, with their tables as written
        for (byte i = 0; i < 16; i++) {
            // Setting each place to its own index, 0 to 15, replaces the saved order, so the later
            // array check passes only if loading wrote that order back.
            CGame.teamPlace[i] = i;
        }
        HockeyRun next = HockeyRun.toMainMenu(false);
        next.startFriendlyMatch();
        next.finishMatch(1, 0);
        next.waitForMenu(CMenu.TYPE_MENU_FRIENDLY_MATCH);
        next.key(HockeyRun.SOFT_LEFT);
        next.waitForMenu(CMenu.TYPE_MENU_GAME);
        assertEquals("Продолжить", next.itemLabel(0));
        next.open("Продолжить", CMenu.TYPE_CONTINUE);
        CGame restored = next.game;
        assertEquals(saved.teamPlayer, restored.teamPlayer);
        assertEquals(saved.matchType, restored.matchType);
        assertEquals(saved.group, restored.group);
        assertEquals(saved.gameNum, restored.gameNum);
        assertEquals(saved.myGameNum, restored.myGameNum);
        assertEquals(saved.day, restored.day);
        assertArrayEquals(saved.Final, restored.Final);
        assertArrayEquals(saved.teamScores, restored.teamScores);
        assertArrayEquals(places, CGame.teamPlace);

        next.choose("Следующий Матч");
        next.waitForState(CGame.GS_PLAY);
        assertEquals("a championship match, also after a friendly one", CGame.GT_CHAMPIONSHIP, HockeyRun.get(restored, "gameType"));
        boolean inGroup = false;
        for (int i = 0; i < 6; i++) {
            // The first six entries of Final are treated as the qualification group; the enemy
            // must be one of them and must not be the player's own team.
            inGroup |= restored.Final[i] == restored.teamEnemy;
        }
        assertTrue("the next match is against a team of the qualification group", inGroup && restored.teamEnemy != restored.teamPlayer);
    }
}
