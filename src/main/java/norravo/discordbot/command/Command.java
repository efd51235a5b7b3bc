/*
 * Marks a class as a command and gives its name, usage, aliases and description; runtime retention
 * lets reflection read them.
 */
package norravo.discordbot.command;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Command {

    String command();

    String usage() default "";
    
    String[] aliases() default { };

    String description() default "";
}
