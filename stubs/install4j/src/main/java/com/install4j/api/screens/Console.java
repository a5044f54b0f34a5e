/* Stand-in of the install4j API: only the members that this project calls, written from those callers. */
package com.install4j.api.screens;

import com.install4j.standin.StandInContext;

import java.io.IOException;

/** The console of an installer in console mode. */
public class Console {

    public void waitForEnter() throws IOException {
        System.out.println("Press Enter to continue");
        StandInContext.console().readLine();
    }
}
