// Stand-in for the messaging SDK's team.
package com.netease.nimlib.sdk.team.model;

/**
 * The SDK's Team is an interface.
 */
public class Team {
    private final String name;
    private final String extServer;

    public Team(String name, String extServer) {
        this.name = name;
        this.extServer = extServer;
    }

    public String getName() {
        return name;
    }

    public String getExtServer() {
        return extServer;
    }
}
