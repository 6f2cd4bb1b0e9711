/*
 * Immutable value the game passes to enterGame and may store in SDKPaybase.mRoleBean before
 * paying.
 */
package com.android.sdk.port;

/** The player's role and the server it plays on. */
public class RoleBean {
    /**
     * Every field is text, the level included, and each is kept exactly as given, null included.
     */
    private final String roleId, roleName, roleLevel, serverId, serverName;

    public RoleBean(String roleId, String roleName, String roleLevel, String serverId, String serverName) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }
}
