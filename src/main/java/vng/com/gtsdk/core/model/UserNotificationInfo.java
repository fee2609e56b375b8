/*
 * Immutable record of a role's id, name, level, guild and server id. The values are fixed at
 * construction, stored as given (null included), and exposed only through getters.
 */
package vng.com.gtsdk.core.model;

/**
 * The player's role data sent with the in-game notice page.
 */
public class UserNotificationInfo {
    private final String roleId, roleName, level, guild, serverId;

    public UserNotificationInfo(String roleId, String roleName, String level, String guild, String serverId) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.level = level;
        this.guild = guild;
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getLevel() {
        return level;
    }

    public String getGuild() {
        return guild;
    }

    public String getServerId() {
        return serverId;
    }
}
