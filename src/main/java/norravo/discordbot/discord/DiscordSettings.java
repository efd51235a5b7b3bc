package norravo.discordbot.discord;

import java.awt.Color;

/**
 * Holds the bot's Discord settings. Token, activity action and URL start as null until set; the activity type
 * starts empty, which means no activity.
 */
public class DiscordSettings {

    private String token;
    private String activityType;
    private String activityAction;
    private String activityUrl;
    private Color color;
    private String botName;
    private String botCommand;
    private String[] botCommandAliases;
    private String botCommandDescription;

    public DiscordSettings() {
        // Defaults apply until a setter replaces them: no activity type, colour RGB(110, 213,
        // 144), name "Discord Bot", an empty command and description, and an empty alias array
        // rather than null.
        this.activityType = "";
        this.color = new Color(110, 213, 144);
        this.botName = "Discord Bot";
        this.botCommand = "";
        this.botCommandAliases = new String[0];
        this.botCommandDescription = "";
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getActivityType() {
        return activityType;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public String getActivityAction() {
        return activityAction;
    }

    public void setActivityAction(String activityAction) {
        this.activityAction = activityAction;
    }

    public String getActivityUrl() {
        return activityUrl;
    }

    public void setActivityUrl(String activityUrl) {
        this.activityUrl = activityUrl;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public String getBotName() {
        return botName;
    }

    public void setBotName(String botName) {
        this.botName = botName;
    }

    public String getBotCommand() {
        return botCommand;
    }

    public void setBotCommand(String botCommand) {
        this.botCommand = botCommand;
    }

    /**
     * Returns the stored array itself, so changes made by the caller show up in these settings.
     */
    public String[] getBotCommandAliases() {
        return botCommandAliases;
    }

    public void setBotCommandAliases(String[] botCommandAliases) {
        this.botCommandAliases = botCommandAliases;
    }

    public String getBotCommandDescription() {
        return botCommandDescription;
    }

    public void setBotCommandDescription(String botCommandDescription) {
        this.botCommandDescription = botCommandDescription;
    }
}
