/* Stand-in of the install4j API: only the members that this project calls, written from those callers. */
package com.install4j.api.screens;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/** The console of an installer in console mode. */
public class Console {

    private final BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));

    public void waitForEnter() throws IOException {
        System.out.println("Press Enter to continue");
        reader.readLine();
    }
}
