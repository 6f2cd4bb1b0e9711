package com.android.sdk.port;

/** The player's role and the server it plays on. */
public class RoleBean {
    private final String roleId, roleName, serverId, serverName;

    public RoleBean(String roleId, String roleName, String serverId, String serverName) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.serverId = serverId;
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }
}
