// Stand-in for the messaging SDK's team service: reads the teams that the server side holds.
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.CloudServer;
import com.netease.nimlib.sdk.PendingResult;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.List;

/**
 * Reads CloudServer's maps, not a local store; unknown teams give null or code 404.
 */
public class TeamService {
    public Team queryTeamBlock(String teamId) {
        return CloudServer.team(teamId);
    }

    public TeamMember queryTeamMemberBlock(String teamId, String account) {
        for (TeamMember member : CloudServer.members(teamId)) {
            if (member.getAccount().equals(account)) {
                return member;
            }
        }
        return null;
    }

    public PendingResult<List<TeamMember>> queryMemberList(String teamId) {
        if (CloudServer.team(teamId) == null) {
            return new PendingResult<>(404, null);
        }
        return new PendingResult<>(200, CloudServer.members(teamId));
    }
}
