/*
 * Runs a given command by calling its execute() directly on the caller's thread.
 */
package com.ralredor.newlive.console.command;

public class CommandExecutor {

    public void execute(BaseCommand baseCommand) {
        baseCommand.execute();
    }
}
