/*
 * Stands in for AndroidConnectionConfiguration of the Android Smack build the app was made for: a
 * ConnectionConfiguration for a host, port and service name. On this host Smack 3.2.1's defaults
 * serve as they are.
 */
package org.jivesoftware.smack;

public class AndroidConnectionConfiguration extends ConnectionConfiguration {

    public AndroidConnectionConfiguration(String host, int port, String serviceName) {
        super(host, port, serviceName);
    }
}
