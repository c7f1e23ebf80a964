// Stand-in for the messaging SDK's team member.
package com.netease.nimlib.sdk.team.model;

/**
 * The SDK's TeamMember is an interface.
 */
public class TeamMember {
    private final String account;
    private final String teamNick;

    public TeamMember(String account, String teamNick) {
        this.account = account;
        this.teamNick = teamNick;
    }

    public String getAccount() {
        return account;
    }

    public String getTeamNick() {
        return teamNick;
    }
}
