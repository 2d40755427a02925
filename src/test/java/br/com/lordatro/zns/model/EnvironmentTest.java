/*
 * Checks Environment's normalisation. In both cases the hostname ends with a single slash, and the
 * path loses a leading slash and gains a trailing one, so "/push" and "push/" both become "push/".
 * A null path falls back to "zns/".
 */
package br.com.lordatro.zns.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EnvironmentTest {

    @Test
    public void slashesAreNormalisedAndAMissingPathDefaults() {
        Environment environment = new Environment("https://zns.example", "/push", "key", "app");
        assertEquals("https://zns.example/", environment.getHostname());
        assertEquals("push/", environment.getPath());

        environment = new Environment("https://zns.example/", "push/", "key", "app");
        assertEquals("https://zns.example/", environment.getHostname());
        assertEquals("push/", environment.getPath());

        assertEquals("zns/", new Environment("https://zns.example", null, "key", "app").getPath());
    }
}
