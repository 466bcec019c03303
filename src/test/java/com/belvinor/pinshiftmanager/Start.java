package com.belvinor.pinshiftmanager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app as its host does and prints the screen it reaches; -Dactions applies a
 * user's actions in order (';' between them), printing the screen after each: type:ID=TEXT,
 * tap:ID or tap:TEXT, hold:ID or hold:TEXT (long press), row:TEXT (a row of an open dialog or list),
 * cell:ROW,COLUMN and holdcell:ROW,COLUMN (tap or long-press a table cell, from 0), enter:ID (the
 * Enter key), drag:ID=DX,DY or drag:TEXT=DX,DY (a finger moved from the middle of a view by DX,DY
 * dp), back.
 * Run: mvn -B -ntp -q test -Dtest=Start -Dactions='tap:OK'
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        Host host = new Host().launch();
        System.out.print("\n== start: " + host.screen());
        for (String action : System.getProperty("actions", "").split(";")) {
            if (action.isBlank()) continue;
            host.act(action);
            System.out.print("\n== after " + action.trim() + ": " + host.screen());
        }
    }
}
