// Stand-in for the Sigmob ad SDK, a service not rebuilt here: ads "load" at once, with no network
// and no real ad, and report play start, end and close (with the reward) through the app's listener.
package com.sigmob.windad;

public class WindAdError {
    private final String message;

    public WindAdError(String message) {
        this.message = message;
    }

    public String getMessage() { return message; }
}
