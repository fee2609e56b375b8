/*
 * Mutable holder of five string fields that are filled through setters before a customer-support
 * page is opened. Nothing is checked or defaulted, so a field left unset reads back as null.
 */
package vng.com.gtsdk.core.model;

/**
 * The player's role data sent with a customer-support page.
 */
public class CustomerSupportInfo {
    /**
     * All five fields share one declaration and start as null.
     */
    private String roleName, level, guild, serverId, content;

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getGuild() {
        return guild;
    }

    public void setGuild(String guild) {
        this.guild = guild;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
