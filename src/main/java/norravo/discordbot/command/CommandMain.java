/*
 * Marker: an annotated class implementing it becomes the main command, named from settings.
 */
package norravo.discordbot.command;

public interface CommandMain {

}
